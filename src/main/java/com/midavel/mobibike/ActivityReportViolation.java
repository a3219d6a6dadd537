/*
 * Shows a violation report form with a remark box, a live count of remaining characters, a button
 * that starts the QR scanner for a bike id, and an image picker. The scanner and the picker return
 * through onActivityResult, which tells them apart by their request codes. A picked image fills
 * the image view, and a scanned id fills the id text and enables submit. Pressing submit calls
 * finish and closes the screen. The form data is not passed on anywhere.
 */
package com.midavel.mobibike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.imagepicker.ActImagePicker;

/**
 * 左侧菜单：违规举报
 */
public class ActivityReportViolation extends MobibikeBaseActivity implements View.OnClickListener {
    //图片默认输出大小
    private static int output_X = 300;
    /**
     * Requested output width and height handed to the image picker, 300 by 300.
     */
    private static int output_Y = 300;
    //选择文件requestCode
    private static final int FILECHOOSER_RESULTCODE = 1;

    //最大字数
    private int ISSUE_MAX_LENGTH = 0;
    //二维码识别结果获取code
    private static final int QRSCAN_RESULTCODE = 2;
    TextView qrcode_scanner = null;
    EditText remark = null;
    TextView num_remark = null;
    ImageView select_img = null;
    Button submit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_violation);
        configToolBar(getString(R.string.customer_service),
                R.drawable.up_arrow_style);

        init();
    }

    private void init() {
        // Read before the label and the watcher use it; otherwise both would work with a limit of
        // 0.
        ISSUE_MAX_LENGTH = getResources().getInteger(R.integer.max_edit_text_length);
        qrcode_scanner = (TextView) findViewById(R.id.qrcode_scanner);
        remark = (EditText) findViewById(R.id.remark);
        num_remark = (TextView) findViewById(R.id.num_remark);
        select_img = (ImageView) findViewById(R.id.select_img);
        submit = (Button) findViewById(R.id.submit);

        // The first label shows the full limit as remaining, for example 140 if the resource holds
        // 140.
        num_remark.setText(getString(R.string.remark_num_140, ISSUE_MAX_LENGTH));

        //问题描述部分
        remark.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;//记录输入的内容
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keeps the newest text so that afterTextChanged can compare its length with the
                // limit.
                wordNum = s;//实时记录输入的内容
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining characters. With a limit of 140, a 141st character gives -1 here
                // before the trim below runs.
                int number = ISSUE_MAX_LENGTH - s.length();
                num_remark.setText(getString(R.string.remark_num_140, number));

                selectionStart = remark.getSelectionStart();
                selectionEnd = remark.getSelectionEnd();

                // Over the limit, the character just before the cursor is removed. setText then
                // fires this watcher again, which rewrites the label for the trimmed text.
                if (wordNum.length() > ISSUE_MAX_LENGTH) {
                    //删除多余输入的字（不会显示出来）
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText resets the cursor, so the position saved before the call is
                    // reapplied after it.
                    int tempSelection = selectionEnd;
                    remark.setText(s);
                    remark.setSelection(tempSelection);//恢复光标位置
                }
            }
        });

        //扫描二维码
        findViewById(R.id.scanner_bike_id).setOnClickListener(this);
        //选择图片
        select_img.setOnClickListener(this);
        //提交问题
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The scanner button is not kept in a field. Its listener was set inline in init, and it
        // is matched here only by id.
        switch (v.getId()) {
            case R.id.submit:
                finish();
                break;
            case R.id.scanner_bike_id:
                // The scanned id comes back under QRSCAN_RESULTCODE and is handled in
                // onActivityResult.
                startActivityForResult(new Intent(this, ActivityQRCodeScanner.class), QRSCAN_RESULTCODE);
                break;
            case R.id.select_img:
                // The picked image comes back under FILECHOOSER_RESULTCODE with its path in the
                // "single_path" extra.
                ActImagePicker.pickImage(this, FILECHOOSER_RESULTCODE, output_X, output_Y, 100);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Activity.RESULT_OK == resultCode) {
                String path = data.getStringExtra("single_path");
                ImageLoader.getInstance().displayImage("file://" + path, select_img);
                select_img.setTag(path);
            }
        } else if (requestCode == QRSCAN_RESULTCODE) {
            // 处理二维码扫描结果
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // 显示扫描到的内容
                String scanResult = bundle.getString("deviceid");
                qrcode_scanner.setText(scanResult);
                submit.setEnabled(true);
            }
        }
    }
}
