/*
 * Each list screen is checked twice. The first pass runs with no saved Setting, where every row
 * must start nothing. The second runs after savedSetting has stored the server's Setting, where
 * row i must open its matching Setting URL. savedSetting logs in, fetches the user, saves the
 * setting from the answer and resets ClientApi before loading it back. The customer service test
 * checks only the row count and the first row's title.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user manual, the settings and the customer service lists. */
@RunWith(RobolectricTestRunner.class)
public class ManualAndSettingsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Saves the Setting the server returns on a user refresh. */
    static Setting savedSetting() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000020");
        TestSupport.Answer user = new TestSupport.Answer();
        ClientApi.getInstance(app).getUserAsync(user);
        Setting.save(app, user.await().extras.setting);
        TestSupport.resetClientApi();
        return Setting.load(app);
    }

    /** Taps each row of the screen; a row with a page must open it on the page screen, else nothing. */
    static void rowsOpen(Class<? extends Activity> screen, String... pages) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ListView list = a.findViewById(R.id.settings_listview);
        // The number of pages passed must equal the list's row count.
        assertEquals(pages.length, list.getCount());
        for (int i = 0; i < pages.length; i++) {
            list.performItemClick(null, i, i);
            Intent page = shadowOf(a).getNextStartedActivity();
            if (pages[i] == null) {
                assertNull(page);
                continue;
            }
            // A page is checked three ways: the intent carries ClientApi.ACTION with the URL as
            // its data, the package manager resolves it to ActivityWebPage, and that activity,
            // started with it, loads exactly that URL into its WebView.
            assertEquals(ClientApi.ACTION, page.getAction());
            assertEquals(pages[i], page.getDataString());
            assertEquals(ActivityWebPage.class.getName(),
                    a.getPackageManager().resolveActivity(page, 0).activityInfo.name);
            ActivityWebPage web = Robolectric.buildActivity(ActivityWebPage.class, page).setup().get();
            assertEquals(pages[i], shadowOf(web.web_page_webview).getLastLoadedUrl());
        }
    }

    @Test
    public void manualRowsOpenTheSettingPages() {
        // new String[7] holds seven nulls, so before any Setting is saved no row may start an
        // activity.
        rowsOpen(ActivityUserManual.class, new String[7]);
        Setting s = savedSetting();
        rowsOpen(ActivityUserManual.class, s.issue_unlock_fail, s.bike_failure, s.deposit_instruction,
                s.payment_instruction, s.issue_report_illegal_parking, s.find_bike_failed, s.question_all);
    }

    @Test
    public void settingsRowsOpenTheOtherPages() {
        rowsOpen(ActivitySettings.class, new String[5]);
        Setting s = savedSetting();
        rowsOpen(ActivitySettings.class, s.about_us, s.user_guide, s.term_of_service, s.term_of_payment, s.update);
    }

    @Test
    public void customerServiceShowsTheQuestions() {
        Activity a = Robolectric.buildActivity(ActivityNormalLastRideDesc.class).setup().get();
        // Idling runs the work the screen posted, which fills the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.question_list_view);
        assertEquals(9, list.getCount());
        TextView first = list.getChildAt(0).findViewById(R.id.setting_item_title);
        assertEquals(a.getString(R.string.history), first.getText().toString());
    }
}
