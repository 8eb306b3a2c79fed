/*
 * Covers the encounter grid, its refresh rules for each user type and VIP state, OpenVipActivity
 * payment and PersonalCenterActivity. Each test logs in fresh numbers from `phone()`, so one
 * test's profile, VIP or cooldown state never carries into the next. Billing.setPaid and the
 * server's recommend cooldown are static switches; tests set them before logging in, and `reset`
 * puts them back after every test. The helpers take an Activity or a View, click then idle the
 * main looper, and wait until the grid has data before cells are read.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welverex.sns.activity.*;
import com.welverex.sns.adapter.EncounterAdapter;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.view.TipDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import stubs.billing.Billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EncounterTest extends AppTest {
    /**
     * Static, so numbers keep rising across tests and classes in the same JVM.
     */
    static int n;

    /**
     * n = 1 gives "1360000" + "1001" = "13600001001"; each call yields a new 11-digit number.
     */
    static String phone() { return "1360000" + (1000 + ++n); }

    /**
     * Alternating key, value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> m(String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); shadowOf(getMainLooper()).idle(); }

    /**
     * Anything other than a View is cast to Activity, so other types throw ClassCastException.
     */
    static View find(Object o, int id) { return o instanceof View ? ((View) o).findViewById(id) : ((Activity) o).findViewById(id); }

    static String text(Object o, int id) { return ((TextView) find(o, id)).getText().toString(); }

    static boolean shown(Object o, int id) { return find(o, id).getVisibility() == View.VISIBLE; }

    static RecyclerView rv(Activity a, int id) { return a.findViewById(id); }

    static EncounterAdapter adapter(Activity a) { return (EncounterAdapter) rv(a, R.id.encounter_rv).getAdapter(); }

    static ActivityController<EncounterListActivity> grid() throws Exception {
        ActivityController<EncounterListActivity> c = Robolectric.buildActivity(EncounterListActivity.class).setup();
        // Returns only once recommendations are loaded, so callers may read item 0.
        waitFor(() -> adapter(c.get()).getItemCount() > 0);
        return c;
    }

    static View cell(Activity a) {
        // Idling first lets the pending layout bind position 0, without which the holder would be
        // null.
        shadowOf(getMainLooper()).idle();
        return rv(a, R.id.encounter_rv).findViewHolderForAdapterPosition(0).itemView;
    }

    @After
    public void reset() {
        // Static state, so it is restored after every test whether it passed or not.
        Billing.setPaid(false);
        server.setRecommendCooldown(120);
    }

    @Test // Recommended users in a two-column grid; a tap opens that user's page
    public void gridOpensPersonalPage() throws Exception {
        login(phone());
        EncounterListActivity a = grid().get();
        EncounterBean.ListBean first = adapter(a).getItem(0);
        View cell = cell(a);
        assertEquals(first.getNickname(), text(cell, R.id.encounter_nickname_tv));
        cell.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(first.getUid(), i.getStringExtra("toUid"));
    }

    @Test // type "1" without VIP: free at meetTime 0, else a ticking countdown, VIP dialog, reload when it ends
    public void countdownOrFreeRefresh() throws Exception {
        // Set before login and the grid load, so this user's wait time is 0.
        server.setRecommendCooldown(0);
        login(phone());
        EncounterListActivity a = grid().get();
        // Non-VIP view: the plain refresh row only, with no VIP row and no countdown.
        assertTrue(shown(a, R.id.unvip_layout) && !shown(a, R.id.vip_refresh_layout) && !shown(a, R.id.refresh_count_down_tv));
        List<EncounterBean.ListBean> rows = adapter(a).getData();
        click(a, R.id.unvip_refresh_layout);
        // Compares references: a reload installs a new list object, not the same list refilled.
        waitFor(() -> adapter(a).getData() != rows);
        // A free refresh must not open the VIP tip dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipDialog);

        // A fresh user with a 65 s cooldown gets a countdown instead.
        server.setRecommendCooldown(65);
        login(phone());
        EncounterListActivity b = grid().get();
        // 65 s is "01:05", or "01:04" if a second has passed already.
        assertTrue(text(b, R.id.refresh_count_down_tv).matches("01:0[45]"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time later it reads "01:03" or "01:02".
        assertTrue(text(b, R.id.refresh_count_down_tv).matches("01:0[23]"));
        click(b, R.id.unvip_refresh_layout);
        // Confirming the tip dialog must open OpenVipActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm_tv).performClick();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // 2 + 64 = 66 s, past the 65 s cooldown, so the countdown is hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertFalse(shown(b, R.id.refresh_count_down_tv));
        click(b, R.id.unvip_refresh_img);
        // The cooldown is still 65, so a reload brings the countdown back, proving the request
        // ran.
        waitFor(() -> shown(b, R.id.refresh_count_down_tv)); // reloaded
    }

    @Test // other user types: the VIP row always reloads; cells show levels, not prices
    public void otherTypeRefreshesFreely() throws Exception {
        String p = phone();
        login(p);
        post("api/User.Info/update", m("user_type", "2"));
        // Logging in again reloads the stored profile with user_type 2.
        login(p);
        EncounterListActivity a = grid().get();
        assertTrue(shown(a, R.id.vip_refresh_layout) && !shown(a, R.id.unvip_layout));
        // Cells for this type show a level view, not a price.
        assertTrue(shown(cell(a), R.id.encounter_grade_view) && !shown(cell(a), R.id.encounter_price_tv));
        List<EncounterBean.ListBean> rows = adapter(a).getData();
        click(a, R.id.vip_refresh_layout);
        waitFor(() -> adapter(a).getData() != rows);
    }

    @Test // OpenVip: unpaid is shown; paid records VIP, stores isVip "1", the grid shows the VIP row on return
    public void openVip() throws Exception {
        login(phone());
        ActivityController<EncounterListActivity> c = grid();
        OpenVipActivity v = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        click(v, R.id.pay_btn);
        // Billing still unpaid, so the payment fails with this toast.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        Billing.setPaid(true);
        click(v, R.id.pay_btn);
        // Paid: the activity finishes once the server records VIP.
        waitFor(v::isFinishing);
        assertEquals("1", PreferenceHelper.getInstance().getString("isVip", ""));
        assertTrue(post("api/User.Info/getInfo", m()).contains("\"is_vip\":\"1\""));
        // Pausing and resuming the grid makes it read the VIP state again, as on return.
        c.pause().resume();
        assertTrue(shown(c.get(), R.id.vip_refresh_layout) && !shown(c.get(), R.id.unvip_layout));
    }

    /**
     * The first login creates the viewed user and stores the profile; the second login makes a new
     * viewer. Callers must set the nickname to the exact value waited for below.
     */
    static PersonalCenterActivity page(String... profile) throws Exception {
        String to = login(phone());
        post("api/User.Info/update", m(profile));
        login(phone());
        PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class, new Intent().putExtra("toUid", to)).setup().get();
        waitFor(() -> "Zoe".equals(text(a, R.id.nick_name_tv)));
        return a;
    }

    @Test // The page of toUid; follow on either button sets both buttons and the server
    public void personalPageAndFollow() throws Exception {
        PersonalCenterActivity a = page("nickname", "Zoe", "age", "25");
        String to = a.getIntent().getStringExtra("toUid");
        assertEquals("25岁", text(a, R.id.age_tv));
        assertEquals("ID：" + to, text(a, R.id.user_id_tv));
        assertTrue(shown(a, R.id.user_id_layout) && !shown(a, R.id.anchor_id_layout) && !shown(a, R.id.address_label));
        // i = 1 follows with follow_btn, then i = 0 unfollows with user_follow_btn; both buttons
        // must agree each time.
        for (int i = 1; i >= 0; i--) {
            String s = i == 1 ? "已关注" : "关注";
            click(a, i == 1 ? R.id.follow_btn : R.id.user_follow_btn);
            waitFor(() -> s.equals(text(a, R.id.follow_btn)) && s.equals(text(a, R.id.user_follow_btn)));
            // The prefix match checks is_follow equals i on the server.
            assertTrue(post("api/User.Info/getInfo", m("to_uid", to)).contains("\"is_follow\":\"" + i));
        }
    }

    @Test // WeChat: the first tap uncovers, the next copies; "more" shows every photo
    public void wechatAndMorePhotos() throws Exception {
        // Four photos given as a comma-joined string.
        PersonalCenterActivity a = page("nickname", "Zoe", "wechat", "zoe_wx", "photos", "/a,/b,/c,/d");
        // The WeChat id stays empty until uncovered.
        assertEquals("", text(a, R.id.wechat_num_tv));
        click(a, R.id.check_wechat_tv);
        assertEquals("zoe_wx", text(a, R.id.wechat_num_tv));
        assertFalse(shown(a, R.id.wechat_num_cover_img));
        // Second tap: the id is copied to the clipboard.
        click(a, R.id.check_wechat_tv);
        ClipData clip = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("zoe_wx", clip.getItemAt(0).getText().toString());
        // Three of the four photos show until "more" is tapped.
        assertEquals(3, rv(a, R.id.photo_rv).getAdapter().getItemCount());
        click(a, R.id.photo_more_tv);
        assertEquals(4, rv(a, R.id.photo_rv).getAdapter().getItemCount());
    }
}
