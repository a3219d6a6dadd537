/*
 * Shows the settlement after a ride, identified by a trade number passed in the launching intent.
 * onCreate draws the balance from the locally stored user at once and then asks ClientApi for the
 * ride result. On success it saves the returned user locally, keeps the returned session and
 * redraws, so updateUI runs twice. On failure both callbacks do nothing, and the first drawing
 * stays.
 */
package com.midavel.mobibike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

/**
 * 骑行完成后的结算结果显示界面
 */
public class ActivityRideResult extends MobibikeBaseActivity implements
        View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the trade number.
     */
    public static final String EXTRAS_SESSION_TRADENO = "tradeno";
    String mTradeNo = "";
    LockOpSession mSession = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent the screen closes before any layout is set.
        if (intent == null) {
            finish();
            return;
        }
        // getStringExtra returns null when the extra is absent, and that null is then passed to
        // ridingResultAsync.
        mTradeNo = intent.getStringExtra(EXTRAS_SESSION_TRADENO);

        setContentView(R.layout.activity_ride_result);
        configToolBar(getString(R.string.title_activity_ride_result),
                R.drawable.up_arrow_style);

        init();
        // On this first pass mSession is still null, so only the balance row is drawn.
        updateUI();
    }

    private void init() {
        ClientApi.getInstance(this).ridingResultAsync(mTradeNo,
                new ClientApi.ListenerOnUserUpdate() {

                    @Override
                    public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                        ClientApi.getInstance(ActivityRideResult.this)
                                .saveLocalUser(extras.user);
                        mSession = extras.session;
                        updateUI();
                    }

                    @Override
                    public void onFail(String msg) {
                    }

                    @Override
                    public void onNetworkFail() {
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    void updateUI() {
        User user = ClientApi.getInstance(this).getLocalUser();
        if (user != null) {
            // A negative balance shows a separate string that carries no amount.
            if(user.getBalance() >= 0)
            	((TextView) findViewById(R.id.ride_balance)).setText(getString(
                    R.string.result_balance, user.getBalance()));
            else
            	((TextView) findViewById(R.id.ride_balance)).setText(getString(
                        R.string.result_balance_negative));
        }
        if(mSession != null)
        {
        	// 骑行总分钟数
        	long mCostTotalMinutes = (mSession.getTime_locked() - mSession.getTime_unlocked())/60000;
        	long mCostHours = mCostTotalMinutes/60;
            long mCostMinutes = mCostTotalMinutes%60;
            
            ((TextView)findViewById(R.id.ride_consumption)).
        			setText(getString(R.string.ride_consumption_format, 
        					mSession.getFee()));
            ((TextView)findViewById(R.id.ride_consumption_text)).
            		setText(getString(R.string.ride_pay_success, 
            				mSession.getFee()));
            
            // Under an hour the short format is used, so 45 minutes gives minutes only.
            if(mCostHours > 0){
	            ((TextView)findViewById(R.id.ride_time)).
	            		setText(getString(R.string.ride_duration, 
	            				mCostHours, mCostMinutes));
            	}
            else{
            	((TextView)findViewById(R.id.ride_time)).
        				setText(getString(R.string.ride_duration_short, 
        						mCostMinutes));
            	}
        }
    }
}
