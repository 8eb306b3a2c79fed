/*
 * Tests the server through the app's own clients: HTTP posts, SocketClient frames and OssUploader
 * uploads. Two accounts take turns acting by swapping user_token in the preferences with token(),
 * so every post is sent as whoever's token is stored at that moment. postAndRead reads one value
 * out of a JSON answer by a dotted path. While the test is registered on EventBus, onFrame
 * collects the text of each pushed chat message into pushed.
 */
package com.welverex.sns;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.socket.SocketClient;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.OssUploader;
import com.welverex.sns.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.assertEquals;

/** The stand-in server, through the app's own clients. */
public class ServerTest extends AppTest {
    /**
     * Vector's synchronized methods let onFrame add frames while waitFor reads from the test
     * thread.
     */
    private final List<String> pushed = new Vector<>();

    /** Posts kv to api/path; the answer's value at e.g. "data.list.0.id". */
    private static String postAndRead(String path, String at, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        JsonElement e = JsonParser.parseString(post("api/" + path, p));
        // Numeric parts index arrays and others name object keys: "data.list.0.id" goes data,
        // list, item 0, id. A missing key gives null and then a NullPointerException.
        for (String k : at.split("\\.")) {
            e = e.isJsonArray() ? e.getAsJsonArray().get(Integer.parseInt(k)) : e.getAsJsonObject().get(k);
        }
        return e.getAsString();
    }

    /** Gives the stored token and stores use instead, if not null. */
    private static String token(String use) {
        PreferenceHelper p = PreferenceHelper.getInstance();
        String t = p.getString("user_token", "");
        // token(null) only reads; any other value swaps it in and returns the token it replaced.
        p.putString("user_token", use == null ? t : use);
        return t;
    }

    @Subscribe
    public void onFrame(SocketBaseBean<MessageSocketBean> f) {
        pushed.add(f.getData().getData().getMsg());
    }

    @Test
    public void accountMeetFollowAndLive() throws Exception {
        String a = login("13700000002");
        // Appending "1" to the code last sent makes it wrong, so the answer's code must be "1".
        assertEquals("1", postAndRead("User.Account/loginByPhone", "code", "phone", "13700000002", "code", server.lastSmsCode("13700000002") + "1"));
        postAndRead("User.Info/update", "code", "nickname", "Neo");
        String ta = token(null);
        String b = login("13700000003");
        postAndRead("home.Meet/add", "code");
        // With _rows 1, only the first row comes back, and it must be b, who was just added.
        assertEquals(b, postAndRead("home.Meet/lists", "data.list.0.id", "_rows", "1"));
        // Acts as a from here while keeping b's token for later.
        String tb = token(ta);
        postAndRead("home.Meet/sendMeet", "code", "to_uid", b);
        assertEquals(b, postAndRead("home.Meet/history", "data.list.0.id"));
        postAndRead("User.Follow/add", "code", "to_uid", b);
        // After a follows b, b's profile lists a under guards by the nickname "Neo".
        assertEquals("Neo", postAndRead("User.Info/getInfo", "data.guards.0.nickname", "to_uid", b));
        server.setRecommendCooldown(60);
        // meetTime follows the recommend cooldown, 60 here, and must drop to 0 once a opens VIP.
        assertEquals("60", postAndRead("user.Visitor/meet", "data.meetTime"));
        postAndRead("User.Info/openVip", "code");
        assertEquals("0", postAndRead("user.Visitor/meet", "data.meetTime"));
        server.setRecommendCooldown(120);
        String room = postAndRead("Room.Live/call", "data.room_id", "to_uid", b);
        assertEquals(b, postAndRead("Room.Live/getInfo", "data.uid", "room_id", room, "to_uid", b));
        // Acts as b again: cancelling the meet makes is_meet "0".
        token(tb);
        postAndRead("home.Meet/cancel", "code");
        assertEquals("0", postAndRead("User.Info/getInfo", "data.is_meet", "to_uid", b));
        postAndRead("User.Account/logout", "code");
        // After b logs out, b's token is refused with code 1001.
        assertEquals("1001", postAndRead("User.Info/getInfo", "code", "to_uid", a));
    }

    @Test
    public void chatSocketAndUpload() throws Exception {
        String a = login("13700000004");
        String ta = token(null);
        String b = login("13700000005");
        // Registers before getInstance, so frames pushed as soon as the socket starts are not
        // missed; that first call happens while b's token is stored.
        EventBus.getDefault().register(this);
        SocketClient.getInstance();
        String tb = token(ta);
        postAndRead("Room.message/sendText", "code", "to_uid", b, "message", "m1");
        token(tb);
        // As b, the socket frame marks a's messages read, and the waitFor loop polls until the
        // newest one has is_read "1".
        SocketClient.getInstance().send("{\"type\":\"message.read\",\"data\":{\"from_uid\":\"" + a + "\"}}");
        waitFor(() -> "1".equals(postAndRead("Room.message/lists", "data.list.0.data.is_read", "to_uid", a)));
        token(ta);
        // As a, sends m2 and keeps its _request_id; b's socket must push m2 to onFrame.
        String id = postAndRead("Room.message/sendText", "data._request_id", "to_uid", b, "message", "m2");
        waitFor(() -> pushed.contains("m2"));
        EventBus.getDefault().unregister(this);
        // The single row before m2's cursor must be m1, the older message.
        assertEquals("m1", postAndRead("Room.message/lists", "data.list.0.data.data.msg", "to_uid", b, "_request_id", id, "_rows", "1"));
        File file = File.createTempFile("upl", ".txt");
        Files.write(file.toPath(), "kept".getBytes());
        String[] key = {null};
        // The callback records the object key, or "failed" so waitFor stops; the test then reads
        // the uploaded text back through getUrl.
        new OssUploader().upload(file.getPath(), new UploadCallback() {
            public void onUploadSuccess(Object request, Object result, String objectKey) {
                key[0] = objectKey;
            }

            public void onUploadFailure(Object request, ClientException clientException, ServiceException serviceException) {
                key[0] = "failed";
            }
        });
        waitFor(() -> key[0] != null);
        assertEquals("kept", new Scanner(new URL(new OssUploader().getUrl(key[0])).openStream()).next());
    }
}
