/*
 * Lets the user type a bike code into a grid input and then either hands it back to the caller or
 * starts an unlock request with it, depending on the only_scan intent extra, which defaults to
 * true. The camera is opened in onResume and released in onPause, so the torch toggle only works
 * while the screen is in front. Any torch that is on is switched off before that release. In
 * unlock mode an UnlockAnim shows a waiting animation, and its onSuccessFull callback ends the
 * screen through finishSuccessfully, which returns the code under the deviceid key with RESULT_OK.
 */
package com.midavel.mobibike;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jungly.gridpasswordview.GridPasswordView;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.UnlockAnim;

import java.util.List;

public class ActivityInputQrcode extends MobibikeBaseActivity implements View.OnClickListener {

    /**
     * Extra key under which both result paths put the entered code for the calling activity.
     */
    public static final String RESULT_DEVICEID = "deviceid";
    public static final String ACION_EXTRA_ONLY_SCANNER = "only_scan";

    GridPasswordView input_qrcode_edit_text;
    Button bike_unlock;
    private Camera mCamera=null;

    /**
     * True means the screen only returns the code; false means it also requests the unlock. It is
     * read from the intent in onCreate before the layout is built.
     */
    boolean mOnlyScan = true;

    UnlockAnim mUnlockAnim =null;

    /**
     * Mirrors the torch state and the flash button's selected state; onPause resets it to false
     * because the camera it refers to is released there.
     */
    boolean mIsFlashOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mOnlyScan = intent.getBooleanExtra(ACION_EXTRA_ONLY_SCANNER, true);
        }

        setContentView(R.layout.activity_input_qrcode);

        configToolBar(getString(R.string.input_qrcode_unlock), R.drawable.up_arrow_style);
        init();

        updateUI();
    }

    @Override
    protected void onDestroy() {
        mUnlockAnim.onDestroy();
        // onPause normally releases the camera first, so this guards against a camera that is
        // still held at this point.
        if(mCamera!=null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is turned off while the camera is still open, because its parameters can no
        // longer be set after release.
        if (mIsFlashOpen) {
            turnLightOff(mCamera);
            mIsFlashOpen = false;
            findViewById(R.id.flash_light_btn).setSelected(mIsFlashOpen);
        }

        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh camera is opened on each resume because onPause released the previous one.
        mCamera = openCamera();
    }

    private void init() {
        input_qrcode_edit_text = (GridPasswordView) findViewById(R.id.input_qrcode_edit_text);
        bike_unlock = (Button) findViewById(R.id.bike_unlock);

        mUnlockAnim = new UnlockAnim(this) {
            @Override
            protected void onSuccessFull(String deviceid) {
                finishSuccessfully(deviceid);
            }
        };

        findViewById(R.id.flash_light_btn).setOnClickListener(this);
        bike_unlock.setOnClickListener(this);


        input_qrcode_edit_text.setPasswordVisibility(true);
        // The unlock button is disabled on every edit and enabled again only when GridPasswordView
        // reports the input finished, so a partly filled code can't be submitted.
        input_qrcode_edit_text.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                bike_unlock.setEnabled(false);
            }

            @Override
            public void onInputFinish(String psw) {
                bike_unlock.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flash_light_btn:
                if (!mIsFlashOpen) {
                    turnLightOn(mCamera);
                    mIsFlashOpen = true;
                    findViewById(R.id.flash_light_btn).setSelected(mIsFlashOpen);
                } else {
                    turnLightOff(mCamera);
                    mIsFlashOpen = false;
                    findViewById(R.id.flash_light_btn).setSelected(mIsFlashOpen);
                }
                break;

            case R.id.bike_unlock:
                if (mOnlyScan) {
                    finishSuccessfully(input_qrcode_edit_text.getPassWord());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_DEVICEID, input_qrcode_edit_text.getPassWord());
                    // The result is set before the request starts, so it is already in place
                    // whichever callback later calls finish().
                    setResult(Activity.RESULT_OK, intent);

                    ClientApi.ListenerOnLockOp listener = new ClientApi.ListenerOnLockOp() {

                        @Override
                        public void onSuccess(ClientApi.LockOpResult.Extras extras) {
                            // Empty. live unlocking wait.
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {

                            // Each known error code maps to its own toast; any other code shows
                            // nothing, and the screen closes in every case.
                            switch (errorCode) {
                                case ClientApi.ERROR_CODE_LOCK_NOT_EXIST:
                                    showToast(R.string.bike_code_error);
                                    break;
                                case ClientApi.ERROR_CODE_LOCK_OCCUPIED:
                                    showToast(R.string.bike_occupied);
                                    break;
                                case ClientApi.ERROR_CODE_NO_BOND:
                                    showToast(R.string.error_nobond);
                                    break;
                                case ClientApi.ERROR_CODE_BALANCE_LACK:
                                    showToast(R.string.error_lackbalance);
                                    break;
                                default:
                                    break;
                            }
                            finish();
                        }

                        @Override
                        public void onNetworkFail() {
                            ActivityInputQrcode.this.showToast(R.string.network_unavailable);
                            finish();
                        }
                    };
                    // The waiting animation starts before the request so it shows while the reply
                    // is pending. The screen then stays open until UnlockAnim or a failure
                    // callback finishes it.
                    mUnlockAnim.unlockWaiting(R.id.unlock_animation_stub);
                    ClientApi.getInstance(this).unlockWithDeviceidAsync(input_qrcode_edit_text.getPassWord(), listener);
                }
                break;
        }
    }

    void updateUI () {
    }


    private void finishSuccessfully(String deviceid) {
        // 读成功了提交事件
        Intent intent = new Intent();
        intent.putExtra(RESULT_DEVICEID, deviceid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Camera.open throws while another app holds the camera or the permission is missing; the
     * camera is then null, which the flash calls and the scanner's preview already allow.
     */
    static Camera openCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void turnLightOn(Camera mCamera) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null when the camera has no flash mode setting, and in
        // that case nothing is changed.
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        // The torch is set only when it is not already on and the camera lists it, so cameras
        // without a torch mode are left unchanged.
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
        }
    }

    public static void turnLightOff(Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        // Same pattern as turnLightOn: the parameters are only written back when the mode actually
        // changes to off.
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
                && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }


}
