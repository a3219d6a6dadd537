/*
 * Screen with one button that asks the server to refund the deposit. On success the returned user
 * replaces the local copy and the screen closes; the failure callbacks do nothing, so the screen
 * just stays open.
 */
package com.midavel.mobibike;

import android.os.Bundle;
import android.view.View;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

public class ActivityRefundAccount extends MobibikeBaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_account);
        configToolBar(getString(R.string.refund), R.drawable.up_arrow_style);

        init();
    }

    private void init() {

        findViewById(R.id.refund_submit_account_button).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Only the submit button is handled here; any other id leaves the switch without effect.
        switch (view.getId()){

            case R.id.refund_submit_account_button:
                ClientApi.getInstance(this).refundBondAsync(new ClientApi.ListenerOnUserUpdate() {
                    @Override
                    public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                        // Saving before finish means the local user reflects the server's state
                        // after the refund.
                        ClientApi.getInstance(_this).saveLocalUser(extras.user);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onNetworkFail() {

                    }
                });
                break;
        }

    }
}
