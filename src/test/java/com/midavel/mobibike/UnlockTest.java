/*
 * Robolectric tests of the unlock flow. The main screen's scan button sends the rider to whichever
 * screen their account still needs, and the QR scanner or the typed-number screen unlocks a bike
 * and hands back its device id. scanner() prepares a registered, subscribed rider and opens the
 * scanner with the exact Intent the scan button fired. feed() pushes one synthetic camera frame
 * carrying a QR code into the scanner. step() and unlocked() advance the main looper so that
 * states in between can be checked. The last tests cover a camera held by another app and a lock
 * whose answer never arrives.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midavel.mobibike.core.ClientApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Scan or type a bike number to unlock. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    static final String PHONE = "13800000008";
    MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent scan() {
        main.findViewById(R.id.fake_fab).performClick();
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each scan() call
        // sees the launch of its own click; it returns null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private ActivityQRCodeScanner scanner() throws Exception {
        // Registration and subscription come before the click, because the button's target depends
        // on that state (see scanButtonSendsToWhatIsMissing).
        TestSupport.registeredUser(PHONE, 5);
        TestSupport.subscribe(PHONE);
        Intent i = scan();
        // The default of true makes this assertion fail when the extra is absent, so the Intent
        // must carry only_scan=false explicitly: scanner in unlock mode.
        assertFalse(i.getBooleanExtra("only_scan", true));
        // The scanner is built from the same Intent, so it receives the same extras the app would
        // pass.
        return Robolectric.buildActivity(ActivityQRCodeScanner.class, i).setup().get();
    }

    private static void feed(ActivityQRCodeScanner a, String text) throws Exception {
        // Reports a 640x480 NV21 surface before the frame, which is the size the buffer below is
        // built for.
        shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder()
                .emitSurfaceChanged(ImageFormat.NV21, 640, 480);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 is a full-size Y plane plus a half-size interleaved VU plane: 640*480 = 307200 plus
        // 153600 gives 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 0xFF in every byte makes the luminance plane white, the background of the code.
        Arrays.fill(nv21, (byte) -1);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                if (qr.get(x, y)) nv21[(y + 40) * 640 + x + 120] = 0;
        // The activity's private camera field is read by reflection, so the frame reaches the
        // preview callback the activity registered.
        Camera cam = ReflectionHelpers.getField(a, "mCamera");
        shadowOf(cam).invokePreviewCallback(nv21);
    }

    /** Runs the main looper one due task at a time, so states between pushes can be seen. */
    private static void step(BooleanSupplier done) throws Exception {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        // The 30 s limit is wall-clock time, not looper time; when it runs out, the assertion
        // below fails the test.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            // Sleeping while the looper is idle lets work on other threads (network, decoding)
            // post the next task.
            if (l.isIdle()) Thread.sleep(5); else l.runOneTask();
        }
    }

    /**
     * Runs the push service the screen started; the end animation after its UNLOCKED push; then the
     * screen closes with the bike id.
     */
    private static void unlocked(Activity a, String deviceid) {
        TestSupport.runStartedServices();
        View end = a.findViewById(R.id.unlock_end_animation);
        // The end animation becoming visible is the sign that the UNLOCKED push was handled.
        TestSupport.await("unlocked", () -> end.getVisibility() == View.VISIBLE);
        // The test expects the close to wait on the looper clock: not finishing when the animation
        // appears, finishing after the clock moves 1 s.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(deviceid, shadowOf(a).getResultIntent().getStringExtra("deviceid"));
    }

    @Test
    public void scanUnlocksTheBike() throws Exception {
        ActivityQRCodeScanner a = scanner();
        // The QR text is a bike's qrcode; the result at the end carries its device id, 100000001.
        feed(a, "QR100000001");
        step(() -> a.mDecoded);
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(w.broadcastReceiver.toString(), (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0); // no other app's sessions
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.unlock_animation_road).getVisibility());
        TextView progress = a.findViewById(R.id.unlock_progressbar_text);
        // step() rather than a full idle, so the first progress text, 0%, is seen before later
        // pushes replace it.
        step(() -> progress.length() > 0);
        assertEquals("Unlocking 0%", progress.getText().toString());
        unlocked(a, "100000001");
        assertEquals("Unlocking 100%", progress.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.unlock_animation_road).getVisibility());
    }

    @Test
    public void unknownBikeToastsAndCloses() throws Exception {
        ActivityQRCodeScanner a = scanner();
        feed(a, "QR999999999");
        // The test expects a code the server doesn't know to end in a toast and a closed scanner,
        // with no unlock.
        TestSupport.await("closed", a::isFinishing);
        assertEquals(a.getString(R.string.bike_code_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanButtonSendsToWhatIsMissing() {
        assertEquals(ActivityLoginByPhone.class.getName(), scan().getComponent().getClassName());
        // Each step adds one piece of account state, and the button then points at the next
        // missing piece: login, then deposit registration, then pay, then wallet.
        TestSupport.login(PHONE);
        assertEquals(ActivityRegisterRechargeDeposit.class.getName(), scan().getComponent().getClassName());
        TestSupport.registeredUser(PHONE, 0);
        assertEquals(ActivityPay.class.getName(), scan().getComponent().getClassName());
        TestSupport.Answer refund = new TestSupport.Answer();
        ClientApi api = ClientApi.getInstance(main);
        // Answer collects the asynchronous reply; await() returns it, and the user it carries is
        // saved locally, so the next click sees a rider who is refunding.
        api.refundBondAsync(refund);
        api.saveLocalUser(refund.await().extras.user);
        assertEquals(ActivityWallet.class.getName(), scan().getComponent().getClassName());
    }

    @Test
    public void bikeNumberUnlocks() throws Exception {
        ActivityQRCodeScanner a = scanner();
        a.findViewById(R.id.input_qrcode_btn).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityInputQrcode n = Robolectric.buildActivity(ActivityInputQrcode.class, i).setup().get();
        // Eight digits keep the unlock button disabled; the ninth enables it, so a bike number is
        // nine digits here.
        n.input_qrcode_edit_text.setText("10000000");
        assertFalse(n.bike_unlock.isEnabled());
        n.input_qrcode_edit_text.append("2");
        assertTrue(n.bike_unlock.isEnabled());
        n.bike_unlock.performClick();
        unlocked(n, "100000002");
        // The typed screen's result is handed back to the scanner with the same Intent, and the
        // scanner passes the device id on as its own result.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        assertEquals("100000002", shadowOf(a).getResultIntent().getStringExtra("deviceid"));
    }

    @Test
    public void bikeNumberOnlyScanAndFlash() {
        // Opened from the unlock-fail report screen, the scanner and the typed screen only return
        // a number: clicking finishes at once with the device id, and no unlock waits.
        ActivityReportUnlockFail r = Robolectric.buildActivity(ActivityReportUnlockFail.class).setup().get();
        r.findViewById(R.id.scanner_bike_id).performClick();
        Intent i = shadowOf(r).getNextStartedActivityForResult().intent;
        ActivityQRCodeScanner a = Robolectric.buildActivity(ActivityQRCodeScanner.class, i).setup().get();
        a.findViewById(R.id.input_qrcode_btn).performClick();
        i = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityInputQrcode n = Robolectric.buildActivity(ActivityInputQrcode.class, i).setup().get();
        View flash = n.findViewById(R.id.flash_light_btn);
        flash.performClick();
        // The flash button toggles its selected state on each click.
        assertTrue(flash.isSelected());
        flash.performClick();
        assertFalse(flash.isSelected());
        n.input_qrcode_edit_text.setText("100000003");
        n.bike_unlock.performClick();
        assertTrue(n.isFinishing());
        assertEquals("100000003", shadowOf(n).getResultIntent().getStringExtra("deviceid"));
    }

    /** Camera.open as it answers while another app holds the camera. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraHeldElsewhereLeavesTheNumberToType() {
        // Built without an Intent; setup must get through a failing Camera.open.
        ActivityController<ActivityQRCodeScanner> a = Robolectric.buildActivity(ActivityQRCodeScanner.class).setup();
        a.get().findViewById(R.id.input_qrcode_btn).performClick();
        Intent i = shadowOf(a.get()).getNextStartedActivityForResult().intent;
        ActivityInputQrcode n = Robolectric.buildActivity(ActivityInputQrcode.class, i).setup().get();
        // Flash with no open camera must not throw; the typed number is still returned.
        n.findViewById(R.id.flash_light_btn).performClick();
        n.input_qrcode_edit_text.setText("100000003");
        n.bike_unlock.performClick();
        assertEquals("100000003", shadowOf(n).getResultIntent().getStringExtra("deviceid"));
        // A pause and resume with no camera must not throw either.
        a.pause().resume();
    }

    @Test
    public void noAnswerInSixtySecondsToastsAndCloses() {
        TestSupport.registeredUser(PHONE, 5);
        // The Intent is built by hand, so the typed screen starts in unlock mode without the scan
        // button.
        Intent i = new Intent(main, ActivityInputQrcode.class).putExtra("only_scan", false);
        ActivityInputQrcode n = Robolectric.buildActivity(ActivityInputQrcode.class, i).setup().get();
        n.input_qrcode_edit_text.setText("100000004");
        n.bike_unlock.performClick(); // no push service runs here: the lock's answer never comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(n.isFinishing());
        // Not finished at 59 s, finished at 61 s of looper time: the test pins the timeout between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(n.isFinishing());
        assertEquals(n.getString(R.string.request_time_out), ShadowToast.getTextOfLatestToast());
    }
}
