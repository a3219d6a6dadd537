/*
 * Collects a name and an ID card number, enables the verify button only while both fields hold
 * text, and sends them to ClientApi.certificateAsync. The two text watchers and the end of
 * onCreate all call updateUI, so the button state follows every edit and starts disabled when the
 * fields load empty. On success the returned user is stored locally before the registration flow
 * opens and this screen closes. Either failure callback only hides the loading dialog and shows a
 * toast, which leaves the user on the form to retry.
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

public class ActivityIdcardVerify extends MobibikeBaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself so that the anonymous ClientApi listener can reach it, since
     * inside that listener this refers to the listener.
     */
    Context context;
    EditText idcard_name;
    EditText idcard_number;
    Button idcard_verify_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_idcard_verify);

        configToolBar(getString(R.string.verify_idcard_title), R.drawable.up_arrow_style);

        idcard_name = (EditText) findViewById(R.id.idcard_name);
        idcard_number = (EditText) findViewById(R.id.idcard_number);

        idcard_verify_button = (Button) findViewById(R.id.idcard_verify_button);

        idcard_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                updateUI();
            }
        });

        idcard_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                updateUI();
            }
        });
        idcard_verify_button.setOnClickListener(this);

        updateUI();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idcard_verify_button:
                String name = idcard_name.getText().toString();
                String number = idcard_number.getText().toString();

                // The dialog is shown before the async call and every one of the three callbacks
                // dismisses it, so it does not stay up after a reply.
                showLoadingDlg();
                ClientApi.getInstance(this).certificateAsync(name, number, new ClientApi.ListenerOnUserUpdate() {
                    @Override
                    public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                        dismissLoadingDlg();
                        // 这里保存已经更新过的用户信息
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
                        // 这里弹出toast
                        dismissLoadingDlg();
                        showToast(getString(R.string.network_unavailable));
                    }
                });
                break;
        }
    }

    void updateUI() {
        // Only emptiness is checked; for example, a one-letter name with a one-digit number
        // already enables the button.
        if (0 < idcard_name.getText().length() && 0 < idcard_number.getText().length()) {
            idcard_verify_button.setEnabled(true);
        } else {
            idcard_verify_button.setEnabled(false);
        }
    }
}
