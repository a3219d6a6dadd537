/*
 * Robolectric tests of the wallet, pay, refund account and refund result screens, using
 * UserScreensTest's helpers. refunding() reads the refunding-bond bit of the locally saved user's
 * registration state. open() checks which screen the previous one launched and builds it from that
 * same Intent, so its extras arrive. The wallet test takes one rider from no deposit, through a
 * paid deposit and a balance, to a refund asked for and then cancelled. The pay test turns on
 * PayTask's paid switch, so orders are credited.
 */
package com.midavel.mobibike;

import static com.midavel.mobibike.UserScreensTest.me;
import static com.midavel.mobibike.UserScreensTest.next;
import static com.midavel.mobibike.UserScreensTest.start;
import static com.midavel.mobibike.UserScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.BitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet, pay screen, refund account screen, refund result screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletAndPayTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    static boolean refunding() {
        // The state is a bit set; only the refunding-bond flag is tested here.
        return BitHelper.isSet(me().getRegistration_state(), User.REGISTRATION_STATE_REFUNDING_BOND);
    }

    /** Starts the screen the activity asked for with the intent it fired. */
    static <T extends Activity> T open(Activity from, Class<T> c) {
        // Takes the Intent off the queue, so the next open() or next() sees a later launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void walletButtonFollowsDepositAndRefund() {
        ActivityWallet none = start(ActivityWallet.class);
        // Without a saved user, the click must start nothing.
        none.findViewById(R.id.wallet_refund).performClick(); // no cached user: nothing to do
        assertNull(shadowOf(none).getNextStartedActivity());
        TestSupport.login("13800000015");
        ActivityWallet w = start(ActivityWallet.class);
        String deposit = w.getString(R.string.recharge_deposit), refund = w.getString(R.string.wallet_refund);
        // With no deposit, the button reads as pay deposit and opens the pay screen in deposit
        // mode.
        assertEquals(deposit, text(w, R.id.wallet_refund));
        w.findViewById(R.id.wallet_refund).performClick();
        // The default of false makes the assertion fail when the extra is absent.
        assertTrue(shadowOf(w).getNextStartedActivity().getBooleanExtra(ActivityPay.EXTRA_IS_PAY_BOND, false));
        w.findViewById(R.id.wallet_submit).performClick();
        assertEquals(ActivityPay.class.getName(), next(w));

        TestSupport.registeredUser("13800000015", 5);
        // The open wallet is expected to follow the saved user: the button turns to refund, the
        // balance shows 5.00 and the deposit 299.00.
        TestSupport.await("deposit paid", () -> text(w, R.id.wallet_refund).equals(refund));
        assertEquals("5.00", text(w, R.id.wallet_balance));
        assertEquals(w.getString(R.string.wallet_balanceformat, "299.00"), text(w, R.id.wallet_deposit));
        w.findViewById(R.id.wallet_refund).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.cancel).performClick(); // changed their mind: nothing asked
        assertFalse(sheet.isShowing());
        w.findViewById(R.id.wallet_refund).performClick();
        // The second click shows the same sheet instance again.
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.refund).performClick();
        TestSupport.await("refund result", () -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(ActivityRefundResult.class.getName(), next(w));
        // After the refund request the saved user carries the refunding bit, and the deposit shows
        // 0.
        assertTrue(refunding());
        TestSupport.await("cancel shown", () -> text(w, R.id.wallet_refund).equals(w.getString(R.string.wallet_cancel_refund)));
        assertEquals(w.getString(R.string.wallet_balanceformat, "0"), text(w, R.id.wallet_deposit));
        // While refunding, the same button cancels the refund, which clears the bit.
        w.findViewById(R.id.wallet_refund).performClick();
        TestSupport.await("refund cancelled", () -> text(w, R.id.wallet_refund).equals(refund));
        assertFalse(refunding());
        assertNull(shadowOf(w).getNextStartedActivity()); // the closed sheet asked nothing
    }

    @Test
    public void payScreenTypedAmountWinsAndDepositMode() {
        TestSupport.login("13800000016");
        ActivityWallet w = start(ActivityWallet.class);
        w.findViewById(R.id.wallet_submit).performClick();
        ActivityPay p = open(w, ActivityPay.class);
        View pay = p.findViewById(R.id.pay_btn);
        EditText other = p.findViewById(R.id.recharge_input_other_amount);
        // Nothing is enabled until an amount is picked.
        assertFalse(pay.isEnabled());
        ((GridView) p.findViewById(R.id.recharge_grid_list)).performItemClick(null, 2, 2); // 50
        assertTrue(pay.isEnabled());
        other.performClick(); // into the field, nothing typed yet
        assertFalse(pay.isEnabled());
        // A lone dot counts as no amount.
        other.setText(".");
        pay.performClick(); // no amount: a toast, no order
        assertEquals(p.getString(R.string.error_invalid_amount), ShadowToast.getTextOfLatestToast());
        other.setText("30");
        assertTrue(pay.isEnabled());
        other.performClick(); // back into the field to move the cursor: the amount stays payable
        assertTrue(pay.isEnabled());
        // A static switch: it stays on for the rest of this test, so the deposit payment below is
        // credited too.
        PayTask.setPaidForTest(true);
        pay.performClick();
        TestSupport.await("balance paid", p::isFinishing);
        // The typed 30 wins over the 50 picked from the grid.
        assertEquals(30, me().getBalance(), 0.001);

        w.findViewById(R.id.wallet_refund).performClick(); // no deposit yet: pay it
        ActivityPay b = open(w, ActivityPay.class);
        // In deposit mode the pay button works without picking an amount.
        b.findViewById(R.id.pay_btn).performClick();
        TestSupport.await("deposit paid", b::isFinishing);
        // The deposit is expected to be 299.
        assertEquals(299, me().getBond(), 0.001);
    }

    @Test
    public void refundAccountSubmitRequestsTheRefund() {
        TestSupport.registeredUser("13800000017", 0);
        ActivityRefundAccount r = start(ActivityRefundAccount.class);
        // Submitting the refund account asks for the refund and closes the screen; the saved user
        // is then refunding.
        r.findViewById(R.id.refund_submit_account_button).performClick();
        TestSupport.await("refund requested", r::isFinishing);
        assertTrue(refunding());
    }

    @Test
    public void refundResultButtonCloses() {
        ActivityRefundResult r = start(ActivityRefundResult.class);
        r.findViewById(R.id.refund_result_button).performClick();
        assertTrue(r.isFinishing());
    }
}
