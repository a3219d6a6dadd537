/*
 * Shows the cached user's balance and bond on a wallet screen, and makes one button do one of
 * three things depending on that user: cancel a bond refund already in progress, confirm a new
 * refund through a bottom dialog, or open ActivityPay to pay the bond. updateUI reads the local
 * user from ClientApi when the screen is created and again whenever the base class reports a user
 * change. onClick repeats the same checks, so the action always matches the label. refund and
 * cancelRefund send asynchronous requests through ClientApi and save the returned user on success;
 * refund also opens a result screen.
 */
package com.midavel.mobibike;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.BitHelper;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

public class ActivityWallet extends MobibikeBaseActivity implements View.OnClickListener {
    TextView wallet_balance;
    TextView wallet_deposit;
    TextView wallet_refund;

    /**
     * Built once in init and reused for every refund tap, so it must exist before the refund
     * button can be clicked.
     */
    Dialog mRefundDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        configToolBar(getString(R.string.my_wallet_title), R.drawable.up_arrow_style);
        // init has to run before updateUI, because updateUI writes into the TextViews that init
        // looks up.
        init();
        updateUI();
    }


    @Override
    protected void onUserChange() {
        updateUI();
    }

    private void init() {
        wallet_balance = (TextView)findViewById(R.id.wallet_balance);
        wallet_deposit = (TextView)findViewById(R.id.wallet_deposit);
        wallet_refund = (TextView)findViewById(R.id.wallet_refund);

        findViewById(R.id.wallet_submit).setOnClickListener(this);
        wallet_refund.setOnClickListener(this);
        createRefundDialog();
    }

    private void createRefundDialog() {
        mRefundDialog = new Dialog(this);
        mRefundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRefundDialog.setContentView(R.layout.dialog_refund_view);
        mRefundDialog.setCanceledOnTouchOutside(true);

        // Sizes the dialog to full width and its content's height and anchors it to the bottom of
        // the screen; the values only take effect once setAttributes is called.
        Window dialogWindow = mRefundDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        dialogWindow.setAttributes(lp);

        mRefundDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRefundDialog.dismiss();
            }
        });

        mRefundDialog.findViewById(R.id.refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the asynchronous request starts, so it does not
                // stay on screen while waiting for the reply.
                mRefundDialog.dismiss();
                refund();
            }
        });

    }


    private void updateUI() {
        User user = ClientApi.getInstance(this).getLocalUser();

        if (user != null) {
            // Two decimals using the default locale, for example a balance of 12.5 is shown as
            // "12.50".
            wallet_balance.setText(String.format("%.2f",user.getBalance()));
            wallet_deposit.setText(getString(R.string.wallet_balanceformat,String.format("%.2f",user.getBond())));
            // The refunding bit wins over the bond amount: even with a positive bond, the deposit
            // shows "0" and the button offers to cancel the refund.
            if (BitHelper.isSet(user.getRegistration_state(),User.REGISTRATION_STATE_REFUNDING_BOND)) {
                wallet_deposit.setText(getString(R.string.wallet_balanceformat,"0"));
                wallet_refund.setText(R.string.wallet_cancel_refund);
            }
            else if (user.getBond() <= 0) {
                wallet_refund.setText(R.string.recharge_deposit);

            } else {
                wallet_refund.setText(R.string.wallet_refund);

            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallet_submit:
                Intent intent = new Intent(this, ActivityPay.class);
                startActivity(intent);
                break;
            case R.id.wallet_refund:
                // Same order of checks as updateUI, so the action matches the label the button
                // shows. With no cached user, as in updateUI, nothing happens.
                User user = ClientApi.getInstance(this).getLocalUser();
                if (user == null) {
                    break;
                }

                // user reverse cancel refund
                if (BitHelper.isSet(user.getRegistration_state(),User.REGISTRATION_STATE_REFUNDING_BOND)) {
                    cancelRefund();
                }
                else {
                    if (user.getBond() > 0)
                        mRefundDialog.show();
                    else {
                        intent = new Intent(this, ActivityPay.class);
                        // Unlike wallet_submit, which opens ActivityPay without extras, this path
                        // flags the payment as a bond payment.
                        intent.putExtra("ispaybond",true);
                        startActivity(intent);
                    }

                }
                break;
            default:
                break;
        }
    }

    void cancelRefund() {
        // On success only the returned user is saved; no label is refreshed here, and the screen
        // stays open on failure.
        ClientApi.getInstance(_this).cancelRefundBondAsync(new ClientApi.ListenerOnUserUpdate() {
            @Override
            public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                ClientApi.getInstance(_this).saveLocalUser(extras.user);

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
    void refund() {
        ClientApi.getInstance(_this).refundBondAsync(new ClientApi.ListenerOnUserUpdate() {
            @Override
            public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                ClientApi.getInstance(_this).saveLocalUser(extras.user);
                // Uses the user from the server reply rather than changing the cached one locally,
                // then shows the refund result screen.
                _this.startActivity(new Intent(_this,ActivityRefundResult.class));
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
                // Unlike cancelRefund, a failed refund closes the wallet screen after the message
                // is shown.
                finish();
            }

            @Override
            public void onNetworkFail() {
                showToast(R.string.network_connect_timeout);
                finish();
            }
        });
    }

}
