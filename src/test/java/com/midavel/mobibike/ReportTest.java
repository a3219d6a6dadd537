/*
 * Runs the map home's menu and the three report screens under Robolectric against the stub server,
 * which setUp resets before each test. report() builds a screen, plays the QR scanner's part to
 * fill in a bike id, then fills the remark past its limit. photo() picks an image through
 * TestSupport.pickImage. submit() presses submit and expects the screen to finish. The damage and
 * violation tests run all three steps in that order; the unlock-failure test leaves out the photo.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The map menu and the three report screens. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Each test starts with a reset server, a cleared ClientApi singleton and no running
     * MqttService, so users and orders from one test can't leak into the next.
     */
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Reads the explicit component's class name; an intent with no component would throw a
     * NullPointerException here.
     */
    static String started(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void mapMenuOpensTheFourScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and screens are parallel arrays: clicking the i-th menu item must start the i-th
        // screen.
        int[] items = {R.id.unlock_failed, R.id.find_bike_broken, R.id.report_issue_item, R.id.customer_service};
        Class<?>[] screens = {ActivityReportUnlockFail.class, ActivityReportBikeDamage.class,
                ActivityReportViolation.class, ActivityNormalLastRideDesc.class};
        for (int i = 0; i < 4; i++) {
            // The menu is reopened on every pass because clicking an item dismisses it, as the
            // next assertions check.
            main.findViewById(R.id.tiny_fabright).performClick();
            assertTrue(main.mMenu.isShowing());
            main.mMenu.getContentView().findViewById(items[i]).performClick();
            assertFalse(main.mMenu.isShowing());
            // getNextStartedActivity removes the recorded intent, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), started(shadowOf(main).getNextStartedActivity()));
        }
    }

    /** Scans a bike id (only-scan), types 141 characters at the cursor and submits. */
    static Activity report(Class<? extends Activity> screen) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        TextView left = a.findViewById(R.id.num_remark);
        EditText remark = a.findViewById(R.id.remark);
        // Submit stays disabled until a bike id has been scanned.
        assertFalse(a.findViewById(R.id.submit).isEnabled());
        a.findViewById(R.id.scanner_bike_id).performClick();
        // The scanner is only recorded as started for result, so the test builds it from that same
        // intent.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityQRCodeScanner.class.getName(), started(scan));
        ActivityQRCodeScanner scanner = Robolectric.buildActivity(ActivityQRCodeScanner.class, scan).setup().get();
        // The decode callback gets a ready QR result instead of a camera frame; the second
        // argument is null.
        scanner.handleDecode(new Result("100000001", null, null, BarcodeFormat.QR_CODE), null);
        // Delivers the scanner's result code and intent back to the report screen, as if the
        // scanner had returned.
        shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("100000001", ((TextView) a.findViewById(R.id.qrcode_scanner)).getText().toString());
        assertTrue(a.findViewById(R.id.submit).isEnabled());

        // Before any typing, the counter shows remark_num_140 formatted with 140.
        assertEquals(a.getString(R.string.remark_num_140, 140), left.getText().toString());
        // Inserts 141 characters at the cursor, the way typing would. The 141st is a "b", so the
        // next check shows it was dropped and the remark is capped at 140 characters, with the
        // counter at 0.
        for (int i = 0; i < 141; i++) {
            remark.getText().insert(remark.getSelectionStart(), i < 140 ? "a" : "b");
        }
        assertEquals("a".repeat(140), remark.getText().toString());
        assertEquals(a.getString(R.string.remark_num_140, 0), left.getText().toString());
        return a;
    }

    static void submit(Activity a) {
        a.findViewById(R.id.submit).performClick();
        assertTrue(a.isFinishing());
    }

    /** Picks a PNG through ActImagePicker and the system picker; the scaled copy shows. */
    static void photo(Activity a) throws Exception {
        ImageView img = a.findViewById(R.id.select_img);
        img.performClick();
        // The picker's result intent carries the path of the scaled copy under "single_path".
        Intent picked = shadowOf(TestSupport.pickImage(a, true)).getResultIntent();
        // The picked image loads asynchronously, so await idles the main looper until the view has
        // a drawable.
        TestSupport.await("photo shown", () -> img.getDrawable() != null);
        // The screen stores the picked path as the ImageView's tag.
        assertEquals(picked.getStringExtra("single_path"), img.getTag());
    }

    @Test
    public void unlockFailureReport() {
        submit(report(ActivityReportUnlockFail.class));
    }

    @Test
    public void bikeDamageReportWithPhoto() throws Exception {
        Activity a = report(ActivityReportBikeDamage.class);
        photo(a);
        submit(a);
    }

    @Test
    public void violationReportIsWiredTheSame() throws Exception {
        Activity a = report(ActivityReportViolation.class);
        photo(a);
        submit(a);
    }
}
