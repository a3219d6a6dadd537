/*
 * Robolectric tests of the user screen, the user detail screen with its avatar upload, the
 * nickname editor and the share screen. The static helpers start(), next(), text() and me() are
 * shared; WalletAndPayTest imports them. start() resets the client API before building each
 * activity, next() names the class a screen launched, text() reads a TextView, and me() loads the
 * user saved on the device.
 */
package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.helper.SettingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The user screen, user detail and avatar, nickname, share. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    static <T extends Activity> T start(Class<T> c) {
        // Runs before every build, so each screen a test starts is created after a reset,
        // including the second nickname editor below.
        TestSupport.resetClientApi();
        return Robolectric.buildActivity(c).setup().get();
    }

    static String next(Activity a) {
        // Throws NullPointerException when nothing was started; it also removes the Intent, so
        // each call names a new launch.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static User me() {
        return User.loadFromLocal(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userScreenLoggedOutThenLoggedIn() {
        ActivityUserInfo u = start(ActivityUserInfo.class);
        View main = u.findViewById(R.id.user_main_info);
        ImageView avatar = u.findViewById(R.id.avatar_image);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, u.findViewById(R.id.user_hint_list).getVisibility());
        assertFalse(u.findViewById(R.id.user_portrait_img).isEnabled()); // no detail screen logged out
        // Logged out, the credit button leads to login.
        u.findViewById(R.id.btn_credit).performClick();
        assertEquals(ActivityLoginByPhone.class.getName(), next(u));

        TestSupport.registeredUser("13800000012", 12.5); // the open screen follows the saved user
        // A balance of 12.5 is expected to show with two decimals, as 12.50; it arrives
        // asynchronously, hence the await.
        TestSupport.await("balance", () -> text(u, R.id.wallet_content).equals("12.50"));
        TestSupport.await("avatar", () -> avatar.getDrawable() != null);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.user_hint_list).getVisibility());
        assertEquals("13800000012", text(u, R.id.nickname));
        // Parallel arrays: clicking rows[i] must launch opens[i]. Tapping the balance text opens
        // the pay screen.
        int[] rows = {R.id.wallet_rootview, R.id.share_rootview, R.id.userguide_rootview,
                R.id.setting_rootview, R.id.user_portrait_img, R.id.wallet_content};
        Class<?>[] opens = {ActivityWallet.class, ActivityShareFriend.class, ActivityUserManual.class,
                ActivitySettings.class, ActivityUserInfoDetail.class, ActivityPay.class};
        for (int i = 0; i < rows.length; i++) {
            u.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), next(u));
        }
    }

    /** Avatar row -> picker -> ACTION_GET_CONTENT answered or cancelled -> result back to the detail screen. */
    static int pick(Activity detail, boolean picked) {
        // The id is spelled avater in the layout and is used as it stands.
        detail.findViewById(R.id.avater_rootview).performClick();
        // Returns the result code of the activity that pickImage hands back.
        return shadowOf(TestSupport.pickImage(detail, picked)).getResultCode();
    }

    @Test
    public void detailShowsTheUserAndUploadsAPickedAvatar() {
        TestSupport.registeredUser("13800000013", 0);
        ActivityUserInfoDetail d = start(ActivityUserInfoDetail.class);
        ListView list = d.findViewById(R.id.list_user_detail_info);
        // Rows are expected in this order: phone, name, registration status, then the phone again.
        String[] rows = {"13800000013", "Li Lei", d.getString(R.string.register_over), "13800000013"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((SettingItem) list.getItemAtPosition(i)).getContent());
        }
        // Clicking the first row opens the nickname editor.
        list.performItemClick(null, 0, 0);
        assertEquals(ActivityModifyNickname.class.getName(), next(d));

        assertEquals(Activity.RESULT_CANCELED, pick(d, false)); // pick abandoned

        ImageView avatar = d.findViewById(R.id.avatar_circle);
        // Kept so that a new drawable can be detected by identity once the upload finishes.
        Drawable before = avatar.getDrawable();
        assertEquals(Activity.RESULT_OK, pick(d, true));
        TestSupport.await("avatar saved", () -> me().getAvatar() != null);
        // The saved avatar URL points at the server's avatar path, and its filename starts with
        // the phone and an underscore.
        assertTrue(me().getAvatar().startsWith("http://" + ClientApi.REAL_IP + ":8080/stub/avatar/13800000013_"));
        TestSupport.await("avatar shown", () -> avatar.getDrawable() != before);
    }

    @Test
    public void nicknameIsPrefilledAndSaved() {
        TestSupport.login("13800000014");
        ActivityModifyNickname n = start(ActivityModifyNickname.class);
        EditText name = n.findViewById(R.id.name_edit);
        assertEquals("13800000014", name.getText().toString()); // no nickname yet: the phone
        name.setText("Rider");
        // title_more acts as the save button; the editor finishes once the save is done.
        n.findViewById(R.id.title_more).performClick();
        TestSupport.await("saved", n::isFinishing);
        assertEquals("Rider", me().getNickname());
        TestSupport.Answer server = new TestSupport.Answer();
        // Asks the server too, so the nickname is confirmed both locally and remotely.
        ClientApi.getInstance(n).getUserAsync(server);
        assertEquals("Rider", server.await().extras.user.getNickname());
        // A new editor is prefilled with the saved nickname instead of the phone.
        assertEquals("Rider", text(start(ActivityModifyNickname.class), R.id.name_edit));
    }

    @Test
    public void shareShowsTheInvitationCode() {
        User user = TestSupport.login("13800000019");
        // The share screen shows the invitation code of the logged-in user.
        assertEquals(user.getInvitation_code(), text(start(ActivityShareFriend.class), R.id.share_code));
    }
}
