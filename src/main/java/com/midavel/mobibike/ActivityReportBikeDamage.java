/*
 * Damage report form, with a remark field that has a live remaining-character counter and a length
 * cap. It also has a bike id filled in from ActivityQRCodeScanner and a photo chosen through
 * ActImagePicker. Both pickers start with startActivityForResult, and onActivityResult tells their
 * results apart by request code. Submit is enabled once a scan comes back, and pressing it only
 * finishes the activity.
 */
package com.midavel.mobibike;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.imagepicker.ActImagePicker;

public class ActivityReportBikeDamage extends MobibikeBaseActivity implements View.OnClickListener {

    TextView    qrcode_scanner = null;
    EditText    remark = null;
    TextView    num_remark = null;
    ImageView   select_img = null;
    Button submit = null;
    GridView    damage_grid = null;

    /**
     * Request codes that onActivityResult uses to tell the image result from the scan result.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int QRSCAN_RESULTCODE = 2;
    /**
     * Passed to ActImagePicker.pickImage as its size arguments.
     */
    private static int output_X = 300;
    private static int output_Y = 300;

    /**
     * Read from resources in init; it stays 0 until then.
     */
    private int         ISSUE_MAX_LENGTH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_bike_damage);
        configToolBar(getString(R.string.customer_service), R.drawable.up_arrow_style);

        init();
    }

    private void init() {
        ISSUE_MAX_LENGTH = getResources().getInteger(R.integer.max_edit_text_length);

        qrcode_scanner = (TextView) findViewById(R.id.qrcode_scanner);
        remark = (EditText) findViewById(R.id.remark);
        num_remark = (TextView) findViewById(R.id.num_remark);
        select_img = (ImageView) findViewById(R.id.select_img);
        submit = (Button) findViewById(R.id.submit);
        damage_grid = (GridView) findViewById(R.id.damage_grid);
        // The counter starts at the full limit; for example, with a limit of 140, a remark of 30
        // characters later shows 110.
        num_remark.setText(getString(R.string.remark_num_140, ISSUE_MAX_LENGTH));

        remark.addTextChangedListener(new TextWatcher() {

            // Text captured in onTextChanged; afterTextChanged checks its length against the
            // limit.
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                wordNum = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is taken from the current length before any trimming, so it can
                // briefly go negative.
                int number = ISSUE_MAX_LENGTH - s.length();
                num_remark.setText(getString(R.string.remark_num_140, number));

                selectionStart = remark.getSelectionStart();
                selectionEnd = remark.getSelectionEnd();
                // With a limit of 140 and the cursor at 141 after typing at the end, delete(140,
                // 141) removes the character just before the cursor; setText then runs this
                // watcher again, which recomputes the counter from the shorter text.
                if (wordNum.length() > ISSUE_MAX_LENGTH) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    remark.setText(s);
                    // Puts the cursor back at the selection end saved before setText replaced the
                    // text.
                    remark.setSelection(tempSelection);
                }
            }
        });

        findViewById(R.id.scanner_bike_id).setOnClickListener(this);
        select_img.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.submit:
                finish();
                break;
            case R.id.scanner_bike_id:
                startActivityForResult(new Intent(this, ActivityQRCodeScanner.class), QRSCAN_RESULTCODE);
                break;

            case R.id.select_img:
                // The chosen image comes back in onActivityResult under FILECHOOSER_RESULTCODE.
                ActImagePicker.pickImage(this, FILECHOOSER_RESULTCODE, output_X, output_Y, 100);
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // The chosen file path is kept as the image view's tag alongside the displayed image.
            if (RESULT_OK == resultCode) {
                String path = intent.getStringExtra("single_path");
                ImageLoader.getInstance().displayImage("file://" + path, select_img);
                select_img.setTag(path);
            }
        } else if (requestCode == QRSCAN_RESULTCODE) {
            if (resultCode == RESULT_OK) { //RESULT_OK = -1
                Bundle bundle = intent.getExtras();
                //显示扫描到的内容
                String scanResult = bundle.getString("deviceid");


                // The scanned id arrives in the "deviceid" extra, and submit is enabled only here,
                // after a successful scan.
                qrcode_scanner.setText(scanResult);
                submit.setEnabled(true);
            }
        }
    }

}
