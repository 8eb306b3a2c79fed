/*
 * Drives ExmineChatActivity under Robolectric against the shared server from AppTest, as user 0
 * (me) chatting with user 1 (the peer). `users` logs in every phone and keeps each uid and token.
 * Requests the screen makes carry my stored token, while `as` posts straight to the server with
 * any user's token, so peers can send messages and the tests can read the server's own view of a
 * conversation. The small view helpers read rows from the RecyclerView, and clicks idle the main
 * looper so that posted work and toasts run before each assertion.
 */
package com.welverex.sns;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welverex.sns.activity.ExmineChatActivity;
import com.welverex.sns.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

public class ChatTest extends AppTest {
    /**
     * SEND posts a text message; LISTS returns one conversation as JSON, which the tests search
     * with regexes.
     */
    private static final String SEND = "api/Room.message/sendText", LISTS = "api/Room.message/lists";
    /**
     * Indexed by user: 0 is me, 1 the peer of the opened chat, 2 a third user; a test can hold at
     * most three phones.
     */
    private final String[] uid = new String[3], tok = new String[3];

    /** Logs the phones in, last first, so the first (me) stays logged in. */
    private void users(String... phones) throws Exception {
        // Runs in descending order because each login overwrites the stored token, so phones[0]
        // must log in last for the app to act as me.
        for (int i = phones.length - 1; i >= 0; i--) {
            uid[i] = login(phones[i]);
            // Read right after its own login, before the next login replaces the stored value.
            tok[i] = PreferenceHelper.getInstance().getString("user_token", "");
        }
    }

    /** My chat with user 1. */
    private ExmineChatActivity open() {
        // setup() runs create, start and resume, so the history request is already in flight when
        // this returns.
        return Robolectric.buildActivity(ExmineChatActivity.class, new Intent().putExtra("toUid", uid[1])
                .putExtra("to_nickname", "peer").putExtra("to_avatar", "")).setup().get();
    }

    /** Posts straight to the server as user i (the app's stored token stays mine). */
    private String as(int i, String path, String... kv) throws Exception {
        // Pairs in kv alternate key, value; an odd count throws ArrayIndexOutOfBoundsException at
        // kv[k + 1].
        FormBody.Builder f = new FormBody.Builder().add("token", tok[i]);
        for (int k = 0; k < kv.length; k += 2) f.add(kv[k], kv[k + 1]);
        // A synchronous OkHttp call, so the body is returned at once with no looper idling; the
        // base URL is the server_url string resource.
        return new OkHttpClient().newCall(new Request.Builder().url(getApplication().getString(R.string.server_url) + path)
                .post(f.build()).build()).execute().body().string();
    }

    private static RecyclerView list(ExmineChatActivity a) {
        return a.findViewById(R.id.friend_chat_rv);
    }

    private static View row(ExmineChatActivity a, int i) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so this throws unless
        // row i is bound.
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(ExmineChatActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.content)).getText().toString();
    }

    private static int rows(ExmineChatActivity a) {
        // Counts adapter items, which need not match getChildCount (laid-out views); offline uses
        // the latter.
        return list(a).getAdapter().getItemCount();
    }

    private static void click(View v) {
        // Idling after the click lets any posted runnables and toasts happen before the caller
        // asserts.
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View v, int action, float y) {
        // Down and event times are 0 and x is fixed at 10; only y matters, and a negative y such
        // as -500 puts the finger far above the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test // history, send, live peer frame with read receipt; blank refused, other conversation dropped
    public void textRoundTrip() throws Exception {
        // The third user exists only to send a message that belongs to another conversation.
        users("13900008101", "13900008102", "13900008103");
        // Sent before the chat opens, so it arrives as history and becomes row 0.
        as(1, SEND, "to_uid", uid[0], "message", "hi");
        ExmineChatActivity a = open();
        waitFor(() -> rows(a) == 1);
        EditText et = a.findViewById(R.id.et_input_content);
        // Whitespace only, so the send must be refused with the empty-text toast.
        et.setText("  ");
        click(a.findViewById(R.id.iv_send));
        assertEquals(a.getString(R.string.not_be_empty_text), ShadowToast.getTextOfLatestToast());
        et.setText("hello");
        click(a.findViewById(R.id.iv_send));
        // The input is cleared at click time, before the server has answered.
        assertEquals("", et.getText().toString());
        waitFor(() -> rows(a) == 2);
        // User 2's message to me must not show in my chat with user 1; once row 2 is "yo", "spam"
        // was skipped rather than delayed.
        as(2, SEND, "to_uid", uid[0], "message", "spam");
        as(1, SEND, "to_uid", uid[0], "message", "yo");
        waitFor(() -> rows(a) == 3);
        RecyclerView.Adapter<?> ad = list(a).getAdapter();
        // The view type follows the sender: 1 for the peer's rows and 0 for mine, giving "hi1
        // hello0 yo1".
        assertEquals("hi1 hello0 yo1", text(a, 0) + ad.getItemViewType(0) + " " + text(a, 1) + ad.getItemViewType(1)
                + " " + text(a, 2) + ad.getItemViewType(2));
        // Dotall regex: some is_read of "1" must follow the "yo" text in my list, meaning the
        // message that arrived live was marked read.
        waitFor(() -> as(0, LISTS, "to_uid", uid[1]).matches("(?s).*\"yo\".*?\"is_read\":\"1\".*"));
    }

    @Test // server down: a failed send puts the text back; a failed refresh leaves no stale rows
    public void offline() throws Exception {
        users("13900008501", "13900008502");
        as(1, SEND, "to_uid", uid[0], "message", "hi");
        ExmineChatActivity a = open();
        // Counts laid-out children so the later wait for zero checks what is actually on screen.
        waitFor(() -> list(a).getChildCount() == 1);
        // server is static and shared by every test, so the finally block must bring it back.
        server.stop();
        try {
            EditText et = a.findViewById(R.id.et_input_content);
            et.setText("lost");
            click(a.findViewById(R.id.iv_send));
            // The cleared text must be put back after the send fails.
            waitFor(() -> "lost".equals(et.getText().toString()));
            assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            MeetTest.pull(a, 50, 350);
            // After the failed refresh no row may stay laid out.
            waitFor(() -> list(a).getChildCount() == 0);
        } finally {
            // Same ports as AppTest.startServer, which skips starting while server is non-null.
            server = StubServer.start(18080, 18081);
        }
    }

    @Test // hold 2 s: uploaded, sent, shown with its length; too short and slid out send nothing; failed upload told
    public void voiceRoundTrip() throws Exception {
        users("13900008201", "13900008202");
        // Granted up front so recording is not stopped by a permission check.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ExmineChatActivity a = open();
        // Tapped before tv_send_voice is touched.
        click(a.findViewById(R.id.iv_voice));
        View v = a.findViewById(R.id.tv_send_voice);
        // Down and up with no time between is too short; popupContent is a private field read by
        // reflection.
        touch(v, MotionEvent.ACTION_DOWN, 5);
        touch(v, MotionEvent.ACTION_UP, 5);
        assertEquals(a.getString(R.string.the_talking_time_is_too_short_text),
                ReflectionHelpers.<TextView>getField(a, "popupContent").getText().toString());
        // Held 1.5 s, then dragged to y -500 and released there: slid out, so nothing may be sent.
        touch(v, MotionEvent.ACTION_DOWN, 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(v, MotionEvent.ACTION_MOVE, -500);
        touch(v, MotionEvent.ACTION_UP, -500);
        touch(v, MotionEvent.ACTION_DOWN, 5);
        // 2300 ms of looper time leaves the recording clock at "00:02".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals("00:02", ReflectionHelpers.<TextView>getField(a, "recordingTime").getText().toString());
        touch(v, MotionEvent.ACTION_UP, 5);
        waitFor(() -> rows(a) == 1);
        // 2 is the view type of my own voice row.
        assertEquals(2, list(a).getAdapter().getItemViewType(0));
        // The length is shown as seconds followed by a double prime (U+2033).
        assertEquals("2\u2033", text(a, 0));
        assertEquals(41, row(a, 0).findViewById(R.id.rl_distance).getLayoutParams().width);
        // The greedy leading .* makes the capture take the last voice_url in the body.
        String l = as(0, LISTS, "to_uid", uid[1]), url = l.replaceAll("(?s).*\"voice_url\":\"([^\"]+)\".*", "$1");
        // Two pieces means exactly one voice_url, so neither the too-short nor the slid-out
        // recording reached the server.
        assertEquals(2, l.split("voice_url").length);
        // The uploaded file is fetched back and must begin with "#!AMR", the AMR file header.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string().startsWith("#!AMR"));
        // With system_config emptied, the next recording's upload must fail.
        PreferenceHelper.getInstance().putString("system_config", "");
        touch(v, MotionEvent.ACTION_DOWN, 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(v, MotionEvent.ACTION_UP, 5);
        waitFor(() -> a.getString(R.string.voice_upload_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failure must leave no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // tap a voice row: its URL plays and the icon animates; tap again: stops
    public void playback() throws Exception {
        users("13900008301", "13900008302");
        String url = getApplication().getString(R.string.server_url) + "sns/p.amr";
        // MediaInfo(5000, 0) is a 5000 ms duration with no preparation delay, so the player can
        // prepare this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer[] mp = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the activity creates, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = s);
        // The peer sends a 5 s voice message pointing at the registered URL.
        as(1, "api/Room.message/sendVoice", "to_uid", uid[0], "voice_url", url, "voice_time", "5");
        ExmineChatActivity a = open();
        waitFor(() -> rows(a) == 1);
        View bubble = row(a, 0).findViewById(R.id.rl_content);
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) bubble.findViewById(R.id.animation_iv)).getDrawable();
        click(bubble);
        assertTrue(anim.isRunning());
        assertEquals(DataSource.toDataSource(url), mp[0].getDataSource());
        assertEquals(STARTED, mp[0].getState());
        click(bubble);
        assertFalse(anim.isRunning());
        // END means the player was released by the second tap, not merely paused.
        assertEquals(END, mp[0].getState());
    }

    @Test // back ignored; report posts a reason against the peer; iv_back rates the peer and closes on success
    public void rating() throws Exception {
        users("13900008401", "13900008402");
        ExmineChatActivity a = open();
        // Back must be ignored: the activity keeps running.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        click(a.findViewById(R.id.iv_report));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.report_reason_lv)).performItemClick(null, 0, 0);
        waitFor(() -> a.getString(R.string.report_success_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The server's private records map is read by reflection; reports land in its "feedback"
        // list, newest last.
        List<Map<String, String>> fb = ((Map<String, List<Map<String, String>>>) ReflectionHelpers.getField(server, "records")).get("feedback");
        assertEquals(uid[1], fb.get(fb.size() - 1).get("to_uid"));
        click(a.findViewById(R.id.iv_back));
        Dialog d = ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.evaluate_rating_bar)).setRating(4);
        click(d.findViewById(R.id.evaluate_submit_btn));
        waitFor(a::isFinishing);
        // The score comes back as the string "4.0".
        assertTrue(as(0, "api/User.Info/getInfo", "to_uid", uid[1]).contains("\"score\":\"4.0\""));
    }
}
