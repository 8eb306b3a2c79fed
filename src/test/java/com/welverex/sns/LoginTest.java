/*
 * Robolectric tests of logging in and out: the launcher's choice of first screen,
 * phone-and-SMS-code login, the input checks that refuse a login, and logout. Each test builds
 * real activities, drives their views through click and text, and then checks three things: what
 * the activities wrote to the shared PreferenceHelper, the next Intent they started, and what the
 * server answers to a direct post. route() builds a fresh launcher on every call, so it shows the
 * preferences as they are at that moment.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welverex.sns.activity.ExmineMoreActivity;
import com.welverex.sns.activity.LoginNewActivity;
import com.welverex.sns.activity.MainActivity;
import com.welverex.sns.activity.PhoneLoginActivity;
import com.welverex.sns.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * The activities store through the same getInstance() object, so the tests seed values here
     * and read back what a login or logout left.
     */
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    /**
     * Robolectric's getNextStartedActivity removes the Intent it returns, so a second call gives
     * the following start, or null.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String route() {
        // Builds and resumes a new launcher, then returns the class name of the first activity it
        // started; if it starts none, getComponent() fails with a NullPointerException.
        return next(Robolectric.buildActivity(LoginNewActivity.class).setup().get()).getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the tasks the click posted to the main looper; answers that arrive later
        // over the network still need waitFor.
        shadowOf(getMainLooper()).idle();
    }

    private static TextView text(Activity a, int id, String s) {
        TextView v = a.findViewById(id);
        // A null s only looks the view up, so the same helper both fills fields and fetches views
        // to check.
        if (s != null) v.setText(s);
        return v;
    }

    // Launcher routes on auto_login
    @Test
    public void startRoutes() {
        // With auto_login unset the launcher opens PhoneLoginActivity; once it is true, a new
        // launcher goes straight to MainActivity.
        assertEquals(PhoneLoginActivity.class.getName(), route());
        prefs.putBoolean("auto_login", true);
        assertEquals(MainActivity.class.getName(), route());
    }

    // Code, countdown, login (tapped twice), everything stored, MainActivity opened; the destroyed screen's countdown stops
    @Test
    public void phoneLogin() throws Exception {
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        PhoneLoginActivity a = c.get();
        text(a, R.id.et_telephone, "13800000401");
        click(a, R.id.tv_get_verification_code);
        TextView btn = text(a, R.id.tv_get_verification_code, null);
        // The countdown's first tick shows "59s", and the button must stay disabled while it runs.
        waitFor(() -> "59s".equals(btn.getText().toString()));
        assertFalse(btn.isEnabled());
        // Enters the code the server last sent to this number.
        text(a, R.id.et_verification_code, server.lastSmsCode("13800000401"));
        click(a, R.id.tv_login);
        waitFor(() -> !prefs.getString("user_token", "").isEmpty());
        String first = prefs.getString("user_token", "");
        // A second tap must give a new token and finish the screen; comparing against first shows
        // the token was replaced, not kept.
        click(a, R.id.tv_login);
        waitFor(() -> a.isFinishing() && !first.equals(prefs.getString("user_token", "")));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(post("api/User.Info/getInfo", new HashMap<String, String>()).contains("\"code\":\"0\""));
        assertFalse(prefs.getString("user_uid", "").isEmpty());
        assertTrue(prefs.getString("system_config", "").contains("earn_money_url"));
        // substring(7) is the last four digits, "0401", which the stored user_info must contain.
        assertTrue(prefs.getString("user_info", "").contains("13800000401".substring(7)));
        assertEquals("0", prefs.getString("isVip", null));
        assertEquals("1", prefs.getString("userType", null));
        assertEquals(MainActivity.class.getName(), route());
        // Destroying the screen and then idling two seconds runs any countdown ticks still queued,
        // so a tick that touches the destroyed screen fails the test.
        c.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Refusals: bad phone sends nothing; login needs both fields; wrong code shows the server's msg
    @Test
    public void phoneLoginRefusals() throws Exception {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        TextView login = text(a, R.id.tv_login, null);
        assertFalse(login.isEnabled());
        // After trimming, the padded number has ten digits, one too few: a toast must appear, no
        // progress dialog, and login stays off.
        text(a, R.id.et_telephone, " 1380000040 ");
        click(a, R.id.tv_get_verification_code);
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isEnabled());
        // Login turns on only while both the phone and code fields are non-empty.
        text(a, R.id.et_verification_code, "123456");
        assertTrue(login.isEnabled());
        text(a, R.id.et_telephone, "");
        assertFalse(login.isEnabled());
        text(a, R.id.et_telephone, "13800000402");
        // "123456" was never sent to this number, so the server's refusal text must appear as a
        // toast while the screen stays open with no token stored.
        click(a, R.id.tv_login);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("", prefs.getString("user_token", ""));
    }

    // Logout kills the token, clears prefs, reopens the launcher as a new task
    @Test
    public void logout() throws Exception {
        login("13800000403");
        // Setting auto_login first lets the later route() check prove that logout cleared it.
        prefs.putBoolean("auto_login", true);
        String token = prefs.getString("user_token", "");
        ExmineMoreActivity a = Robolectric.buildActivity(ExmineMoreActivity.class).setup().get();
        click(a, R.id.tv_login_out);
        waitFor(a::isFinishing);
        Intent i = next(a);
        assertEquals(LoginNewActivity.class.getName(), i.getComponent().getClassName());
        // Masking with both flags ignores any other flags on the Intent and requires both of these
        // to be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                i.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("", prefs.getString("user_uid", ""));
        assertEquals("", prefs.getString("user_info", ""));
        assertEquals(PhoneLoginActivity.class.getName(), route());
        // Putting the old token back makes post send it, and code 1001 shows the server no longer
        // accepts it.
        prefs.putString("user_token", token);
        assertTrue(post("api/User.Info/getInfo", new HashMap<String, String>()).contains("1001"));
    }
}
