// Stand-in for the app's backend state and endpoints, written from its callers: every answer is
// computed from what earlier requests stored, nothing is canned.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class StubState {

    static final String BUCKET = "sns";

    /** Seconds a non-VIP user of type "1" waits after each served recommended list. */
    volatile int recommendCooldown = 120;

    private final SecureRandom random = new SecureRandom();

    static class User {
        String uid;
        String phone;
        String token;
        String nickname = "";
        String avatar = "";
        String sex = "1";
        String age = "";
        String address = "";
        String profession = "";
        String constellation = "";
        String signature = "";
        String hobby = "";
        String videoPrice = "0";
        String wechat = "";
        String voiceUrl = "";
        String voiceTime = "0";
        String cover = "";
        String userType = "1";
        String isVip = "0";
        String isSvip = "0";
        String level = "1";
        int gold;
        List<String> photos = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        boolean meet;
        long meetSeq;
        long lastRecommendAt;
        List<String> lastBatch;
        int recommendOffset;
    }

    static class Message {
        long id;
        String from;
        String to;
        String type;
        String msg;
        Map<String, Object> info;
        long createAt;
        boolean read;
    }

    static class Room {
        String id;
        String from;
        String to;
        long start;
        long end;
        String status;
    }

    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final List<Map<String, Object>> invitations = new ArrayList<>();
    private final List<Map<String, Object>> meetScores = new ArrayList<>();
    private final List<Map<String, Object>> liveScores = new ArrayList<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> refusals = new ArrayList<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<StubServer.Conn> conns = new ArrayList<>();
    private long nextUid = 10001;
    private long nextSeq = 1;
    private final List<String> demoUids = new ArrayList<>();

    // ---------------------------------------------------------------- dispatch

    synchronized String api(String path, Map<String, String> p, String host) {
        JsonObject out = new JsonObject();
        try {
            Object data = dispatch(path.toLowerCase(), p, host);
            out.addProperty("code", "0");
            out.addProperty("msg", data instanceof Ok ? ((Ok) data).msg : "ok");
            if (data instanceof Ok) {
                data = ((Ok) data).data;
            }
            if (data != null) {
                out.add("data", StubServer.GSON.toJsonTree(data));
            }
        } catch (ApiError e) {
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
        }
        return out.toString();
    }

    /** An answer with its own msg text. */
    private static class Ok {
        final String msg;
        final Object data;

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private Object dispatch(String api, Map<String, String> p, String host) throws ApiError {
        switch (api) {
            case "api/user.account/getphonecode":
                return getPhoneCode(p);
            case "api/user.account/loginbyphone":
                return loginByPhone(p, host);
            case "api/user.info/getconfig":
                return config(host);
            default:
                break;
        }
        User me = byToken.get(str(p, "token"));
        if (me == null) {
            throw new ApiError("1001", "请先登录");
        }
        switch (api) {
            case "api/user.account/logout":
                revokeToken(me);
                return new Ok("已退出登录", null);
            case "api/user.info/getinfo":
                return userJson(target(p, me, true), me, host);
            case "api/user.info/update":
                return update(me, p, host);
            case "api/user.info/feedback":
                return feedback(me, p);
            case "api/user.info/openvip":
                me.isVip = "1";
                return new Ok("VIP已开通", userJson(me, me, host));
            case "api/user.info/charge":
                return charge(me, p, host);
            case "api/home.meet/lists":
                return meetList(me, p, host);
            case "api/home.meet/add":
                if (!me.meet) {
                    me.meet = true;
                    me.meetSeq = nextSeq++;
                }
                return new Ok("已展示自己", null);
            case "api/home.meet/cancel":
                me.meet = false;
                return new Ok("已取消展示", null);
            case "api/home.meet/sendmeet":
                return sendMeet(me, p);
            case "api/home.meet/history":
                return meetHistory(me, p, host);
            case "api/home.meet/score":
                return meetScore(me, p);
            case "api/user.visitor/meet":
                return recommended(me, p, host);
            case "api/user.follow/add":
            case "api/user.follow/cancel":
                return follow(me, p, api.endsWith("/add"));
            case "api/room.live/call":
                return call(me, p);
            case "api/room.live/getinfo":
                return liveInfo(me, p, host);
            case "api/room.live/score":
                return liveScore(me, p);
            case "api/room.live/refuserecommendvideo":
                return refuse(me, p);
            case "api/room.live/complain":
                return complain(me, p);
            case "api/room.message/sendtext":
                return sendMessage(me, p, "text", host);
            case "api/room.message/sendvoice":
                return sendMessage(me, p, "voice", host);
            case "api/room.message/lists":
                return messageList(me, p, host);
            default:
                throw new ApiError("404", "接口不存在: " + api);
        }
    }

    // ---------------------------------------------------------------- account

    private Object getPhoneCode(Map<String, String> p) throws ApiError {
        String phone = str(p, "phone");
        if (!phone.matches("\\d{11}")) {
            throw new ApiError("1", "手机号错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        System.out.println("[StubServer] SMS to " + phone + ": your code is " + code);
        return new Ok("验证码已发送", null);
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    private Object loginByPhone(Map<String, String> p, String host) throws ApiError {
        String phone = str(p, "phone");
        String code = str(p, "code");
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new ApiError("1", "验证码错误");
        }
        smsCodes.remove(phone);
        User u = byPhone.get(phone);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.phone = phone;
            u.nickname = "用户" + phone.substring(phone.length() - 4);
            users.put(u.uid, u);
            byPhone.put(phone, u);
        }
        revokeToken(u);
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        byToken.put(u.token, u);
        return new Ok("登录成功", userJson(u, u, host));
    }

    private void revokeToken(User u) {
        if (u.token == null) {
            return;
        }
        byToken.remove(u.token);
        for (StubServer.Conn c : new ArrayList<>(conns)) {
            if (c.token.equals(u.token)) {
                c.close();
                conns.remove(c);
            }
        }
        u.token = null;
    }

    private Map<String, Object> config(String host) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("oss_endpoint", "http://" + host);
        m.put("oss_bucket", BUCKET);
        m.put("earn_money_url", "http://" + host + "/earn");
        return m;
    }

    String earnPage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>赚金币</title></head><body>"
                + "<h2>赚金币</h2><p>每完成一次视频通话或收到一次邀请即可获得金币。</p></body></html>";
    }

    // ---------------------------------------------------------------- profile

    private User target(Map<String, String> p, User me, boolean selfWhenEmpty) throws ApiError {
        String uid = str(p, "to_uid");
        if (uid.isEmpty() && selfWhenEmpty) {
            return me;
        }
        User u = users.get(uid);
        if (u == null) {
            throw new ApiError("1", "用户不存在");
        }
        return u;
    }

    private User other(Map<String, String> p, User me) throws ApiError {
        User u = target(p, me, false);
        if (u == me) {
            throw new ApiError("1", "不能对自己操作");
        }
        return u;
    }

    private Map<String, Object> userJson(User u, User viewer, String host) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        if (u == viewer) {
            m.put("token", u.token);
        }
        m.put("nickname", u.nickname);
        m.put("avatar", url(u.avatar, host));
        m.put("sex", u.sex);
        m.put("is_meet", u.meet ? "1" : "0");
        m.put("is_vip", u.isVip);
        m.put("is_svip", u.isSvip);
        m.put("level", u.level);
        m.put("user_type", u.userType);
        m.put("score", score(u));
        m.put("cover", url(u.cover, host));
        m.put("online", online(u));
        m.put("age", u.age);
        m.put("address", u.address);
        m.put("profession", u.profession);
        m.put("constellation", u.constellation);
        m.put("signature", u.signature);
        m.put("hobby", u.hobby);
        m.put("video_price", u.videoPrice);
        m.put("wechat", u.wechat);
        if (!u.voiceUrl.isEmpty()) {
            Map<String, Object> voice = new LinkedHashMap<>();
            voice.put("voice_url", url(u.voiceUrl, host));
            voice.put("voice_time", u.voiceTime);
            m.put("voice", voice);
        }
        m.put("photos", urls(u.photos, host));
        m.put("videos", urls(u.videos, host));
        List<Map<String, Object>> guards = new ArrayList<>();
        for (String f : follows) {
            String[] ab = f.split(">");
            if (ab[1].equals(u.uid) && guards.size() < 3) {
                guards.add(baseUser(users.get(ab[0]), host));
            }
        }
        m.put("guards", guards);
        m.put("is_follow", follows.contains(viewer.uid + ">" + u.uid) ? "1" : "0");
        m.put("gold", String.valueOf(u.gold));
        return m;
    }

    private Map<String, Object> baseUser(User u, String host) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("avatar", url(u.avatar, host));
        m.put("nickname", u.nickname);
        return m;
    }

    private String online(User u) {
        return u.token != null ? "1" : "0";
    }

    /** Average of the meet scores the user received, one decimal; "0.0" before any. */
    private String score(User u) {
        int sum = 0;
        int n = 0;
        for (Map<String, Object> s : meetScores) {
            if (u.uid.equals(s.get("to_uid"))) {
                sum += (Integer) s.get("score");
                n++;
            }
        }
        return n == 0 ? "0.0" : String.format(Locale.US, "%.1f", sum / (double) n);
    }

    private Object update(User me, Map<String, String> p, String host) throws ApiError {
        if (p.containsKey("nickname")) {
            String nick = str(p, "nickname");
            if (nick.isEmpty()) {
                throw new ApiError("1", "昵称不能为空");
            }
            if (nick.length() > 20) {
                throw new ApiError("1", "昵称不能超过20个字");
            }
            me.nickname = nick;
        }
        if (p.containsKey("sex") && !"1".equals(p.get("sex")) && !"2".equals(p.get("sex"))) {
            throw new ApiError("1", "性别错误");
        }
        me.avatar = p.containsKey("avatar") ? str(p, "avatar") : me.avatar;
        me.sex = p.containsKey("sex") ? str(p, "sex") : me.sex;
        me.age = p.containsKey("age") ? str(p, "age") : me.age;
        me.address = p.containsKey("address") ? str(p, "address") : me.address;
        me.profession = p.containsKey("profession") ? str(p, "profession") : me.profession;
        me.constellation = p.containsKey("constellation") ? str(p, "constellation") : me.constellation;
        me.signature = p.containsKey("signature") ? str(p, "signature") : me.signature;
        me.hobby = p.containsKey("hobby") ? str(p, "hobby") : me.hobby;
        me.wechat = p.containsKey("wechat") ? str(p, "wechat") : me.wechat;
        me.cover = p.containsKey("cover") ? str(p, "cover") : me.cover;
        me.voiceUrl = p.containsKey("voice_url") ? str(p, "voice_url") : me.voiceUrl;
        me.voiceTime = p.containsKey("voice_time") ? str(p, "voice_time") : me.voiceTime;
        me.videoPrice = p.containsKey("video_price") ? str(p, "video_price") : me.videoPrice;
        me.userType = p.containsKey("user_type") ? str(p, "user_type") : me.userType;
        if (p.containsKey("photos")) {
            me.photos = split(str(p, "photos"));
        }
        if (p.containsKey("videos")) {
            me.videos = split(str(p, "videos"));
        }
        return new Ok("保存成功", userJson(me, me, host));
    }

    private Object feedback(User me, Map<String, String> p) throws ApiError {
        String content = str(p, "content");
        String images = str(p, "images");
        if (content.isEmpty() && images.isEmpty()) {
            throw new ApiError("1", "请输入反馈内容");
        }
        Map<String, Object> f = record(me);
        f.put("content", content);
        f.put("images", split(images));
        f.put("contact", str(p, "contact"));
        feedbacks.add(f);
        return new Ok("提交成功", idOf(f));
    }

    private Object charge(User me, Map<String, String> p, String host) throws ApiError {
        int gold;
        try {
            gold = Integer.parseInt(str(p, "gold"));
        } catch (NumberFormatException e) {
            gold = 0;
        }
        if (gold <= 0) {
            throw new ApiError("1", "充值金额错误");
        }
        me.gold += gold;
        return new Ok("充值成功", userJson(me, me, host));
    }

    // ---------------------------------------------------------------- meet

    private Object meetList(User me, Map<String, String> p, String host) {
        long cursor = cursor(p);
        int rows = rows(p, 20);
        List<User> shown = new ArrayList<>();
        for (User u : users.values()) {
            if (u.meet && u.meetSeq < cursor) {
                shown.add(u);
            }
        }
        Collections.sort(shown, (a, b) -> Long.compare(b.meetSeq, a.meetSeq));
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : shown.subList(0, Math.min(rows, shown.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.uid);
            m.put("avatar", url(u.avatar, host));
            m.put("nickname", u.nickname);
            m.put("score", score(u));
            m.put("sex", u.sex);
            m.put("age", u.age);
            m.put("_request_id", String.valueOf(u.meetSeq));
            list.add(m);
        }
        return listOf(list);
    }

    private Object sendMeet(User me, Map<String, String> p) throws ApiError {
        User to = other(p, me);
        if (!to.meet) {
            throw new ApiError("1", "对方已取消展示");
        }
        Map<String, Object> inv = record(me);
        inv.put("to_uid", to.uid);
        invitations.add(inv);
        return new Ok("邀请已发送", idOf(inv));
    }

    /** The users I invited, newest invitation first, one row per user. */
    private Object meetHistory(User me, Map<String, String> p, String host) {
        long cursor = cursor(p);
        int rows = rows(p, 20);
        Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
        for (int i = invitations.size() - 1; i >= 0; i--) {
            Map<String, Object> inv = invitations.get(i);
            if (me.uid.equals(inv.get("uid")) && !latest.containsKey((String) inv.get("to_uid"))) {
                latest.put((String) inv.get("to_uid"), inv);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> inv : latest.values()) {
            long id = (Long) inv.get("id");
            if (id >= cursor || list.size() >= rows) {
                continue;
            }
            User u = users.get((String) inv.get("to_uid"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.uid);
            m.put("avatar", url(u.avatar, host));
            m.put("nickname", u.nickname);
            m.put("intimacy", String.valueOf(intimacy(me, u)));
            m.put("is_vip", u.isVip);
            m.put("is_svip", u.isSvip);
            m.put("level", u.level);
            m.put("user_type", u.userType);
            m.put("_request_id", String.valueOf(id));
            list.add(m);
        }
        return listOf(list);
    }

    /** Invitations and chat messages between the two users. */
    private int intimacy(User a, User b) {
        int n = 0;
        for (Map<String, Object> inv : invitations) {
            if (pair(a, b, (String) inv.get("uid"), (String) inv.get("to_uid"))) {
                n++;
            }
        }
        for (Message msg : messages) {
            if (pair(a, b, msg.from, msg.to)) {
                n++;
            }
        }
        return n;
    }

    private static boolean pair(User a, User b, String from, String to) {
        return (a.uid.equals(from) && b.uid.equals(to)) || (b.uid.equals(from) && a.uid.equals(to));
    }

    private Object meetScore(User me, Map<String, String> p) throws ApiError {
        User to = other(p, me);
        int score = score(p);
        Map<String, Object> s = record(me);
        s.put("to_uid", to.uid);
        s.put("score", score);
        meetScores.add(s);
        return new Ok("评价成功", null);
    }

    private Object recommended(User me, Map<String, String> p, String host) {
        int rows = rows(p, 10);
        boolean gated = "1".equals(me.userType) && !"1".equals(me.isVip);
        long now = System.currentTimeMillis();
        long left = me.lastBatch == null ? 0
                : me.lastRecommendAt + recommendCooldown * 1000L - now;
        List<String> batch;
        if (gated && left > 0) {
            // Still cooling down: the last served list again, with the seconds left.
            batch = me.lastBatch;
        } else {
            List<String> candidates = new ArrayList<>();
            for (User u : users.values()) {
                if (u != me) {
                    candidates.add(u.uid);
                }
            }
            batch = new ArrayList<>();
            int n = Math.min(rows, candidates.size());
            for (int i = 0; i < n; i++) {
                batch.add(candidates.get((me.recommendOffset + i) % candidates.size()));
            }
            me.recommendOffset = candidates.isEmpty() ? 0 : (me.recommendOffset + n) % candidates.size();
            me.lastBatch = batch;
            me.lastRecommendAt = now;
            left = gated ? recommendCooldown * 1000L : 0;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : batch) {
            User u = users.get(uid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", u.uid);
            m.put("nickname", u.nickname);
            m.put("avatar", url(u.avatar, host));
            m.put("cover", url(u.cover.isEmpty() ? u.avatar : u.cover, host));
            m.put("sex", u.sex);
            m.put("age", u.age);
            m.put("address", u.address);
            m.put("online", online(u));
            m.put("level", u.level);
            m.put("video_price", u.videoPrice);
            m.put("user_type", u.userType);
            m.put("is_vip", u.isVip);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("meetTime", String.valueOf(gated ? (left + 999) / 1000 : 0));
        return data;
    }

    private Object follow(User me, Map<String, String> p, boolean add) throws ApiError {
        User to = other(p, me);
        String key = me.uid + ">" + to.uid;
        if (add) {
            follows.add(key);
        } else {
            follows.remove(key);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("to_uid", to.uid);
        m.put("is_follow", add ? "1" : "0");
        return new Ok(add ? "关注成功" : "已取消关注", m);
    }

    // ---------------------------------------------------------------- live

    private Object call(User me, Map<String, String> p) throws ApiError {
        User to = other(p, me);
        if (to.token == null) {
            throw new ApiError("1", to.nickname + " 不在线，请稍后再试");
        }
        Room r = new Room();
        r.id = String.valueOf(nextSeq++);
        r.from = me.uid;
        r.to = to.uid;
        r.start = System.currentTimeMillis();
        r.status = "calling";
        rooms.put(r.id, r);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("room_id", r.id);
        m.put("to_uid", to.uid);
        m.put("status", r.status);
        return new Ok("已向 " + to.nickname + " 发起视频通话请求", m);
    }

    private Room room(User me, Map<String, String> p) throws ApiError {
        Room r = rooms.get(str(p, "room_id"));
        if (r == null || (!me.uid.equals(r.from) && !me.uid.equals(r.to))) {
            throw new ApiError("1", "房间不存在");
        }
        return r;
    }

    private Object liveInfo(User me, Map<String, String> p, String host) throws ApiError {
        Room r = room(me, p);
        String peerUid = me.uid.equals(r.from) ? r.to : r.from;
        User peer = users.get(peerUid);
        long end = r.end > 0 ? r.end : System.currentTimeMillis();
        long secs = Math.max(0, (end - r.start) / 1000);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nickname", peer.nickname);
        m.put("uid", peer.uid);
        m.put("avatar", url(peer.avatar, host));
        m.put("page_cover", url(peer.cover.isEmpty() ? peer.avatar : peer.cover, host));
        m.put("time", String.format("%02d:%02d", secs / 60, secs % 60));
        return m;
    }

    private Object liveScore(User me, Map<String, String> p) throws ApiError {
        Room r = room(me, p);
        int score = score(p);
        Map<String, Object> s = record(me);
        s.put("room_id", r.id);
        s.put("to_uid", str(p, "to_uid"));
        s.put("score", score);
        s.put("content", str(p, "content"));
        liveScores.add(s);
        if (r.end == 0) {
            r.end = System.currentTimeMillis();
            r.status = "finished";
        }
        return new Ok("评价成功", null);
    }

    private Object refuse(User me, Map<String, String> p) throws ApiError {
        User from = other(p, me);
        Map<String, Object> s = record(me);
        s.put("to_uid", from.uid);
        refusals.add(s);
        for (Room r : rooms.values()) {
            if (from.uid.equals(r.from) && me.uid.equals(r.to) && "calling".equals(r.status)) {
                r.status = "refused";
                r.end = System.currentTimeMillis();
            }
        }
        return new Ok("已拒绝", null);
    }

    private Object complain(User me, Map<String, String> p) throws ApiError {
        User to = other(p, me);
        String content = str(p, "content");
        if (content.isEmpty()) {
            throw new ApiError("1", "请填写投诉内容");
        }
        Map<String, Object> c = record(me);
        c.put("to_uid", to.uid);
        c.put("room_id", str(p, "room_id"));
        c.put("room_type", str(p, "room_type"));
        c.put("content", content);
        complaints.add(c);
        return new Ok("投诉已提交", idOf(c));
    }

    // ---------------------------------------------------------------- chat

    private Object sendMessage(User me, Map<String, String> p, String type, String host) throws ApiError {
        User to = other(p, me);
        Message msg = new Message();
        msg.type = type;
        if ("text".equals(type)) {
            msg.msg = str(p, "message");
            if (msg.msg.isEmpty()) {
                throw new ApiError("1", "消息不能为空");
            }
        } else {
            String voiceUrl = str(p, "voice_url");
            if (voiceUrl.isEmpty()) {
                throw new ApiError("1", "语音上传失败");
            }
            msg.msg = "[语音]";
            msg.info = new LinkedHashMap<>();
            msg.info.put("voice_url", voiceUrl);
            msg.info.put("voice_time", str(p, "voice_time"));
        }
        msg.id = nextSeq++;
        msg.from = me.uid;
        msg.to = to.uid;
        msg.createAt = System.currentTimeMillis() / 1000;
        messages.add(msg);
        Map<String, Object> item = messageItem(msg, host);
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("type", "message");
        frame.putAll(item);
        String line = StubServer.GSON.toJson(frame);
        for (StubServer.Conn c : new ArrayList<>(conns)) {
            if (me.uid.equals(c.uid) || to.uid.equals(c.uid)) {
                c.send(line);
            }
        }
        return new Ok("发送成功", item);
    }

    /** {"_request_id":"id","data":{fromUser,toUser,data:{type,msg,create_at,info},_request_id,is_read}} */
    private Map<String, Object> messageItem(Message msg, String host) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("type", msg.type);
        inner.put("msg", msg.msg);
        inner.put("create_at", String.valueOf(msg.createAt));
        if (msg.info != null) {
            inner.put("info", msg.info);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fromUser", baseUser(users.get(msg.from), host));
        data.put("toUser", baseUser(users.get(msg.to), host));
        data.put("data", inner);
        data.put("_request_id", String.valueOf(msg.id));
        data.put("is_read", msg.read ? "1" : "0");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_request_id", String.valueOf(msg.id));
        item.put("data", data);
        return item;
    }

    /** The conversation with to_uid: the page of messages just older than _request_id, oldest first. */
    private Object messageList(User me, Map<String, String> p, String host) throws ApiError {
        User to = other(p, me);
        long cursor = cursor(p);
        int rows = rows(p, 20);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && page.size() < rows; i--) {
            Message msg = messages.get(i);
            if (msg.id < cursor && pair(me, to, msg.from, msg.to)) {
                page.add(0, messageItem(msg, host));
            }
        }
        return listOf(page);
    }

    // ---------------------------------------------------------------- socket

    synchronized boolean attach(StubServer.Conn c) {
        User u = byToken.get(c.token);
        if (u == null) {
            return false;
        }
        c.uid = u.uid;
        conns.add(c);
        c.send("{\"type\":\"connected\",\"data\":{\"uid\":\"" + u.uid + "\"}}");
        return true;
    }

    synchronized void detach(StubServer.Conn c) {
        conns.remove(c);
    }

    synchronized void closeAllConnections() {
        for (StubServer.Conn c : conns) {
            c.close();
        }
        conns.clear();
    }

    /** Frames from the app: {"type":"message.read","data":{"from_uid":"..."}} and "ping". */
    synchronized void onFrame(StubServer.Conn c, JsonObject frame) {
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        if ("message.read".equals(type)) {
            JsonElement data = frame.get("data");
            String from = data != null && data.isJsonObject() && data.getAsJsonObject().has("from_uid")
                    ? data.getAsJsonObject().get("from_uid").getAsString() : "";
            int n = 0;
            for (Message msg : messages) {
                if (msg.from.equals(from) && msg.to.equals(c.uid) && !msg.read) {
                    msg.read = true;
                    n++;
                }
            }
            c.send("{\"type\":\"message.read.ok\",\"data\":{\"from_uid\":\"" + from + "\",\"count\":\"" + n + "\"}}");
        } else if ("ping".equals(type)) {
            c.send("{\"type\":\"pong\"}");
        } else {
            c.send("{\"type\":\"error\",\"code\":\"1\",\"msg\":\"unknown frame type\"}");
        }
    }

    // ---------------------------------------------------------------- upload store

    /** Path-style "bucket/key"; the Authorization header is "OSS <user token>:<signature>". */
    boolean putObject(String bucketKey, byte[] data, String authorization) {
        String token = "";
        if (authorization != null && authorization.startsWith("OSS ") && authorization.indexOf(':') > 4) {
            token = authorization.substring(4, authorization.indexOf(':'));
        }
        synchronized (this) {
            if (!byToken.containsKey(token) || !bucketKey.startsWith(BUCKET + "/")) {
                return false;
            }
        }
        objects.put(bucketKey, data);
        return true;
    }

    byte[] getObject(String bucketKey) {
        return objects.get(bucketKey);
    }

    // ---------------------------------------------------------------- demo users

    /** Demo users made through the same requests the app sends, so the screens have content. */
    synchronized void seed() {
        String host = "seed";
        String[][] demo = {
                // phone, nickname, sex, age, address, profession, user_type, video_price, wechat, signature
                {"13900000001", "小雨", "2", "22", "杭州", "设计师", "2", "60", "xiaoyu_22", "喜欢旅行和摄影"},
                {"13900000002", "阿杰", "1", "26", "上海", "程序员", "1", "0", "ajie_sh", "周末一起打球吗"},
                {"13900000003", "Luna", "2", "24", "成都", "主播", "2", "80", "luna_cd", "每晚八点准时开播"},
                {"13900000004", "晴天", "2", "21", "广州", "学生", "1", "0", "qingtian21", "晴天的心情最好"},
                {"13900000005", "木木", "1", "28", "北京", "摄影师", "1", "0", "mumu_bj", "用镜头记录生活"},
                {"13900000006", "Kiki", "2", "23", "深圳", "舞蹈老师", "2", "50", "kiki_sz", "跳舞是我的快乐"},
        };
        int[][] colors = {{239, 122, 140}, {90, 160, 245}, {171, 120, 230}, {250, 190, 80}, {80, 190, 150}, {245, 140, 90}};
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < demo.length; i++) {
            String[] d = demo[i];
            api("api/User.Account/getphonecode", map("phone", d[0]), host);
            api("api/User.Account/loginByPhone", map("phone", d[0], "code", lastSms.get(d[0])), host);
            User u = byPhone.get(d[0]);
            String avatarKey = BUCKET + "/seed/avatar_" + u.uid + ".png";
            String coverKey = BUCKET + "/seed/cover_" + u.uid + ".png";
            objects.put(avatarKey, png(colors[i], 96, 96));
            objects.put(coverKey, png(colors[(i + 1) % colors.length], 160, 220));
            api("api/User.Info/update", map("token", u.token, "nickname", d[1], "sex", d[2], "age", d[3],
                    "address", d[4], "profession", d[5], "user_type", d[6], "video_price", d[7],
                    "wechat", d[8], "signature", d[9], "avatar", "/" + avatarKey, "cover", "/" + coverKey,
                    "photos", "/" + coverKey + ",/" + avatarKey, "constellation", "天秤座", "hobby", "音乐,电影"), host);
            api("api/home.Meet/add", map("token", u.token), host);
            tokens.add(u.token);
            demoUids.add(u.uid);
        }
        for (int i = 0; i < tokens.size(); i++) {
            String to = demoUids.get((i + 1) % demoUids.size());
            api("api/home.Meet/score", map("token", tokens.get(i), "to_uid", to, "score", String.valueOf(3 + i % 3)), host);
        }
    }

    synchronized String demoSummary() {
        StringBuilder sb = new StringBuilder();
        for (String uid : demoUids) {
            User u = users.get(uid);
            sb.append(sb.length() == 0 ? "" : ", ").append(u.nickname).append(" (uid ").append(uid)
                    .append(", phone ").append(u.phone).append(')');
        }
        return sb.toString();
    }

    /** A small solid PNG with a lighter disc, made without AWT. */
    static byte[] png(int[] rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int dx = x - w / 2;
                    int dy = y - h / 2;
                    boolean disc = dx * dx + dy * dy < (w * w) / 9;
                    for (int c = 0; c < 3; c++) {
                        raw.write(disc ? Math.min(255, rgb[c] + 60) : rgb[c]);
                    }
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped);
            z.write(raw.toByteArray());
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", zipped.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> record(User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextSeq++);
        m.put("uid", me.uid);
        m.put("create_at", System.currentTimeMillis() / 1000);
        return m;
    }

    private static Map<String, Object> idOf(Map<String, Object> rec) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(rec.get("id")));
        return m;
    }

    private static Map<String, Object> listOf(List<?> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return m;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static long cursor(Map<String, String> p) {
        try {
            long c = Long.parseLong(str(p, "_request_id"));
            return c <= 0 ? Long.MAX_VALUE : c;
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private static int rows(Map<String, String> p, int def) {
        try {
            int r = Integer.parseInt(str(p, "_rows"));
            return r <= 0 ? def : Math.min(r, 100);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int score(Map<String, String> p) throws ApiError {
        int s;
        try {
            s = (int) Double.parseDouble(str(p, "score"));
        } catch (NumberFormatException e) {
            s = 0;
        }
        if (s < 1 || s > 5) {
            throw new ApiError("1", "请选择评分");
        }
        return s;
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** Stored paths of this server ("/bucket/key") become full URLs for the asking host. */
    private static String url(String v, String host) {
        return v != null && v.startsWith("/") ? "http://" + host + v : v;
    }

    private static List<String> urls(List<String> vs, String host) {
        List<String> out = new ArrayList<>();
        for (String v : vs) {
            out.add(url(v, host));
        }
        return out;
    }
}
