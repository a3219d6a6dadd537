/*
 * Runs one ride per test on the map home. setUp registers a user with a balance of 1 and
 * subscribes the MqttService before the unlock. It then unlocks bike 100000001 on the number
 * screen, runs the services the app asked for, and waits for the riding bar to appear. The tests
 * then check the ride's cost, distance and calories from looper time and simulated GPS fixes. They
 * also check that destroying the home stops the riding ticks, and that a lock reported by the
 * server ends the ride and opens the result screen.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Order;
import com.midavel.mobibike.core.db.RidingRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;

/**
 * Riding and its end: one ride unlocked on the number screen and pushed over MQTT through the
 * service it started, on the map home; then the lock closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * The stub server is reset in every setUp, so this number is registered again for each test.
     */
    static final String PHONE = "13800000010";
    /**
     * The controller is kept so a test can drive the home's lifecycle, not just read the activity.
     */
    ActivityController<MainActivity> home;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // A balance of 1 sets the numbers in the lock test: a 2.00 ride leaves 1 − 2 = −1, a
        // negative balance, and a top-up of 5 then gives 4.00.
        TestSupport.registeredUser(PHONE, 1);
        // Subscribing first means the push sent when the lock opens is not missed by a service
        // that is still connecting.
        TestSupport.subscribe(PHONE);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // With only_scan false, the number screen's unlock button is used instead of just
        // returning a scanned id.
        Intent unlock = new Intent(main, ActivityInputQrcode.class).putExtra("only_scan", false);
        ActivityInputQrcode n = Robolectric.buildActivity(ActivityInputQrcode.class, unlock).setup().get();
        n.input_qrcode_edit_text.setText("100000001");
        n.bike_unlock.performClick();
        // The unlock asks for an MqttService start, which Robolectric only records; this delivers
        // it to the service already created by subscribe.
        TestSupport.runStartedServices();
        TestSupport.await("riding", () -> main.ride_info_bar.getVisibility() == View.VISIBLE);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /**
     * Simulates one GPS fix, then waits until the map's centre marker sits on it and the riding
     * record holds no pending tracks. Once both hold, the point has been handled and sent.
     */
    private void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Both fields are private to the controller and are read by reflection, so renaming them
        // breaks this helper.
        Marker centre = ReflectionHelpers.getField(main.mMobikeController, "centerMarker");
        RidingRecord record = ReflectionHelpers.getField(main.mMobikeController, "mRidingRecord");
        TestSupport.await("track uploaded", () -> new LatLng(lat, lng).equals(centre.getPosition())
                && record.getTracks().isEmpty());
    }

    @Test
    public void ridingShowsProgressDistanceAndCalories() {
        assertEquals("100000001", text(main.riding_bikeid_text));
        assertEquals("0.00", text(main.ride_cost_text));
        // Moving the main looper clock on by 60 s runs the riding ticks scheduled in that time;
        // the cost reaches 2.00 while the minutes still read 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.await("progress", () -> text(main.ride_cost_text).equals("2.00"));
        assertEquals("0", text(main.ride_duration_minutes_text));

        // The two fixes share a longitude and differ by 0.009° of latitude. At about 111 km per
        // degree that is 0.009 × 111,000 ≈ 1000 m, which the screen shows as 1000, with 27
        // calories.
        fix(39.9042, 116.4074);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix(39.9132, 116.4074);
        assertEquals("1000", text(main.ride_distance_text));
        assertEquals("27", text(main.ride_consumption_text));
    }

    @Test
    public void closingTheMapStopsTheRidingTicks() {
        // The tick runnable is taken before the home is destroyed so its counter can still be read
        // afterwards.
        Object ticks = ReflectionHelpers.getField(main.mMobikeController, "mRidingRunable");
        home.pause().stop().destroy();
        int tick = ReflectionHelpers.getField(ticks, "tick");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // An unchanged tick after 20 s of looper time shows that no tick callback was left posted
        // after destroy.
        assertEquals(tick, (int) ReflectionHelpers.getField(ticks, "tick"));
    }

    @Test
    public void lockClosesTheRideAndShowsTheResult() throws Exception {
        // A request to the stub server's lock endpoint for this device ends the ride on the server
        // side; the test then waits for the app to drop the riding bar.
        new URL("http://" + ClientApi.REAL_IP + ":8080/stub/lock?deviceid=100000001").openStream().close();
        TestSupport.await("locked", () -> main.ride_info_bar.getVisibility() == View.GONE);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRideResult.class.getName(), result.getComponent().getClassName());
        // The result screen is only recorded as started, so it is built from the recorded intent.
        ActivityRideResult r = Robolectric.buildActivity(ActivityRideResult.class, result).setup().get();
        TextView balance = r.findViewById(R.id.ride_balance);
        String negative = r.getString(R.string.result_balance_negative);
        // With a balance of 1 and a 2.00 ride, the balance line shows the negative-balance text.
        TestSupport.await("result", () -> text(balance).equals(negative));
        assertEquals("2.00 yuan", text(r.findViewById(R.id.ride_consumption)));
        assertEquals("0 min", text(r.findViewById(R.id.ride_time)));

        // Tops the balance up by 5 while the result screen is open.
        TestSupport.payOrder(ClientApi.getInstance(r), Order.TYPE_CHARGE_BALANCE, 5);
        // A new result screen is built from the same intent so it loads the balance again: −1 + 5
        // = 4.00.
        r = Robolectric.buildActivity(ActivityRideResult.class, result).setup().get();
        TextView topped = r.findViewById(R.id.ride_balance);
        TestSupport.await("balance", () -> text(topped).equals("Balance: 4.00 yuan"));
    }
}
