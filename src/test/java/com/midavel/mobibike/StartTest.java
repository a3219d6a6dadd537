/*
 * Starts the app the way the system would, from the package's launch intent, against the stub
 * server. With GPS off, the map home shows a GPS dialog and starts the splash for result; the
 * splash finishes with RESULT_OK after about two seconds of looper time. At start the app saves a
 * Setting and keeps a cached user the server still accepts. It deletes a cached user whose
 * password the server refuses. When the server can't be reached, it shows a network toast and
 * keeps the user.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Setting;
import com.midavel.mobibike.core.db.User;
import com.midavel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher opens the map home with the splash over it and refreshes the cached user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Finds the launcher activity through the package manager instead of naming MainActivity, so
     * the test follows the manifest. It then builds that activity with the launch intent.
     */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherShowsSplashAndAsksForGps() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before launch so the home has to show the GPS dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps.isShowing());
        assertEquals(main.getString(R.string.gps_dialog_message), shadowOf(gps).getMessage().toString());

        // The home starts the splash for result; the test builds the splash from that recorded
        // intent.
        Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySplash.class.getName(), splashIntent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, splashIntent).setup().get();
        // The splash is still open after 1900 ms of looper time and finishing after 2100 ms, so it
        // closes within that 200 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(!splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void startRefreshesTheCachedUserAndDeletesARefusedOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        User user = TestSupport.login("13800000001");
        // Logging in saves the user but no Setting; the launch is what creates one.
        assertNull(Setting.load(app));

        launch();
        // The Setting is saved asynchronously after startup, so await idles the main looper until
        // it is there.
        TestSupport.await("setting saved", () -> Setting.load(app) != null);
        assertEquals(user.getPhone_number(), ClientApi.getInstance(app).getLocalPhoneNumber());

        // the server no longer knows this password: the cached user goes
        user.setPassword("0000");
        // The user is saved with a password the server refuses, and ClientApi is cleared so the
        // next launch reads the changed user.
        ClientApi.getInstance(app).saveLocalUser(user);
        TestSupport.resetClientApi();
        launch();
        TestSupport.await("user deleted", () -> ClientApi.getInstance(app).getLocalUser() == null);
        // Deleting the refused user leaves the saved Setting in place.
        assertNotNull(Setting.load(app));
    }

    @Test
    public void startToastsWhenTheServerIsUnreachable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000002");
        // ClientApi is cleared so the launch builds a new one from the saved user.
        TestSupport.resetClientApi();
        // startShared returns the shared server, which is then stopped so the launch can't reach
        // it.
        StubServer.startShared().stop();
        try {
            launch();
            TestSupport.await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
            // A network failure keeps the cached user rather than deleting it.
            assertNotNull(ClientApi.getInstance(app).getLocalUser());
        } finally {
            // Restarts and resets the shared server even if an assertion failed, so later tests
            // still have one.
            TestSupport.server();
        }
    }
}
