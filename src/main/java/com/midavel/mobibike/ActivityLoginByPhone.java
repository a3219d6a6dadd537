/*
 * Logs in with a phone number and a four-digit code. The code is generated on the device, passed
 * with the number to ClientApi.smsValidateAsync, and kept in mSmstext so that sign-in can compare
 * it with what the user types before calling loginAsync. A 60-second CountDownTimer shows the
 * remaining seconds on the request button and blocks repeat taps until it ends. updateUI runs from
 * both text watchers; it enables the request button only for an 11-character number, and the
 * sign-in button only when a code has also been typed. On a successful login the returned user is
 * saved locally and the registration flow opens.
 */
package com.midavel.mobibike;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

import java.security.SecureRandom;

public class ActivityLoginByPhone extends MobibikeBaseActivity implements View.OnClickListener {

    Context context;
    EditText phone;
    TextView verify_code_button;
    TextView sign_in_button;
    EditText verify_code;

    CountDownTimer mCdt;
    /**
     * Holds the last code sent; the empty string means none has been requested yet.
     */
    String mSmstext = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login_by_phone);

        configToolBar(getString(R.string.check_phone_number), R.drawable.up_arrow_style);

        phone = (EditText) findViewById(R.id.phone);
        phone.addTextChangedListener(new TextWatcher() {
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
        verify_code_button =(TextView) findViewById(R.id.verify_code_button);
        verify_code_button.setOnClickListener(this);
        verify_code_button.setEnabled(false);
        // Ticks every 1000 ms over 60000 ms; with 42500 ms left the label shows 42 because of the
        // integer division.
        mCdt = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                verify_code_button.setText(getString(R.string.get_verify_code_countdown_text, millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                verify_code_button.setText(getString(R.string.get_verify_code_again));
                // Only clickability is restored here; the enabled state stays under updateUI,
                // which never touches clickability.
                verify_code_button.setClickable(true);
            }
        };
        verify_code = (EditText) findViewById(R.id.verify_code);
        verify_code.addTextChangedListener(new TextWatcher() {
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
        sign_in_button = (TextView) findViewById(R.id.sign_in_button);
        sign_in_button.setOnClickListener(this);
        sign_in_button.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep ticking on this screen's views after it is gone.
        mCdt.cancel();
        super.onDestroy();
    }


    void updateUI() {
        // length() counts characters, not digits, so any 11 characters enable the button, while a
        // 10-character number leaves both buttons disabled.
        if (11 == phone.length()) {
            verify_code_button.setEnabled(true);
        } else {
            verify_code_button.setEnabled(false);
        }

        // The countdown uses setClickable rather than setEnabled, so the request button stays
        // enabled while it runs and sign-in remains possible during it.
        if( 0 < verify_code.length() && true == verify_code_button.isEnabled() ) {
            sign_in_button.setEnabled(true);
        } else {
            sign_in_button.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_code_button:
                String phone_number = phone.getText().toString();
                // four-digit code in 1000..9999
                int numcode = new SecureRandom().nextInt(9000) + 1000;
                String smstext = String.valueOf(numcode);

                ClientApi.getInstance(this).smsValidateAsync(phone_number, smstext);

                mCdt.start();
                verify_code_button.setClickable(false);

                // Each new request replaces the stored code, so only the most recently sent code
                // is accepted.
                mSmstext = smstext;

                break;

            case R.id.sign_in_button:

                phone_number = phone.getText().toString();
                String password = verify_code.getText().toString();
                // A mismatch only shows a toast and makes no request, so the stored code stays
                // valid for another try.
                if (mSmstext.equals("") || !mSmstext.equals(password)) {
                    showToast(R.string.error_invalid_verify_code);
                } else {
                    showLoadingDlg();
                    ClientApi.getInstance(this).loginAsync(phone_number, password, new ClientApi.ListenerOnUserUpdate() {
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

                }
                break;
        }
    }
}
