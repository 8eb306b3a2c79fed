/*
 * Robolectric tests of EditProfileActivity: saving a trimmed nickname, refusing a blank one, and
 * picking, cropping and uploading an avatar. open() logs in a new phone number and starts the
 * editor with "Old" as the nickname extra. Results are checked against the current user's data as
 * getInfo returns it.
 */
package com.welverex.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.widget.EditText;

import com.google.common.io.*;
import com.welverex.sns.activity.EditProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
    private EditProfileActivity open(String phone) throws Exception {
        login(phone);
        // "Old" has three characters, which is why savesNickname expects the cursor at 3.
        return Robolectric.buildActivity(EditProfileActivity.class, new Intent()
                .putExtra("exmine_nick_name", "Old")).setup().get();
    }

    private static String info(String key) throws Exception {
        // Returns data.<key> from getInfo for the logged-in user; a missing key throws
        // JSONException.
        return new JSONObject(post("api/User.Info/getInfo", new HashMap<>())).getJSONObject("data").getString(key);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test // Nickname shown, cursor after it, saved trimmed, screen closed
    public void savesNickname() throws Exception {
        EditProfileActivity a = open("13300000801");
        EditText et = a.findViewById(R.id.et_nick_name);
        // The cursor sits after "Old", and " Neo " must be saved as "Neo".
        assertEquals(3, et.getSelectionStart());
        et.setText(" Neo ");
        click(a, R.id.btn_save);
        waitFor(a::isFinishing);
        assertEquals("Neo", info("nickname"));
    }

    @Test // all-space nickname refused, nothing saved
    public void refusesBlankNickname() throws Exception {
        EditProfileActivity a = open("13300000802");
        // Kept so the check after the refusal can show that nothing changed.
        String before = info("nickname");
        ((EditText) a.findViewById(R.id.et_nick_name)).setText("   ");
        click(a, R.id.btn_save);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, info("nickname"));
    }

    @Test // Picked avatar cropped square to screen width, uploaded, getInfo serves it
    public void changesAvatar() throws Exception {
        EditProfileActivity a = open("13300000803");
        click(a, R.id.rl_head_contain);
        // Item 0 of the source dialog must start an activity for result, which the test then
        // answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File png = File.createTempFile("pic", ".png");
        // A non-square 600 by 400 RGB image, so the result shows a real square crop.
        ImageIO.write(new BufferedImage(600, 400, 1), "png", png);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> info("avatar").endsWith(".jpg"));
        // The crop is found in the cache directory by its crop_ prefix; the first match is taken.
        File crop = a.getCacheDir().listFiles((d, n) -> n.startsWith("crop_"))[0];
        Bitmap b = BitmapFactory.decodeFile(crop.getPath());
        int w = a.getResources().getDisplayMetrics().widthPixels;
        // A square as wide as the screen: w by w.
        assertEquals(w + "x" + w, b.getWidth() + "x" + b.getHeight());
        // The file served at the stored avatar URL must match the cropped file byte for byte.
        assertArrayEquals(Files.toByteArray(crop), ByteStreams.toByteArray(new URL(info("avatar")).openStream()));
    }
}
