/*
 * Robolectric tests of the meet list on MainActivity and the screens it opens: refresh and paging,
 * the empty and offline views, showing or hiding yourself, inviting, history and the profile
 * summary. user() creates an account with the next phone number from n, sets its profile and can
 * add it to the list. The account it creates is left logged in, so the last user created acts as
 * "me". The tests build activities, simulate pulls with raw touch events, and wait on the
 * adapter's rows or bound row views. Server state is checked with post.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.welverex.sns.activity.*;
import com.welverex.sns.adapter.MeetListAdapter;
import com.welverex.sns.bean.MeetListBean;
import com.welverex.sns.view.InvitationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MeetTest extends AppTest {
    /**
     * Static, so numbering carries on across tests in one run; the first user() call makes
     * 13500000001.
     */
    static int n;

    static Map<String, String> m(String... kv) {
        Map<String, String> p = new HashMap<>();
        // Reads arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    static String user(String nick, boolean show) throws Exception {
        String uid = login(String.format("1350000%04d", ++n));
        // sex "2" is what profileSummaryShowsMe expects to show the woman icon, and "/" + nick
        // lets tests match the avatar by suffix.
        post("api/User.Info/update", m("nickname", nick, "sex", "2", "avatar", "/" + nick));
        if (show) post("api/home.Meet/add", m());
        return uid;
    }

    /**
     * Runs 50 ms of main-looper time so posted layout and binding tasks finish before a row is
     * read.
     */
    static void idle() { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); }

    static RecyclerView rv(Activity a) { return a.findViewById(R.id.list_rv); }

    /**
     * This is the adapter's live list, so it reflects each reload or appended page at once.
     */
    static List<MeetListBean> rows(Activity a) { return ((MeetListAdapter) rv(a).getAdapter()).getData(); }

    static View row(Activity a, int i) {
        idle();
        // A holder exists only for a laid-out position; null means not bound yet, which callers
        // keep waiting on.
        RecyclerView.ViewHolder h = rv(a).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    static MainActivity main() { return start(MainActivity.class, null); }

    static void pull(Activity a, float y0, float y1) {
        View v = a.findViewById(R.id.refreshLayout);
        // Sends five events 10 ms apart: DOWN at y0, MOVEs at thirds of the way, and UP at y1
        // because Math.min caps i at 3. For example, 50 to 350 gives 50, 150, 250, 350, 350;
        // downward pulls refresh and upward pulls load more.
        for (int i = 0; i < 5; i++) // down, three moves, up
            v.dispatchTouchEvent(obtain(0, 10 * i, i == 0 ? ACTION_DOWN : i == 4 ? ACTION_UP : ACTION_MOVE,
                    100, y0 + (y1 - y0) * Math.min(i, 3) / 3, 0));
    }

    @Test // Shown users' rows; pull down reloads from the top
    public void listShowsUsersAndRefreshes() throws Exception {
        user("Ann", true);
        MainActivity a = main();
        // The row is bound asynchronously, so this waits for both the holder and Ann's name; a new
        // user's score reads 0.0.
        waitFor(() -> row(a, 0) != null && "Ann".equals(text(row(a, 0), R.id.meet_nickname_tv)));
        assertEquals("评分：0.0", text(row(a, 0), R.id.meet_score_tv));
        user("Bob", true);
        // Bob is added after the first load, so he shows up only after the pull reloads, and he
        // appears first.
        pull(a, 50, 350);
        waitFor(() -> "Bob".equals(text(row(a, 0), R.id.meet_nickname_tv)));
    }

    @Test // pull up loads the page after the last row's _request_id
    public void pullUpPagesFromLastRow() throws Exception {
        // Creates 21 shown users, one more than the first page of 20, so the rest has to come from
        // paging.
        for (int i = 0; i < 21; i++) user("P" + i, true);
        MainActivity a = main();
        waitFor(() -> rows(a).size() == 20);
        // The last row's _request_id is the paging cursor; the server's page after it must contain
        // the id of row 20 as the app loaded it.
        String last = rows(a).get(19).get_request_id();
        rv(a).scrollToPosition(19);
        idle();
        pull(a, 350, 50);
        waitFor(() -> rows(a).size() > 20);
        assertTrue(post("api/home.Meet/lists", m("_request_id", last, "_rows", "20"))
                .contains("\"_request_id\":\"" + rows(a).get(20).get_request_id() + "\""));
    }

    @Test // no rows: "暂无数据"; offline: reload button, network error
    public void emptyViewOnlineAndOffline() throws Exception {
        user("Eve", false);
        // Eve is not added to the list and is then logged out; the list must then show its empty
        // view as row 0.
        post("api/User.Account/logout", m());
        MainActivity a = main();
        // With no rows, the adapter binds the empty view as the only row, at position 0.
        waitFor(() -> row(a, 0) != null && row(a, 0).findViewById(R.id.reload_tv) != null);
        View b = row(a, 0).findViewById(R.id.reload_tv);
        TextView t = row(a, 0).findViewById(R.id.empty_tips_tv);
        assertEquals("暂无数据", "" + t.getText());
        assertEquals(View.GONE, b.getVisibility());
        // A null active network makes the app treat itself as offline; the next pull must reveal
        // the reload button and network_error text.
        shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(a, 50, 350);
        waitFor(() -> b.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.network_error), "" + t.getText());
    }

    @Test // btn_bottom adds me, then cancels me; with my status unknown it adds
    public void bottomButtonShowsAndHidesMe() throws Exception {
        String me = user("Sam", false);
        MainActivity a = main();
        TextView b = a.findViewById(R.id.btn_bottom);
        // Waits for the button's top drawable, which appears once my status is known, and for the
        // first rows, before reading the label.
        waitFor(() -> b.getCompoundDrawables()[1] != null && rows(a).size() > 0);
        assertEquals("点击展示自己", b.getText().toString());
        b.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "点击取消展示".equals(b.getText().toString()) && me.equals(rows(a).get(0).getId()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        b.performClick();
        waitFor(() -> "点击展示自己".equals(b.getText().toString()) && !me.equals(rows(a).get(0).getId()));
        // After logout, a fresh MainActivity's button must only ask to log in.
        post("api/User.Account/logout", m());
        main().findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test // Another's row invites and shows the dialog; my own row does nothing
    public void tapInvitesOthersNotMe() throws Exception {
        // Max is created last, so he is the logged-in user and, as the newest shown, row 0, with
        // Olga at row 1.
        String other = user("Olga", true);
        String me = user("Max", true);
        MainActivity a = main();
        waitFor(() -> rows(a).size() > 1 && me.equals(rows(a).get(0).getId()) && row(a, 1) != null);
        row(a, 0).performClick();
        idle();
        // Tapping my own row must open no InvitationDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof InvitationDialog);
        row(a, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitationDialog);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Olga", text(d, R.id.invitation_nickname_tv));
        assertEquals("评分：0.0", text(d, R.id.invitation_score_tv));
        // The tap must also record Olga in my invitation history.
        assertTrue(post("api/home.Meet/history", m()).contains("\"id\":\"" + other + "\""));
    }

    @Test // iv_historical lists whom I invited; iv_more opens the profile summary
    public void historyAndMoreOpen() throws Exception {
        String other = user("Hank", true);
        user("Ivy", false);
        // Ivy is logged in, so this invitation to Hank puts him in her history.
        post("api/home.Meet/sendMeet", m("to_uid", other));
        MainActivity a = main();
        a.findViewById(R.id.iv_historical).performClick();
        // Builds LikeActivity from the Intent MainActivity started, because Robolectric does not
        // launch it.
        LikeActivity l = start(LikeActivity.class, shadowOf(a).getNextStartedActivity());
        // Idles on each poll so LikeActivity's loaded data can be bound.
        waitFor(() -> { idle(); return l.findViewById(R.id.tv_name) != null; });
        assertEquals("Hank", text(l.getWindow().getDecorView(), R.id.tv_name));
        a.findViewById(R.id.iv_more).performClick();
        idle();
        assertEquals(ExmineMoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // Name, sex icon, 4 stars; edit passes name and avatar; close
    public void profileSummaryShowsMe() throws Exception {
        user("Zoe", false);
        ExmineMoreActivity e = start(ExmineMoreActivity.class, null);
        waitFor(() -> "Zoe".equals(text(e.getWindow().getDecorView(), R.id.tv_name)));
        // Reads drawables by resource id: star 4 filled and star 5 empty.
        assertEquals(R.mipmap.exmine_woman_icon, res(e, R.id.iv_sex));
        assertEquals(R.mipmap.exmine_love_p, res(e, R.id.star_img_04));
        assertEquals(R.mipmap.exmine_love_n, res(e, R.id.star_img_05));
        e.findViewById(R.id.tv_edit_profile).performClick();
        Intent i = shadowOf(e).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Zoe", i.getStringExtra("exmine_nick_name"));
        // The edit Intent carries the avatar set in user(), and the summary closes as it opens the
        // editor.
        assertTrue(i.getStringExtra("exmine_user_avator").endsWith("/Zoe") && e.isFinishing());
        ExmineMoreActivity c = start(ExmineMoreActivity.class, null);
        c.findViewById(R.id.iv_close).performClick();
        idle();
        assertTrue(c.isFinishing());
    }

    /**
     * Robolectric's ShadowDrawable gives the resource id the ImageView's drawable was created
     * from.
     */
    static int res(Activity a, int id) { return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId(); }
}
