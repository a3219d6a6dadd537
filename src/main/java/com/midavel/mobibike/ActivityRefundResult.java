/*
 * Shows the refund result layout, whose single button closes the screen; updateUI runs after init
 * but changes nothing.
 */
package com.midavel.mobibike;

import android.os.Bundle;
import android.view.View;

import com.midavel.mobibike.utils.MobibikeBaseActivity;

public class ActivityRefundResult extends MobibikeBaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_result);
        configToolBar(getString(R.string.refund_result_title), R.drawable.up_arrow_style);

        init();
        updateUI();
    }

    private void init() {

        findViewById(R.id.refund_result_button).setOnClickListener(this);

    }

    void updateUI() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.refund_result_button:
                // Finishing returns to whichever activity lies beneath this one on the back stack.
                finish();
                break;
        }

    }
}
