package com.zxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.IQRScanner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes preview frames (QR only) on its own background thread. A decoded Result goes to
 * IQRScanner.handleDecode through the scanner's Handler; a frame without a code sends
 * DECODE_FAILED to that Handler, so the scanner can ask for the next frame.
 */
public class DecodeThread {

    public static final int DECODE_FAILED = 1;

    private final IQRScanner mScanner;
    private final QRCodeReader mReader = new QRCodeReader();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public DecodeThread(IQRScanner scanner) {
        mScanner = scanner;
    }

    /**
     * data is a preview frame (NV21), whose first width * height bytes are the luminance.
     */
    public void decode(final byte[] data, final int width, final int height) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        0, 0, width, height, false);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    final Result result = mReader.decode(bitmap);
                    mScanner.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mScanner.handleDecode(result, null);
                        }
                    });
                } catch (ReaderException e) {
                    mScanner.getHandler().sendEmptyMessage(DECODE_FAILED);
                } finally {
                    mReader.reset();
                }
            }
        });
    }

    public void quit() {
        mExecutor.shutdownNow();
    }
}
