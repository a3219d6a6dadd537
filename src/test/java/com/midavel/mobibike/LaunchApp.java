/*
 * Launches whichever activity the package's launcher intent names, then prints its title text, any
 * showing alert dialog and the activity it started for result on top of itself. The map renderer
 * does not run under Robolectric, so the test calls the controller's onMapLoaded directly and
 * feeds one GPS fix through the shadow LocationManager. It then pumps the main looper until the
 * centre marker gets a snippet or ten seconds pass, and prints the info window text for that
 * marker.
 */
package com.midavel.mobibike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.midavel.mobibike.utils.MobikeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric through its MAIN/LAUNCHER intent, against a running stub server,
 * and prints what the screen shows. Not part of the default test set: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("screen: " + main.getClass().getSimpleName() + ", title \""
                + ((TextView) main.findViewById(R.id.title_text)).getText() + "\"");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        System.out.println("over it: " + shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getShortClassName());

        // The map's renderer does not run here: play its part, then give one location fix.
        MobikeController controller = ReflectionHelpers.getField(main, "mMobikeController");
        controller.onMapLoaded();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Marker centre = ReflectionHelpers.getField(controller, "centerMarker");
        long end = System.currentTimeMillis() + 10000;
        while (centre.getSnippet() == null && System.currentTimeMillis() < end) {
            // Idling runs the main-thread work posted so far, and the short sleep gives background
            // threads time to post their answers before the next idle.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The hint text is read from the info window view that MainActivity supplies for the
        // centre marker.
        TextView hint = ((MainActivity) main).getInfoWindow(centre).findViewById(R.id.info_window);
        System.out.println("map at " + centre.getPosition() + ": " + hint.getText());
    }
}
