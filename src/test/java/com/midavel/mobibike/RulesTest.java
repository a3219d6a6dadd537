/*
 * Checks the rules beneath the screens, mostly on objects built directly and, where a screen is
 * needed, on one activity driven alone. It covers the utilities' output and stored state, and the
 * refund dialog's click routing. It also covers the time stamps, validity and cost of lock
 * sessions and orders, and which registration step opens for each stored state. The rest covers
 * the pay button, how setting rows reuse views, and how the map home switches riding mode when
 * session pushes are broadcast. Each test starts from a reset stub server.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.Order;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.helper.SettingItem;
import com.midavel.mobibike.helper.SettingListAdapter;
import com.midavel.mobibike.utils.BitHelper;
import com.midavel.mobibike.utils.CommUtils;
import com.midavel.mobibike.utils.DialogRefund;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** BitHelper, CommUtils and DialogRefund, and the rules under the screens: sessions, orders, registration, pay, lists, riding. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric gives each test a fresh application, so values stored through this context start
     * out unset.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void bitHelperMainPrints() {
        // System.out is swapped for an auto-flushing buffer, and the finally block restores it
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            BitHelper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Splitting on \R accepts any line-break style; the output must be exactly these three
        // lines, in this order.
        assertEquals(Arrays.asList("false", "31", "15"), Arrays.asList(buf.toString().split("\\R")));
    }

    @Test
    public void registerStateIsStored() {
        // When no state has been stored, getRegisterState returns REGISTER_STATE_0.
        assertEquals(CommUtils.REGISTER_STATE_0, CommUtils.getRegisterState(app));
        CommUtils.setRegisterState(app, CommUtils.REGISTER_STATE_3);
        assertEquals(CommUtils.REGISTER_STATE_3, CommUtils.getRegisterState(app));
    }

    @Test
    public void refundDialogButtonsReachTheListener() {
        List<Integer> clicked = new ArrayList<>();
        // The listener records view ids in click order, so the check covers both which buttons
        // were clicked and in what order.
        DialogRefund d = new DialogRefund(app, android.R.style.Theme_Material_Light_Dialog, v -> clicked.add(v.getId()));
        d.show();
        d.findViewById(R.id.cancel).performClick();
        d.findViewById(R.id.refund).performClick();
        assertEquals(Arrays.asList(R.id.cancel, R.id.refund), clicked);
        DialogRefund plain = new DialogRefund(app); // no listener: a click does nothing
        plain.show();
        plain.findViewById(R.id.refund).performClick();
        // The dialog still showing proves that the click neither dismissed it nor threw.
        assertTrue(plain.isShowing());
    }

    @Test
    public void lockSessionStampsValidityAndCost() {
        // A new session with no status set is not valid.
        LockOpSession s = new LockOpSession("13800000033", "100000001", 1, 1);
        assertFalse(s.isValid());
        // Setting the unlocking status stamps time_to_unlock with the current time.
        s.setStatus(LockOpSession.STATUS_UNLOCKING);
        assertTrue(s.getTime_to_unlock() > 0);
        // Back-dating the stamp tests a 60 s window: a stamp 59,000 ms old is still valid, and one
        // 61,000 ms old is not.
        s.setTime_to_unlock(new Date().getTime() - 59000);
        assertTrue(s.isValid());
        s.setTime_to_unlock(new Date().getTime() - 61000);
        s.setStatus(LockOpSession.STATUS_UNLOCKING); // the same status keeps the first stamp
        assertFalse(s.isValid());
        // Switching to unlocked stamps time_unlocked, and the session becomes valid despite the
        // old unlocking stamp.
        s.setStatus(LockOpSession.STATUS_UNLOCKED);
        assertTrue(s.isValid() && s.getTime_unlocked() > 0);
        s.setStatus(LockOpSession.STATUS_LOCKED);
        assertFalse(s.isValid());
        // Cost runs from time_unlocked to time_locked: 59 minutes cost 2.0 and 60 minutes cost
        // 4.0.
        s.setTime_unlocked(0);
        s.setTime_locked(59 * 60000);
        assertEquals(2.0, s.getCost(), 0);
        s.setTime_locked(60 * 60000);
        assertEquals(4.0, s.getCost(), 0);
    }

    @Test
    public void orderStampsEachState() {
        // The constructor stamps only the creation time.
        Order o = new Order();
        assertTrue(o.getTime_to_create() > 0 && o.getTime_to_be_paid() == 0);
        // Each state change stamps its own time only; the stamp for the next state stays 0 until
        // that state is set.
        o.setState(Order.STATE_PAIED);
        assertTrue(o.getTime_to_be_paid() > 0 && o.getTime_to_refund() == 0);
        o.setState(Order.STATE_TO_REFUND);
        assertTrue(o.getTime_to_refund() > 0 && o.getTime_to_be_refunded() == 0);
        o.setState(Order.STATE_REFUNDED);
        assertTrue(o.getTime_to_be_refunded() > 0);
        assertEquals(Order.STATE_REFUNDED, o.getState());
    }

    @Test
    public void registrationOpensTheFirstMissingStep() {
        // states and steps are parallel tables; each state is saved on the local user, and
        // gotoRegistration must start the matching screen. A null step means none: it returns true
        // and starts nothing.
        int[] states = {0, 14, 9, 3, 7, 15};
        Class<?>[] steps = {ActivityLoginByPhone.class, ActivityLoginByPhone.class, ActivityRegisterRechargeDeposit.class,
                ActivityIdcardVerify.class, ActivityRegisterComplete.class, null};
        // ActivityRefundResult only serves as the activity that gotoRegistration starts the step
        // from.
        Activity a = Robolectric.buildActivity(ActivityRefundResult.class).setup().get();
        User user = new User();
        user.setPhone_number("13800000034");
        for (int i = 0; i < states.length; i++) {
            user.setRegistration_state(states[i]);
            ClientApi.getInstance(a).saveLocalUser(user);
            assertEquals(steps[i] == null, MainActivity.gotoRegistration(a));
            // Taking the recorded intent on each pass keeps the passes independent; it is null
            // when nothing was started.
            Intent step = shadowOf(a).getNextStartedActivity();
            assertEquals(steps[i] == null ? null : steps[i].getName(), step == null ? null : step.getComponent().getClassName());
        }
    }

    @Test
    public void payButtonFollowsTheAmountChoice() {
        ActivityPay pay = Robolectric.buildActivity(ActivityPay.class).setup().get();
        Button button = pay.findViewById(R.id.pay_btn);
        EditText typed = pay.findViewById(R.id.recharge_input_other_amount);
        GridView presets = pay.findViewById(R.id.recharge_grid_list);
        // The typed-amount field is clicked first to choose it. After that, the button follows its
        // text: 30 enables it and empty text disables it.
        typed.performClick();
        typed.setText("30");
        assertTrue(button.isEnabled());
        typed.setText("");
        assertFalse(button.isEnabled());
        typed.setText("30");
        presets.performItemClick(null, 2, 2); // a preset clears the typed amount
        assertEquals("", typed.getText().toString());
        // The button stays enabled because a preset is now the chosen amount.
        assertTrue(button.isEnabled());
    }

    /**
     * Checks a row's title text and the visibility of its content, separator and indicator against
     * the expected View constants.
     */
    static void rowShows(View row, String title, int content, int separator, int indicator) {
        assertEquals(title, ((TextView) row.findViewById(R.id.setting_item_title)).getText().toString());
        assertEquals(content, row.findViewById(R.id.list_item_content).getVisibility());
        assertEquals(separator, row.findViewById(R.id.list_item_separator).getVisibility());
        assertEquals(indicator, row.findViewById(R.id.setting_item_indicator).getVisibility());
    }

    @Test
    public void settingRowsShowSeparatorsAndIndicators() {
        SettingListAdapter adapter = new SettingListAdapter(app,
                Arrays.asList(new SettingItem("Plain", "", false), new SettingItem(), new SettingItem("More")));
        // A null convertView makes the adapter inflate a new row; the later calls pass that row
        // back to check it is reused.
        View row = adapter.getView(0, null, null);
        rowShows(row, "Plain", View.VISIBLE, View.GONE, View.INVISIBLE);
        assertEquals(row, adapter.getView(1, row, null)); // recycled rows are reset
        rowShows(row, "", View.GONE, View.VISIBLE, View.INVISIBLE);
        adapter.getView(2, row, null);
        rowShows(row, "More", View.VISIBLE, View.GONE, View.VISIBLE);
    }

    @Test
    public void pushedSessionSwitchesRidingMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.ride_info_bar);
        View fab = main.findViewById(R.id.fake_fab);
        LockOpSession s = new LockOpSession("13800000036", "100000001", 1, 1);
        // statuses and riding are parallel arrays. Riding turns on at the first 2, stays on
        // through the 1 and 3 that follow, and goes off at 4; the last 3 does not turn it back on.
        int[] statuses = {0, 1, 3, 2, 1, 3, 4, 3};
        boolean[] riding = {false, false, false, true, true, true, false, false};
        for (int i = 0; i < statuses.length; i++) {
            s.setStatus(statuses[i]);
            // Recorded starts are cleared on each pass so that only this pass's broadcast can
            // produce one.
            shadowOf(main).clearNextStartedActivities();
            // The session goes out as Gson JSON in the "data" extra of a broadcast with action
            // mqttService.action.topic.
            app.sendBroadcast(new Intent("mqttService.action.topic").putExtra("data", new Gson().toJson(s)));
            // Idling the main looper delivers the broadcast to the home's receiver.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(riding[i] ? View.VISIBLE : View.GONE, bar.getVisibility());
            // The riding bar and fake_fab are always shown one at a time.
            assertEquals(riding[i] ? View.GONE : View.VISIBLE, fab.getVisibility());
            Intent next = shadowOf(main).getNextStartedActivity();
            // Only status 4 opens the ride result; every other status starts nothing.
            if (statuses[i] == 4) {
                assertEquals(ActivityRideResult.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
        }
        // After the loop, the home still shows the bike id taken from the pushed sessions.
        assertEquals("100000001", ((TextView) main.findViewById(R.id.riding_bikeid_text)).getText().toString());
    }
}
