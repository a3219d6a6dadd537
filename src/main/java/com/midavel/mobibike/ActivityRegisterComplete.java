/*
 * Final registration step, where the user may give an invitation code. The complete and skip
 * buttons both send the field's current text to fillRefereeAsync, and a loading dialog covers the
 * call. On success the returned user is saved locally, MainActivity.gotoRegistration continues the
 * flow and this screen finishes; on failure a toast is shown and the screen stays.
 */
package com.midavel.mobibike;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

public class ActivityRegisterComplete extends MobibikeBaseActivity implements View.OnClickListener{
    /**
     * Holds this activity so the anonymous callbacks can pass it to ClientApi and MainActivity.
     */
    Context context;
    Button  register_complete_button;
    EditText invitation_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_register_progress_complete);
        configToolBar(getString(R.string.register_complete), R.drawable.up_arrow_style);

        invitation_code = (EditText) findViewById(R.id.invitation_code);

        register_complete_button = (Button) findViewById(R.id.register_complete_button);

        findViewById(R.id.register_skip_invitation_code).setOnClickListener(this);
        register_complete_button.setOnClickListener(this);

        // Until the first edit, the complete button keeps whatever state the layout gives it;
        // afterwards updateUI sets it on every change.
        invitation_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateUI();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.register_complete_button:
            // Both buttons share this body, but only the complete button is gated by the watcher,
            // so skip can submit an empty code.
            case R.id.register_skip_invitation_code:
                String  invitation = invitation_code.getText().toString();
                showLoadingDlg();
                ClientApi.getInstance(this).fillRefereeAsync(invitation, new ClientApi.ListenerOnUserUpdate() {
                    @Override
                    public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                        // Each callback dismisses the dialog first, so it never stays over the
                        // toast or the next screen.
                        dismissLoadingDlg();
                        // The updated user is stored before moving on, and finish then takes this
                        // step off the back stack.
                        ClientApi.getInstance(context).saveLocalUser(extras.user);
                        MainActivity.gotoRegistration(context);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoadingDlg();
                        showToast(msg);
                    }

                    @Override
                    public void onNetworkFail() {
                        dismissLoadingDlg();
                        showToast(getString(R.string.network_unavailable));
                    }
                });
                break;
        }
    }

    void updateUI() {
        // For example, an empty field disables the button, and a single character such as "a"
        // enables it.
        register_complete_button.setEnabled(invitation_code.getText().length() > 0);
    }

}
