/*
 * Checks the feedback screens and two list adapters against the shared server. `pick` opens
 * FeedbackActivity, taps the add cell and answers the started picker with file URIs, so the
 * pictures come from real temporary PNGs. After submitting, `stored` pulls the newest feedback
 * record for a uid out of the server's private records by reflection. `bytes` reads a local file
 * or an uploaded URL, so uploads can be compared by content. The adapter tests bind Gson-parsed
 * FansBean rows in a RecyclerView built in code.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.*;

import com.google.common.io.*;
import com.google.gson.Gson;
import com.welverex.sns.activity.*;
import com.welverex.sns.adapter.*;
import com.welverex.sns.bean.FansBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class FeedbackTest extends AppTest {
    /**
     * The file name depends only on size, so each size gives different bytes and a repeated size
     * rewrites the same file.
     */
    private static File pic(int size) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "fb" + size + ".png");
        ImageIO.write(new BufferedImage(size, size, 1), "png", f);
        return f;
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the last feedback record whose uid matches, or null if none, including when no
     * "feedback" list exists.
     */
    private static Map<String, String> stored(String uid) throws Exception {
        Field f = server.getClass().getDeclaredField("records");
        f.setAccessible(true);
        Map<String, String> last = null;
        for (Map<String, String> m : ((Map<String, List<Map<String, String>>>) f.get(server)).getOrDefault("feedback", new ArrayList<>()))
            last = uid.equals(m.get("uid")) ? m : last;
        return last;
    }

    private static String bytes(Object o) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so equal strings mean equal bytes.
        return new String(o instanceof File ? Files.toByteArray((File) o) : ByteStreams.toByteArray(new URL((String) o).openStream()), "ISO-8859-1");
    }

    private static FeedbackActivity pick(File... files) {
        FeedbackActivity a = buildActivity(FeedbackActivity.class).setup().get();
        ((GridView) a.findViewById(R.id.pic_rv)).getChildAt(0).findViewById(R.id.pic_add_tv).performClick();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        // Replies to that started request with RESULT_OK and a ClipData of every picked file.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        shadowOf(getMainLooper()).idle();
        return a;
    }

    @Test // 3 pictures picked, 1 removed, 2 uploaded, posted comma-joined; contact trimmed
    public void postsWithPictures() throws Exception {
        String uid = login("13300001501");
        File[] f = {pic(4), pic(5), pic(6)};
        FeedbackActivity a = pick(f);
        // Removes the picture in cell 1, which is f[1], leaving f[0] and f[2].
        click(((GridView) a.findViewById(R.id.pic_rv)).getChildAt(1).findViewById(R.id.pic_remove_tv));
        ((EditText) a.findViewById(R.id.contact_edt)).setText(" qq 1 ");
        click(a.findViewById(R.id.submit_btn));
        waitFor(a::isFinishing);
        Map<String, String> fb = stored(uid);
        assertEquals("qq 1", fb.get("contact"));
        String[] urls = fb.get("images").split(",");
        // Compared as sets because the upload order of the two URLs is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(bytes(f[0]), bytes(f[2]))), new HashSet<>(Arrays.asList(bytes(urls[0]), bytes(urls[1]))));
    }

    @Test // failed upload (file gone): pic_upload_fail, nothing posted; next submit uploads again
    public void uploadFailureRetries() throws Exception {
        String uid = login("13300001502");
        File f = pic(7);
        FeedbackActivity a = pick(f);
        // Deleting the file makes its upload fail on submit.
        f.delete();
        click(a.findViewById(R.id.submit_btn));
        waitFor(() -> a.getString(R.string.pic_upload_fail).equals(getTextOfLatestToast()));
        assertNull(stored(uid));
        // Same size, so same name, same URI and same bytes as the file that was picked.
        pic(7);
        click(a.findViewById(R.id.submit_btn));
        waitFor(a::isFinishing);
        assertEquals(bytes(f), bytes(stored(uid).get("images")));
    }

    @Test // Empty text refused; text posted, success toast, closed
    public void textFeedback() throws Exception {
        String uid = login("13300001601");
        FeedbackExmineActivity a = buildActivity(FeedbackExmineActivity.class).setup().get();
        // Empty text: refused with a toast and nothing stored.
        click(a.findViewById(R.id.tv_commit));
        assertEquals("文字不能为空", getTextOfLatestToast());
        assertNull(stored(uid));
        ((EditText) a.findViewById(R.id.feed_back_edt)).setText("好用");
        click(a.findViewById(R.id.tv_commit));
        waitFor(a::isFinishing);
        assertEquals("提交成功|好用", getTextOfLatestToast() + "|" + stored(uid).get("content"));
    }

    private static View row(com.chad.library.adapter.base.BaseQuickAdapter<FansBean, ?> adapter, String json) {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(adapter);
        adapter.setNewData(Arrays.asList(new Gson().fromJson(json, FansBean[].class)));
        // The 320x480 layout pass makes the RecyclerView create and bind its child rows.
        rv.layout(0, 0, 320, 480);
        return rv.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test // FansAdapter row (nickname, id, stars capped at 5), FollowAdapter row
    public void fansAndFollowRows() {
        // Gson accepts the unquoted JSON; intimacy 9 still fills only up to star 5, which shows
        // intimacy_05.
        View r = row(new FansAdapter(), "[{id:7,nickname:Ann,intimacy:9}]");
        assertEquals("Ann7", text(r, R.id.nick_name_tv) + text(r, R.id.id_tv));
        assertEquals(R.mipmap.intimacy_05, shadowOf(((ImageView) r.findViewById(R.id.star_img_05)).getDrawable()).getCreatedFromResId());
        assertEquals("Cy", text(row(new FollowAdapter(), "[{nickname:Cy}]"), R.id.tv_name));
    }
}
