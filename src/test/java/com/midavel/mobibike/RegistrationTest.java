/*
 * Each test builds the state the earlier registration steps leave through done, calling ClientApi
 * directly rather than the earlier screens. The register state read by flags grows 1, 3, 7, 15 as
 * login, deposit, id card and completion finish. finishesInto waits for the screen to finish and
 * checks which activity it started next.
 */
package com.midavel.mobibike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Order;
import com.midavel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The registration walk, one step a test, each from the state the step before leaves. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    static final String PHONE = "13800000004";
    final Context app = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Steps done before the screen: 1 login, 2 deposit, 3 id card. */
    private void done(int steps) {
        TestSupport.login(PHONE);
        if (steps > 1) {
            // Pays a bond order directly, doing the deposit step's work.
            TestSupport.payOrder(ClientApi.getInstance(app), Order.TYPE_CHARGE_BOND, 0);
        }
        if (steps > 2) {
            TestSupport.Answer id = new TestSupport.Answer();
            ClientApi.getInstance(app).certificateAsync("Li Lei", "110101199001011234", id);
            // Saves the certified user from the answer as the local user.
            ClientApi.getInstance(app).saveLocalUser(id.await().extras.user);
        }
        TestSupport.resetClientApi();
    }

    private <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private int flags() {
        return ClientApi.getInstance(app).getRegisterState();
    }

    private void finishesInto(Activity a, Class<?> next) {
        TestSupport.await("step done", a::isFinishing);
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private TextView text(Activity a, int id, String s) {
        TextView v = a.findViewById(id);
        v.setText(s);
        return v;
    }

    @Test
    public void loginByPhone() {
        ActivityLoginByPhone a = open(ActivityLoginByPhone.class);
        TextView get = a.findViewById(R.id.verify_code_button);
        // Ten digits leave the code button disabled; appending the eleventh enables it.
        text(a, R.id.phone, "1380000000");
        assertFalse(get.isEnabled());
        ((TextView) a.findViewById(R.id.phone)).append("4");
        get.performClick();
        // smsCodes is the stub server's private map of codes sent per phone. It is read under the
        // server's lock until the code the screen holds matches the one the server issued.
        Map<?, ?> codes = ReflectionHelpers.getField(server, "smsCodes");
        TestSupport.await("code at the server", () -> {
            synchronized (server) {
                return a.mSmstext.equals(codes.get(PHONE));
            }
        });
        TextView signIn = a.findViewById(R.id.sign_in_button);
        // A wrong code must be refused with a toast and must leave no local user.
        text(a, R.id.verify_code, "0");
        signIn.performClick();
        assertEquals(a.getString(R.string.error_invalid_verify_code), ShadowToast.getTextOfLatestToast());
        assertNull(ClientApi.getInstance(app).getLocalUser());

        text(a, R.id.verify_code, a.mSmstext);
        signIn.performClick();
        finishesInto(a, ActivityRegisterRechargeDeposit.class);
        assertEquals(PHONE, ClientApi.getInstance(app).getLocalPhoneNumber());
        assertEquals(1, flags());
    }

    @Test
    public void depositStep() {
        done(1);
        ActivityRegisterRechargeDeposit a = open(ActivityRegisterRechargeDeposit.class);
        a.findViewById(R.id.pay_btn).performClick();
        // Without a paid PayTask the screen finishes into itself with the state still 1. After
        // setPaidForTest(true), payment succeeds and moves on to the id card screen with state 3
        // and a bond above 0.
        finishesInto(a, ActivityRegisterRechargeDeposit.class);
        assertEquals(1, flags());

        a = open(ActivityRegisterRechargeDeposit.class);
        PayTask.setPaidForTest(true);
        a.findViewById(R.id.pay_btn).performClick();
        finishesInto(a, ActivityIdcardVerify.class);
        assertEquals(3, flags());
        assertTrue(ClientApi.getInstance(app).getLocalUser().getBond() > 0);
    }

    @Test
    public void idCardStep() {
        done(2);
        ActivityIdcardVerify a = open(ActivityIdcardVerify.class);
        text(a, R.id.idcard_name, "Li Lei");
        TextView verify = a.findViewById(R.id.idcard_verify_button);
        // The verify button stays disabled until both the name and the number are filled in.
        assertFalse(verify.isEnabled());
        text(a, R.id.idcard_number, "110101199001011234");
        verify.performClick();
        finishesInto(a, ActivityRegisterComplete.class);
        assertEquals(7, flags());
    }

    @Test
    public void completeStep() {
        done(3);
        ActivityRegisterComplete a = open(ActivityRegisterComplete.class);
        text(a, R.id.invitation_code, "MB9999");
        a.findViewById(R.id.register_complete_button).performClick();
        // An invitation code the server refuses shows a toast and keeps the screen open with the
        // state still 7.
        TestSupport.await("refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(a.isFinishing());
        assertEquals(7, flags());

        text(a, R.id.invitation_code, "");
        // Skipping with an empty code completes registration and sets state 15.
        a.findViewById(R.id.register_skip_invitation_code).performClick();
        TestSupport.await("registered", a::isFinishing);
        assertEquals(15, flags());
        // Once registration is complete, gotoRegistration returns true but starts no activity.
        assertTrue(MainActivity.gotoRegistration(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
