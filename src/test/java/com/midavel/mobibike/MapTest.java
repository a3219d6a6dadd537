/*
 * Each test starts the stub server and a MainActivity, then reads the controller's private marker
 * fields by reflection. The locate test taps the locate button, sees the refresh button shown,
 * injects a GPS fix and waits for nearby markers. The search test runs ActivitySearch with a
 * primed shadow Geocoder, taps its single result and hands that activity's result back to
 * MainActivity.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Locate with nearby bikes, and place search, on the map home. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Marker centre() {
        return ReflectionHelpers.getField(main.mMobikeController, "centerMarker");
    }

    @Test
    public void locateShowsFixAndNearbyBikes() {
        View refresh = main.findViewById(R.id.refresh_nearby_bike_button);
        main.findViewById(R.id.tiny_fableft).performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        List<Marker> bikes = ReflectionHelpers.getField(main.mMobikeController, "nearbyMarker");
        // The nearby markers arrive asynchronously, so the test polls the list through
        // TestSupport.await rather than checking it at once.
        TestSupport.await("nearby bikes", () -> !bikes.isEmpty());

        // The refresh button is hidden again once the nearby bikes have arrived.
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        assertEquals(new LatLng(39.9042, 116.4074), centre().getPosition());
        assertEquals(5, bikes.size());
        // The first bike sits 0.001 degree of latitude north of the fix with the same longitude:
        // 39.9042 + 0.001 = 39.9052.
        assertEquals(new LatLng(39.9052, 116.4074), bikes.get(0).getPosition());
        TextView hint = main.getInfoWindow(centre()).findViewById(R.id.info_window);
        assertEquals("5 bikes nearby", hint.getText().toString());
    }

    @Test
    public void searchResultCentresTheMap() {
        main.findViewById(R.id.title_more).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
        ActivitySearch s = Robolectric.buildActivity(ActivitySearch.class, search).setup().get();
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Tiananmen");
        place.setLatitude(39.9087);
        place.setLongitude(116.3975);
        // The shadow Geocoder is primed with this one address, which the search then shows as its
        // only result.
        shadowOf(s.mGeocoder).setFromLocation(Collections.singletonList(place));
        s.search_edit.setText("Tiananmen");
        s.findViewById(R.id.search_btn).performClick();
        ListView list = s.findViewById(R.id.search_result_list);
        TestSupport.await("results", () -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);

        // Robolectric does not pass the search activity's result back by itself, so receiveResult
        // delivers its result code and intent to MainActivity for the original request.
        shadowOf(main).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals(new LatLng(39.9087, 116.3975), centre().getPosition());
    }
}
