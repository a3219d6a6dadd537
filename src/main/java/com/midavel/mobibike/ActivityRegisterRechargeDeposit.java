/*
 * Registration step that pays the deposit by Alipay. The pay button creates a deposit order of
 * amount 0 through ClientApi and hands preparePay to AlipayAgent. When the agent reports back, the
 * user is re-fetched and saved, and MainActivity.gotoRegistration continues the flow before this
 * screen finishes. The anonymous callbacks reach the activity through _this, which onCreate
 * assigns.
 */
package com.midavel.mobibike;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Order;
import com.midavel.mobibike.helper.PayApproachItem;
import com.midavel.mobibike.helper.PayApproachListAdapter;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.alipay.AlipayAgent;
import com.midavel.mobibike.utils.alipay.PayResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegisterRechargeDeposit extends MobibikeBaseActivity implements View.OnClickListener, AlipayAgent.OnAlipayResultListener {
    ListView pay_approach_list = null;

    AlipayAgent mAlipay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any callback can run, since onAlipayResult's listener passes _this to
        // ClientApi and MainActivity.
        _this = this;
        setContentView(R.layout.activity_register_recharge_deposit);
        configToolBar(getString(R.string.recharge_deposit_title), R.drawable.up_arrow_style);


        // Alipay is the only approach offered and is preselected, matching the PAYWAY_ALIPAY that
        // the order passes.
        pay_approach_list = (ListView) findViewById(R.id.pay_approach_list);
        List<PayApproachItem> payApproachData = new ArrayList<PayApproachItem>();
        payApproachData.add(new PayApproachItem(R.drawable.alipay_ic, getString(R.string.ali_pay), true));
        pay_approach_list
                .setAdapter(new PayApproachListAdapter(this, payApproachData,
                        pay_approach_list));
        findViewById(R.id.pay_btn).setOnClickListener(this);

        // Created after the views are set up; this activity is both the context and the listener
        // for payment results.
        mAlipay = new AlipayAgent(this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_btn:
                rechargeBond();
                break;
        }
    }

    void rechargeBond() {
        // Same order as ActivityPay.rechargeBond. Failures show nothing.
        ClientApi.getInstance(this).createPayOrderAsync(Order.PAYWAY_ALIPAY, Order.TYPE_CHARGE_BOND, 0, new ClientApi.ListenerOnOrderCreate() {
            @Override
            public void onSuccess(ClientApi.OrderCreateResult.Extras extras) {
                // Only starts the payment; its outcome arrives later through onAlipayResult.
                mAlipay.pay(extras.preparePay);
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onNetworkFail() {

            }
        });
    }

    @Override
    public void onAlipayResult(PayResult result) {
        // The PayResult is not inspected, so any outcome re-fetches the user; if the fetch fails,
        // a toast is shown and the screen stays open.
        ClientApi.getInstance(this).getUserAsync(new ClientApi.ListenerOnUserUpdate() {
            @Override
            public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                ClientApi.getInstance(_this).saveLocalUser(extras.user);
                // The flow moves to the next registration step first, and finish then removes this
                // screen.
                MainActivity.gotoRegistration(_this);
                finish();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkFail() {
                showToast(R.string.network_connect_timeout);
            }
        });
    }

}
