/*
 * Drives the call-related screens: rating a peer after a live room, filing a complaint, the invite
 * screen with its looping video, and buying gold. `start` passes string extras and hooks every
 * MediaPlayer the activity makes so that calls in the wrong state raise errors, counted in
 * `playerErrors`. Results are checked as concatenated strings: `seen` gives the latest toast plus
 * whether the activity is finishing, and `last` joins fields of the newest server record of a
 * kind.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.google.gson.JsonParser;
import com.welverex.sns.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.*;

import stubs.billing.Billing;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class LiveTest extends AppTest {
    /**
     * Must match port 18080 that AppTest starts the server on.
     */
    static final String SERVER_URL = "http://127.0.0.1:18080/";

    /**
     * An instance field, so each test starts at 0.
     */
    int playerErrors;

    Activity start(Class<? extends Activity> c, String... x) {
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            // EMULATE makes a call in an invalid state report an error to the listener rather than
            // throw.
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // The increment always runs and the result is true, so every error is counted and
            // handled.
            p.setOnErrorListener((mp, what, extra) -> ++playerErrors > 0);
        });
        Intent i = new Intent();
        for (int k = 0; k < x.length; k += 2) i.putExtra(x[k], x[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    TextView tv(Activity a, int id) {
        return a.findViewById(id);
    }

    String last(String list, String... keys) {
        // Joins the given fields of the newest record in that list; an absent list yields "" for
        // every key.
        List<Map> l = ((Map<String, List<Map>>) getField(server, "records")).get(list);
        String r = "";
        for (String k : keys) r += l == null ? "" : l.get(l.size() - 1).get(k);
        return r;
    }

    String shown(Activity a) {
        android.media.MediaPlayer mp = getField(a, "mediaPlayer");
        // Nickname, isPlaying, isLooping, then the visibility int; e.g. "Amytruetrue8" when the
        // image is GONE (8).
        return "" + tv(a, R.id.tv_fake_name).getText() + mp.isPlaying() + mp.isLooping() + a.findViewById(R.id.ivinvite_bg).getVisibility();
    }

    String seen(Activity a) {
        // E.g. a refusal that keeps the screen open ends with "false".
        return ShadowToast.getTextOfLatestToast() + a.isFinishing();
    }

    String data(String path, Map<String, ?> p, String key) throws Exception {
        return JsonParser.parseString(post(path, p)).getAsJsonObject().getAsJsonObject("data").get(key).getAsString();
    }

    @Test // Info, report, bad score's message, submit kept
    public void evaluate() throws Exception {
        String peer = login("13400000001");
        login("13400000002");
        // The second login calls the peer, and the returned room_id is what the rating refers to.
        String room = data("api/Room.Live/call", Collections.singletonMap("to_uid", peer), "room_id");
        Activity a = start(EvaluateActivity.class, "roomId", room, "toUid", peer);
        // time_tv turning visible means the room info has loaded.
        waitFor(() -> tv(a, R.id.time_tv).getVisibility() == VISIBLE);
        assertEquals("用户0001ID：" + peer, "" + tv(a, R.id.name_tv).getText() + tv(a, R.id.id_tv).getText());
        click(a, R.id.report_tv);
        Intent c = shadowOf(a).getNextStartedActivity();
        // The report opens ComplainActivity with the same room and peer and roomType "0".
        assertEquals(ComplainActivity.class.getName() + room + peer + 0, c.getComponent().getClassName()
                + c.getStringExtra("roomId") + c.getStringExtra("toUid") + c.getStringExtra("roomType"));
        RatingBar bar = a.findViewById(R.id.evaluat_rating_bar);
        // A rating of 0 must be refused with a toast and the screen kept.
        bar.setRating(0);
        click(a, R.id.submit_btn);
        waitFor(() -> "请选择评分false".equals(seen(a)));
        bar.setRating(4);
        tv(a, R.id.input_edit).setText("nice");
        click(a, R.id.submit_btn);
        waitFor(a::isFinishing);
        assertEquals("提交成功true", seen(a));
        // The stored score is "4" and the comment is stored with it.
        assertEquals(room + peer + "4nice", last("live_score", "room_id", "to_uid", "score", "content"));
    }

    @Test // complaint: blank refused, typed one kept
    public void complain() throws Exception {
        String peer = login("13400000011");
        login("13400000012");
        Activity a = start(ComplainActivity.class, "roomId", "7", "toUid", peer, "roomType", "0");
        TextView t = tv(a, R.id.complain_content_edit);
        t.setText("  ");
        click(a, R.id.submit_btn);
        // Blank text is refused at once, with no server call.
        assertEquals("投诉内容不能为空false", seen(a));
        t.setText("rude");
        click(a, R.id.submit_btn);
        waitFor(a::isFinishing);
        assertEquals(peer + "70rude", last("complain", "to_uid", "room_id", "room_type", "content"));
    }

    @Test // Inviter, looped video (else image), no start before prepared, refuse, agree
    public void fakeInvite() throws Exception {
        // With no extras nothing plays or loops and the background image stays VISIBLE (0).
        assertEquals("falsefalse" + VISIBLE, shown(start(FakeInviteActivity.class, "fromuser_image_url", SERVER_URL + "i.png")));
        String from = login("13400000021");
        login("13400000022");
        // MediaInfo(1000, 9): a 1000 ms clip that takes 9 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(SERVER_URL + "v"), new ShadowMediaPlayer.MediaInfo(1000, 9));
        // image_url deliberately points at the video URL as well.
        String f = "fromuser_", x[] = {f + "nickname", "Amy", f + "invite_form_touid", from, f + "video_url", SERVER_URL + "v", f + "image_url", SERVER_URL + "v"};
        Activity a = start(FakeInviteActivity.class, x);
        // Runs delayed tasks too, including the 9 ms preparation, so playback has begun.
        shadowOf(getMainLooper()).runToEndOfTasks();
        // Zero errors means the player was never started before it was prepared.
        assertEquals("Amytruetrue" + GONE + 0, shown(a) + playerErrors);
        click(a, R.id.iv_fake_cancel);
        assertTrue(a.isFinishing());
        // Refusing records the inviter as to_uid on the server.
        waitFor(() -> from.equals(last("refuserecommendvideo", "to_uid")));
        // Confirming the tip must open ChargeActivity; cancelling must open SERVER_URL + "earn" as
        // a URL. Either way the invite finishes.
        for (int id : new int[]{R.id.tip_confirm_tv, R.id.tip_cancel_tv}) {
            a = start(FakeInviteActivity.class, x);
            click(a, R.id.iv_fake_agree);
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals((id == R.id.tip_confirm_tv ? ".activity.ChargeActivity" : SERVER_URL + "earn") + true,
                    (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString()) + a.isFinishing());
        }
    }

    @Test // gold: unpaid refused; paid adds the gold
    public void charge() throws Exception {
        login("13400000031");
        Activity a = start(ChargeActivity.class);
        click(a, R.id.pay_btn);
        assertEquals("支付未完成false", seen(a));
        Billing.setPaid(true);
        try {
            click(a, R.id.pay_btn);
            waitFor(a::isFinishing);
        } finally {
            Billing.setPaid(false);
        }
        assertEquals("充值成功true", seen(a));
        // A successful charge leaves the user with 100 gold.
        assertEquals("100", data("api/User.Info/getInfo", Collections.emptyMap(), "gold"));
    }
}
