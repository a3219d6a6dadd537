package com.midavel.mobibike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.UnlockAnim;
import com.zxing.DecodeThread;
import com.zxing.activity.IQRScanner;
import com.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * Camera scanner. Only-scan mode returns the decoded text as "deviceid"; otherwise it unlocks the
 * bike with that QR code and waits for the lock to open, as ActivityInputQrcode does.
 */
public class ActivityQRCodeScanner extends MobibikeBaseActivity implements IQRScanner, View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    private final static int INPUT_QRCODE_RESULTCODE = 0;

    SurfaceView preview_view;
    ViewfinderView viewfinder_view;
    private Camera mCamera=null;
    DecodeThread mDecodeThread;

    boolean mHasSurface = false;
    boolean mOnlyScan = true;
    // only the first decoded result is used
    boolean mDecoded = false;

    UnlockAnim mUnlockAnim =null;

    boolean mIsFlashOpen = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DecodeThread.DECODE_FAILED) {
                requestPreviewFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mOnlyScan = intent.getBooleanExtra(ActivityInputQrcode.ACION_EXTRA_ONLY_SCANNER, true);
        }

        setContentView(R.layout.activity_qrcode_scanner);

        configToolBar(getString(R.string.scanner_title), R.drawable.up_arrow_style);
        init();
    }

    @Override
    protected void onDestroy() {
        mUnlockAnim.onDestroy();
        mDecodeThread.quit();
        if(mCamera!=null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsFlashOpen) {
            ActivityInputQrcode.turnLightOff(mCamera);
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
        mCamera = ActivityInputQrcode.openCamera();
        // on first start the preview begins in surfaceChanged
        if (mHasSurface) {
            startPreview(preview_view.getHolder());
        }
    }

    private void init() {
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        viewfinder_view = (ViewfinderView) findViewById(R.id.viewfinder_view);
        preview_view.getHolder().addCallback(this);

        mDecodeThread = new DecodeThread(this);

        mUnlockAnim = new UnlockAnim(this) {
            @Override
            protected void onSuccessFull(String deviceid) {
                finishSuccessfully(deviceid);
            }
        };

        findViewById(R.id.flash_light_btn).setOnClickListener(this);
        findViewById(R.id.input_qrcode_btn).setOnClickListener(this);
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return;
        }
        mCamera.startPreview();
        drawViewfinder();
        requestPreviewFrame();
    }

    private void requestPreviewFrame() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDecodeThread.decode(data, size.width, size.height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHasSurface = true;
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        if (mDecoded) {
            return;
        }
        mDecoded = true;
        String text = rawResult.getText();

        if (mOnlyScan) {
            finishSuccessfully(text);
        } else {
            ClientApi.ListenerOnLockOp listener = new ClientApi.ListenerOnLockOp() {

                @Override
                public void onSuccess(ClientApi.LockOpResult.Extras extras) {
                    // Empty. live unlocking wait.
                }

                @Override
                public void onFail(int errorCode, String msg) {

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
                    ActivityQRCodeScanner.this.showToast(R.string.network_unavailable);
                    finish();
                }
            };
            mUnlockAnim.unlockWaiting(R.id.unlock_animation_stub);
            ClientApi.getInstance(this).unlockAsync(text, listener);
        }
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinder_view;
    }

    @Override
    public void drawViewfinder() {
        viewfinder_view.drawViewfinder();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flash_light_btn:
                if (!mIsFlashOpen) {
                    ActivityInputQrcode.turnLightOn(mCamera);
                    mIsFlashOpen = true;
                    findViewById(R.id.flash_light_btn).setSelected(mIsFlashOpen);
                } else {
                    ActivityInputQrcode.turnLightOff(mCamera);
                    mIsFlashOpen = false;
                    findViewById(R.id.flash_light_btn).setSelected(mIsFlashOpen);
                }
                break;

            case R.id.input_qrcode_btn:
                Intent intent = new Intent(this, ActivityInputQrcode.class);
                intent.putExtra(ActivityInputQrcode.ACION_EXTRA_ONLY_SCANNER, mOnlyScan);
                startActivityForResult(intent, INPUT_QRCODE_RESULTCODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the number screen has done the scan (or the unlock): hand its bike id back
        if (requestCode == INPUT_QRCODE_RESULTCODE && resultCode == RESULT_OK) {
            finishSuccessfully(data.getStringExtra(ActivityInputQrcode.RESULT_DEVICEID));
        }
    }

    private void finishSuccessfully(String deviceid) {
        Intent intent = new Intent();
        intent.putExtra(ActivityInputQrcode.RESULT_DEVICEID, deviceid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
