/*
 * Lets the user pay by Alipay, either a deposit or a balance top-up, as chosen by a boolean intent
 * extra read in onCreate. In top-up mode the amount comes from a grid of preset values or from a
 * typed field, and listeners keep the two sources apart and switch the pay button on and off. The
 * pay button asks ClientApi for a server order and hands the returned preparePay data to
 * AlipayAgent. The agent's result callback then re-fetches the user, saves it locally and closes
 * the screen.
 */
package com.midavel.mobibike;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Order;
import com.midavel.mobibike.helper.PayApproachItem;
import com.midavel.mobibike.helper.PayApproachListAdapter;
import com.midavel.mobibike.helper.PayValueItem;
import com.midavel.mobibike.helper.PayValueListAdapter;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.alipay.AlipayAgent;
import com.midavel.mobibike.utils.alipay.PayResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityPay extends MobibikeBaseActivity implements View.OnClickListener, AlipayAgent.OnAlipayResultListener {

    /**
     * Key of the boolean extra that puts the screen in deposit mode; when the extra is absent,
     * mIsPayBond keeps false.
     */
    public static final String EXTRA_IS_PAY_BOND     = "ispaybond";

    EditText          recharge_input_other_amount;
    ListView          pay_approach_list = null;
    Button            pay_btn = null;

    AlipayAgent       mAlipay = null;
    /**
     * Amount from the last grid tap, used when the typed field is empty; only a grid tap sets it,
     * so it holds 0 until one happens.
     */
    double            mSelectedValue = 0;

    /**
     * Read once in onCreate; it decides both which widgets init shows and which order the pay
     * button creates.
     */
    boolean           mIsPayBond = false;

    /**
     * Stays null in deposit mode, like recharge_input_other_amount, since init only looks them up
     * for top-up mode.
     */
    GridView recharge_grid_list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mIsPayBond = intent.getBooleanExtra(EXTRA_IS_PAY_BOND, mIsPayBond);
        }

        // The content view must be set before configToolBar and init, because both look up views
        // in this layout.
        setContentView(R.layout.activity_pay);
        if (mIsPayBond) {
            configToolBar(getString(R.string.recharge_deposit_title), R.drawable.up_arrow_style);
        } else {
            configToolBar(getString(R.string.title_activity_pay), R.drawable.up_arrow_style);
        }

        init();
    }

    /**
     * Set in init; used to hide the keyboard on a grid tap and to force it open when the amount
     * field is clicked.
     */
    InputMethodManager mInputMethodManager;

    private void init() {

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        pay_btn = (Button) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(this);

        // Deposit mode hides every top-up widget and enables the button at once, because the
        // deposit order carries no chosen amount.
        if (mIsPayBond) {
            findViewById(R.id.deposit_title).setVisibility(View.VISIBLE);
            findViewById(R.id.pay_amount_text).setVisibility(View.VISIBLE);
            findViewById(R.id.recharge_deposit_hint).setVisibility(View.VISIBLE);

            findViewById(R.id.recharge_balance_title).setVisibility(View.GONE);
            findViewById(R.id.recharge_input_other_amount).setVisibility(View.GONE);
            findViewById(R.id.recharge_grid_list).setVisibility(View.GONE);
            findViewById(R.id.user_pay_protocol).setVisibility(View.GONE);

            pay_btn.setEnabled(true);
        } else {
            recharge_input_other_amount = (EditText) findViewById(R.id.recharge_input_other_amount);
            recharge_grid_list = (GridView) findViewById(R.id.recharge_grid_list);
            List<PayValueItem> payValueData = new ArrayList<PayValueItem>();
            payValueData.add(new PayValueItem(getString(R.string.pay_unit, 10), true, 10d));
            payValueData.add(new PayValueItem(getString(R.string.pay_unit, 20), false, 20d));
            payValueData.add(new PayValueItem(getString(R.string.pay_unit, 50), false, 50d));
            payValueData.add(new PayValueItem(getString(R.string.pay_unit, 100), false, 100d));
            recharge_grid_list
                    .setAdapter(new PayValueListAdapter(this, payValueData, recharge_grid_list) {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            super.onItemClick(parent, view, position, id);
                            // Clearing the field makes chargeBalance fall back to mSelectedValue,
                            // and it also fires the text watcher, which disables the button, so
                            // the button must be enabled after this.
                            recharge_input_other_amount.setText("");
                            // Making the field unfocusable keeps it from holding focus and the
                            // keyboard after a grid choice; onClick makes it focusable again.
                            if (recharge_input_other_amount.isFocusable())
                                recharge_input_other_amount.setFocusable(false);
                            if (mInputMethodManager.isActive())
                                mInputMethodManager
                                        .hideSoftInputFromWindow(recharge_input_other_amount.getWindowToken(), 0);

                            // The item's param is a boxed Double; for example, tapping the third
                            // item sets 50.0.
                            mSelectedValue = (Double) data.get(position).getParam();
                            pay_btn.setEnabled(true);
                        }
                    });

            recharge_input_other_amount.setOnClickListener(this);
            // Focus on the typed field clears the grid highlight, so only one amount source looks
            // chosen.
            recharge_input_other_amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        PayValueListAdapter adp = (PayValueListAdapter) recharge_grid_list.getAdapter();
                        adp.unselectAll();
                    }
                }
            });

            recharge_input_other_amount.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();

                    // The button only tracks whether the text is empty, not whether it parses;
                    // chargeBalance handles a bad number.
                    if (!TextUtils.isEmpty(text)) {
                        pay_btn.setEnabled(true);
                    } else {
                        pay_btn.setEnabled(false);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }
            });

        }

        // The list offers Alipay alone, preselected, and both order calls pass PAYWAY_ALIPAY.
        pay_approach_list = (ListView) findViewById(R.id.pay_approach_list);
        List<PayApproachItem> payApproachData = new ArrayList<PayApproachItem>();
        payApproachData.add(new PayApproachItem(R.drawable.alipay_ic, getString(R.string.ali_pay), true));
        pay_approach_list
                .setAdapter(new PayApproachListAdapter(this, payApproachData, pay_approach_list));

        // Created once; this activity is both its context and the listener that receives
        // onAlipayResult.
        mAlipay = new AlipayAgent(this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recharge_input_other_amount:
                recharge_input_other_amount.setFocusable(true);
                recharge_input_other_amount.setFocusableInTouchMode(true);
                recharge_input_other_amount.requestFocus();
                recharge_input_other_amount.findFocus();
                mInputMethodManager.showSoftInput(recharge_input_other_amount, InputMethodManager.SHOW_FORCED);
                // The button is enabled only while the field holds typed text, as the watcher keeps it.
                pay_btn.setEnabled(!TextUtils.isEmpty(recharge_input_other_amount.getText()));
                break;
            case R.id.pay_btn:
                // The mode read in onCreate decides which order the button creates.
                if (mIsPayBond) {
                    rechargeBond();
                } else {
                    chargeBalance();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A deposit order by Alipay with amount 0, where chargeBalance orders a balance top-up of an
     * amount. Failures show a toast, as in chargeBalance.
     */
    void rechargeBond() {
        ClientApi.getInstance(this).createPayOrderAsync(Order.PAYWAY_ALIPAY, Order.TYPE_CHARGE_BOND, 0, new ClientApi.ListenerOnOrderCreate() {
            @Override
            public void onSuccess(ClientApi.OrderCreateResult.Extras extras) {
                mAlipay.pay(extras.preparePay);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkFail() {
                showToast(R.string.network_connect_timeout);
            }
        });
    }

    /**
     * Typed text wins over the grid: "25" gives 25.0, an empty field after tapping 20 gives 20.0,
     * and an empty field with no tap gives 0.
     */
    void chargeBalance() {
        String manualInput = recharge_input_other_amount.getText().toString();
        double value;
        if (!TextUtils.isEmpty(manualInput)) {
            try {
                value = Double.parseDouble(manualInput);
            } catch (NumberFormatException e) {
                // A partial entry such as "." is no amount: nothing is ordered.
                showToast(R.string.error_invalid_amount);
                return;
            }
        } else
            value = mSelectedValue;

        // On success, the prepared payment goes straight to Alipay; a server failure shows its
        // message, and a network failure shows a timeout toast.
        ClientApi.getInstance(this).createPayOrderAsync(Order.PAYWAY_ALIPAY, Order.TYPE_CHARGE_BALANCE, value, new ClientApi.ListenerOnOrderCreate() {
            @Override
            public void onSuccess(ClientApi.OrderCreateResult.Extras extras) {
                mAlipay.pay(extras.preparePay);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkFail() {
                showToast(R.string.network_connect_timeout);
            }
        });
    }

    @Override
    public void onAlipayResult(PayResult result) {
        // The PayResult is not examined: any outcome re-fetches the user. The screen closes only
        // after the fresh user is saved, and stays open with a toast if the fetch fails.
        ClientApi.getInstance(this).getUserAsync(new ClientApi.ListenerOnUserUpdate() {
            @Override
            public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                ClientApi.getInstance(ActivityPay.this).saveLocalUser(extras.user);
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
