// Stand-in for the app's backend (HTTP API, message socket, upload store and SMS gateway), written
// from its callers: every answer is computed from what earlier requests stored, nothing is canned.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/** HTTP (API, upload store /bucket/key, earn page) on one port; on the other the message socket: token line, then JSON lines. */
public class StubServer {
    static final String BUCKET = "sns";
    /** Profile fields update may set, each with its default. */
    private static final String[] FIELDS = {"nickname", "", "avatar", "", "sex", "1", "age", "", "address", "",
            "profession", "", "constellation", "", "signature", "", "hobby", "", "video_price", "0", "wechat", "",
            "cover", "", "user_type", "1", "voice_url", "", "voice_time", "0", "photos", "", "videos", ""};
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ServerSocket socketServer;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private volatile int recommendCooldown = 120;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    /** Stored requests by kind, oldest first. */
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Conn> conns = new ArrayList<>();
    private long nextUid = 10001;
    private long nextSeq = 1;
    private String host;

    static class User {
        String uid, token, isVip = "0";
        final Map<String, String> fields = new HashMap<>();
        List<String> lastBatch;
        boolean meet;
        long meetSeq, lastRecommendAt;
        int gold, recommendOffset;
    }

    static class Message {
        long id, createAt = System.currentTimeMillis() / 1000;
        String from, to, type, msg;
        Map<String, Object> info;
        boolean read;
    }

    static class Room {
        String id, from, to;
        long start = System.currentTimeMillis(), end;
    }

    static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Conn {
        Socket socket;
        String token, uid;

        synchronized void send(String frame) {
            try {
                socket.getOutputStream().write((frame + "\n").getBytes(UTF_8));
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private StubServer(int httpPort, int socketPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        socketServer = new ServerSocket(socketPort, 50, lo);
        http.start();
        pool.execute(this::acceptLoop);
        seed();
    }

    public static StubServer start(int httpPort, int socketPort) {
        try {
            return new StubServer(httpPort, socketPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void stop() {
        http.stop(0);
        close(socketServer);
        conns.forEach(c -> close(c.socket));
        pool.shutdownNow();
    }

    /** The last code "sent" by SMS to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Seconds a non-VIP user waits after each served recommended list (120 by default). */
    public void setRecommendCooldown(int seconds) {
        recommendCooldown = seconds;
    }

    public static void main(String[] args) {
        start(18080, 18081);
        System.out.println("[StubServer] on 127.0.0.1:18080 and :18081");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.toLowerCase().startsWith("api/")) {
                Map<String, String> p = new HashMap<>();
                for (String pair : new String(body, UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String json = api(path, p, ex.getRequestHeaders().getFirst("Host"));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
            } else if (path.equalsIgnoreCase("earn")) {
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><h2>赚金币</h2><p>完成视频通话即可获得金币</p></html>".getBytes(UTF_8));
            } else if ("PUT".equals(ex.getRequestMethod())) {
                // the OSS SDK wants a bare 200, or its XML error
                boolean ok = putObject(path, body, ex.getRequestHeaders().getFirst("Authorization"));
                send(ex, ok ? 200 : 403, "application/xml", (ok ? "" : "<Error><Code>AccessDenied</Code></Error>").getBytes(UTF_8));
            } else {
                byte[] data = objects.get(path);
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? "not found".getBytes(UTF_8) : data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = socketServer.accept();
                pool.execute(() -> serve(s));
            }
        } catch (Exception stopped) {
            // by stop()
        }
    }

    private void serve(Socket s) {
        Conn c = new Conn();
        c.socket = s;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            c.token = in.readLine();
            for (String line; attach(c) && (line = in.readLine()) != null; ) {
                try {
                    onFrame(c, JsonParser.parseString(line).getAsJsonObject());
                } catch (RuntimeException ignored) {
                }
            }
        } catch (IOException ignored) {
        } finally {
            detach(c);
            close(s);
        }
    }

    /** Whether the socket's token is valid; files the socket under its user. */
    private synchronized boolean attach(Conn c) {
        User u = byToken.get(c.token);
        if (u != null && c.uid == null) {
            c.uid = u.uid;
            conns.add(c);
        }
        return u != null;
    }

    private synchronized void detach(Conn c) {
        conns.remove(c);
    }

    /** {"type":"message.read","data":{"from_uid":..}} marks those messages to me read. */
    private synchronized void onFrame(Conn c, JsonObject frame) {
        if (byToken.containsKey(c.token) && "message.read".equals(frame.get("type").getAsString())) {
            String from = frame.getAsJsonObject("data").get("from_uid").getAsString();
            for (Message m : messages) {
                m.read |= m.from.equals(from) && m.to.equals(c.uid);
            }
        }
    }

    /** Path-style "bucket/key", signed "OSS <user token>:<signature>". */
    private synchronized boolean putObject(String bucketKey, byte[] data, String auth) {
        // The part before the colon must be a logged-in user's token, and the signature after it
        // is not checked; OSS takes an AccessKey ID there and verifies the signature against it.
        boolean ok = auth != null && byToken.containsKey(auth.replaceFirst("^OSS (.*):.*$", "$1"));
        if (ok) {
            objects.put(bucketKey, data);
        }
        return ok;
    }

    /** One API request: {"code":"0","msg":..,"data":..} or an error code with its msg. */
    synchronized String api(String path, Map<String, String> p, String host) {
        this.host = host;
        JsonObject out = new JsonObject();
        try {
            Object[] answer = dispatch(path.toLowerCase(), p);
            out.addProperty("code", "0");
            out.addProperty("msg", (String) answer[0]);
            if (answer[1] != null) {
                out.add("data", gson.toJsonTree(answer[1]));
            }
        } catch (ApiError e) {
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
        }
        return out.toString();
    }

    private static Object[] ok(String msg, Object data) {
        return new Object[]{msg, data};
    }

    private Object[] dispatch(String api, Map<String, String> p) {
        User me = byToken.get(str(p, "token"));
        if (me == null && !api.matches(".*/(getphonecode|loginbyphone|getconfig)")) {
            throw new ApiError("1001", "请先登录");
        }
        switch (api) {
            case "api/user.account/getphonecode":
                String phone = str(p, "phone");
                need(phone.matches("\\d{11}"), "手机号错误");
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                // The code is only printed here and kept for lastSmsCode; no text message reaches
                // the phone.
                System.out.println("[StubServer] SMS to " + phone + ": your code is " + smsCodes.get(phone));
                return ok("验证码已发送", null);
            case "api/user.account/loginbyphone":
                return loginByPhone(p);
            case "api/user.info/getconfig":
                return ok("ok", map("oss_endpoint", "http://" + host, "oss_bucket", BUCKET, "earn_money_url", "http://" + host + "/earn"));
            case "api/user.account/logout":
                byToken.remove(me.token); // requests, frames and pushes with it stop
                me.token = null;
                return ok("已退出登录", null);
            case "api/user.info/getinfo":
                return ok("ok", userJson(str(p, "to_uid").isEmpty() ? me : target(p), me));
            case "api/user.info/update":
                for (int i = 0; i < FIELDS.length; i += 2) {
                    if (p.containsKey(FIELDS[i])) {
                        me.fields.put(FIELDS[i], str(p, FIELDS[i]));
                    }
                }
                return ok("保存成功", userJson(me, me));
            case "api/user.info/feedback":
                need(!str(p, "content").isEmpty() || !str(p, "images").isEmpty(), "请输入反馈内容");
                return ok("提交成功", record("feedback", me, p));
            case "api/user.info/openvip":
                me.isVip = "1";
                return ok("VIP已开通", userJson(me, me));
            case "api/user.info/charge":
                me.gold += num(p, "gold");
                return ok("充值成功", userJson(me, me));
            case "api/home.meet/lists":
                return ok("ok", meetList(p));
            case "api/home.meet/add":
                if (!me.meet) {
                    me.meet = true;
                    me.meetSeq = nextSeq++;
                }
                return ok("已展示自己", null);
            case "api/home.meet/cancel":
                me.meet = false;
                return ok("已取消展示", null);
            case "api/home.meet/sendmeet":
                need(target(p).meet, "对方已取消展示");
                return ok("邀请已发送", record("invite", me, p));
            case "api/home.meet/history":
                return ok("ok", meetHistory(me, p));
            case "api/home.meet/score":
                target(p);
                checkScore(p);
                record("score", me, p);
                return ok("评价成功", null);
            case "api/user.visitor/meet":
                return ok("ok", recommended(me, p));
            case "api/user.follow/add":
            case "api/user.follow/cancel":
                boolean add = api.endsWith("/add");
                String key = me.uid + ">" + target(p).uid;
                if (add) {
                    follows.add(key);
                } else {
                    follows.remove(key);
                }
                return ok(add ? "关注成功" : "已取消关注", map("to_uid", str(p, "to_uid"), "is_follow", add ? "1" : "0"));
            case "api/room.live/call":
                return call(me, target(p));
            case "api/room.live/getinfo":
                Room r = room(me, p);
                User peer = users.get(me.uid.equals(r.from) ? r.to : r.from);
                long secs = ((r.end > 0 ? r.end : System.currentTimeMillis()) - r.start) / 1000;
                Map<String, Object> live = pick(peer, "nickname", "uid", "avatar", "cover");
                live.put("page_cover", live.remove("cover"));
                live.put("time", String.format("%02d:%02d", secs / 60, secs % 60));
                return ok("ok", live);
            case "api/room.live/score":
                Room room = room(me, p);
                checkScore(p);
                record("live_score", me, p);
                room.end = room.end == 0 ? System.currentTimeMillis() : room.end;
                return ok("评价成功", null);
            case "api/room.live/refuserecommendvideo":
            case "api/room.live/complain":
                target(p);
                return ok(api.endsWith("complain") ? "投诉已提交" : "已拒绝", record(api.substring(14), me, p));
            case "api/room.message/sendtext":
            case "api/room.message/sendvoice":
                return sendMessage(me, p, api.endsWith("text") ? "text" : "voice");
            case "api/room.message/lists":
                User to = target(p);
                long cursor = cursor(p);
                List<Object> page = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0 && page.size() < rows(p, 20); i--) {
                    Message m = messages.get(i);
                    if (m.id < cursor && pair(me, to, m.from, m.to)) {
                        page.add(0, messageItem(m));
                    }
                }
                return ok("ok", map("list", page));
            default:
                throw new ApiError("404", "接口不存在: " + api);
        }
    }

    private Object[] loginByPhone(Map<String, String> p) {
        String phone = str(p, "phone");
        need(str(p, "code").equals(smsCodes.get(phone)), "验证码错误");
        User u = byPhone.get(phone);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            for (int i = 0; i < FIELDS.length; i += 2) {
                u.fields.put(FIELDS[i], FIELDS[i + 1]);
            }
            u.fields.put("nickname", "用户" + phone.substring(phone.length() - 4));
            users.put(u.uid, u);
            byPhone.put(phone, u);
        }
        byToken.remove(u.token);
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        byToken.put(u.token, u);
        return ok("登录成功", userJson(u, u));
    }

    private User target(Map<String, String> p) {
        User u = users.get(str(p, "to_uid"));
        need(u != null, "用户不存在");
        return u;
    }

    /** The profile as getInfo shows it to the viewer (null: to nobody in particular). */
    private Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> m = map("uid", u.uid, "token", u == viewer ? u.token : null);
        for (int i = 0; i < FIELDS.length - 8; i += 2) { // all but voice, photos and videos
            m.put(FIELDS[i], u.fields.get(FIELDS[i]));
        }
        m.put("avatar", url(u.fields.get("avatar")));
        m.put("cover", url(u.fields.get("cover").isEmpty() ? u.fields.get("avatar") : u.fields.get("cover")));
        m.putAll(map("is_meet", u.meet ? "1" : "0", "is_vip", u.isVip, "is_svip", "0", "level", "1",
                "score", score(u), "online", u.token != null ? "1" : "0", "gold", String.valueOf(u.gold)));
        if (!u.fields.get("voice_url").isEmpty()) {
            m.put("voice", map("voice_url", url(u.fields.get("voice_url")), "voice_time", u.fields.get("voice_time")));
        }
        m.put("photos", urls(u.fields.get("photos")));
        m.put("videos", urls(u.fields.get("videos")));
        m.put("guards", follows.stream().filter(f -> f.endsWith(">" + u.uid)).limit(3)
                .map(f -> base(users.get(f.split(">")[0]))).collect(Collectors.toList()));
        m.put("is_follow", viewer != null && follows.contains(viewer.uid + ">" + u.uid) ? "1" : "0");
        return m;
    }

    private Map<String, Object> base(User u) {
        return map("uid", u.uid, "avatar", url(u.fields.get("avatar")), "nickname", u.fields.get("nickname"));
    }

    private Map<String, Object> pick(User u, String... keys) {
        Map<String, Object> all = userJson(u, null);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, all.get(k));
        }
        return m;
    }

    /** Average of the meet scores the user received. */
    private String score(User u) {
        OptionalDouble avg = list("score").stream().filter(s -> u.uid.equals(s.get("to_uid")))
                .mapToInt(s -> Integer.parseInt(s.get("score"))).average();
        return String.format(Locale.US, "%.1f", avg.orElse(0));
    }

    /** Users who show themselves, newest first, from just below the cursor. */
    private Object meetList(Map<String, String> p) {
        long cursor = cursor(p);
        return map("list", users.values().stream().filter(u -> u.meet && u.meetSeq < cursor)
                .sorted((a, b) -> Long.compare(b.meetSeq, a.meetSeq)).limit(rows(p, 20)).map(u -> {
                    Map<String, Object> m = pick(u, "avatar", "nickname", "score", "sex", "age");
                    m.putAll(map("id", u.uid, "_request_id", String.valueOf(u.meetSeq)));
                    return m;
                }).collect(Collectors.toList()));
    }

    /** The users I invited, newest invitation first, one row per user. */
    private Object meetHistory(User me, Map<String, String> p) {
        long cursor = cursor(p);
        Set<String> seen = new LinkedHashSet<>();
        List<Object> list = new ArrayList<>();
        List<Map<String, String>> invites = list("invite");
        for (int i = invites.size() - 1; i >= 0; i--) {
            Map<String, String> inv = invites.get(i);
            long id = Long.parseLong(inv.get("id"));
            if (me.uid.equals(inv.get("uid")) && seen.add(inv.get("to_uid")) && id < cursor && list.size() < rows(p, 20)) {
                User u = users.get(inv.get("to_uid"));
                long intimacy = invites.stream().filter(x -> pair(me, u, x.get("uid"), x.get("to_uid"))).count()
                        + messages.stream().filter(x -> pair(me, u, x.from, x.to)).count();
                Map<String, Object> m = pick(u, "avatar", "nickname", "is_vip", "is_svip", "level", "user_type");
                m.putAll(map("id", u.uid, "intimacy", String.valueOf(intimacy), "_request_id", String.valueOf(id)));
                list.add(m);
            }
        }
        return map("list", list);
    }

    /** Other users in turn; meetTime: seconds a non-VIP user waits for the next batch. */
    private Object recommended(User me, Map<String, String> p) {
        boolean gated = "1".equals(me.fields.get("user_type")) && !"1".equals(me.isVip);
        long now = System.currentTimeMillis();
        long left = me.lastBatch == null ? 0 : me.lastRecommendAt + recommendCooldown * 1000L - now;
        if (!gated || left <= 0) {
            List<String> all = new ArrayList<>(users.keySet());
            all.remove(me.uid);
            me.lastBatch = new ArrayList<>();
            for (int i = 0; i < Math.min(rows(p, 10), all.size()); i++) {
                me.lastBatch.add(all.get((me.recommendOffset + i) % all.size()));
            }
            me.recommendOffset = all.isEmpty() ? 0 : (me.recommendOffset + me.lastBatch.size()) % all.size();
            me.lastRecommendAt = now;
            left = recommendCooldown * 1000L;
        }
        return map("list", me.lastBatch.stream().map(uid -> pick(users.get(uid), "uid", "nickname", "avatar", "cover", "sex",
                "age", "address", "online", "level", "video_price")).collect(Collectors.toList()),
                "meetTime", String.valueOf(gated ? (left + 999) / 1000 : 0));
    }

    private Object[] call(User me, User to) {
        String name = to.fields.get("nickname");
        need(to.token != null, name + " 不在线，请稍后再试");
        Room r = new Room();
        r.id = String.valueOf(nextSeq++);
        r.from = me.uid;
        r.to = to.uid;
        rooms.put(r.id, r);
        return ok("已向 " + name + " 发起视频通话请求", map("room_id", r.id, "to_uid", to.uid));
    }

    private Room room(User me, Map<String, String> p) {
        Room r = rooms.get(str(p, "room_id"));
        need(r != null && (me.uid.equals(r.from) || me.uid.equals(r.to)), "房间不存在");
        return r;
    }

    /** Stores the message and pushes it to every socket of sender and peer. */
    private Object[] sendMessage(User me, Map<String, String> p, String type) {
        Message m = new Message();
        m.to = target(p).uid;
        m.type = type;
        m.msg = "text".equals(type) ? str(p, "message") : "[语音]";
        if ("voice".equals(type)) {
            m.info = map("voice_url", str(p, "voice_url"), "voice_time", str(p, "voice_time"));
        }
        m.id = nextSeq++;
        m.from = me.uid;
        messages.add(m);
        Map<String, Object> item = messageItem(m);
        Map<String, Object> frame = map("type", "message");
        frame.putAll(item);
        String line = gson.toJson(frame);
        for (Conn c : new ArrayList<>(conns)) {
            if (byToken.containsKey(c.token) && (me.uid.equals(c.uid) || m.to.equals(c.uid))) {
                c.send(line);
            }
        }
        return ok("发送成功", item);
    }

    /** {"_request_id":id,"data":{fromUser,toUser,data:{type,msg,create_at,info},_request_id,is_read}} */
    private Map<String, Object> messageItem(Message m) {
        String id = String.valueOf(m.id);
        Map<String, Object> data = map("fromUser", base(users.get(m.from)),
                "toUser", base(users.get(m.to)),
                "data", map("type", m.type, "msg", m.msg, "create_at", String.valueOf(m.createAt), "info", m.info),
                "_request_id", id, "is_read", m.read ? "1" : "0");
        return map("_request_id", id, "data", data);
    }

    /** Demo users made through the app's own requests. */
    private synchronized void seed() throws IOException {
        String[][] demoData = {
                {"13900000001", "小雨", "2", "22", "杭州", "2", "60"},
                {"13900000002", "阿杰", "1", "26", "上海", "1", "0"},
                {"13900000003", "Luna", "2", "24", "成都", "2", "80"},
        };
        String avatar = BUCKET + "/seed/avatar.png";
        objects.put(avatar, png());
        for (String[] d : demoData) {
            api("api/User.Account/getphonecode", map("phone", d[0]), "seed");
            api("api/User.Account/loginByPhone", map("phone", d[0], "code", smsCodes.get(d[0])), "seed");
            User u = byPhone.get(d[0]);
            api("api/User.Info/update", map("token", u.token, "nickname", d[1], "sex", d[2], "age", d[3], "address", d[4],
                    "user_type", d[5], "video_price", d[6], "avatar", "/" + avatar, "photos", "/" + avatar), "seed");
            api("api/home.Meet/add", map("token", u.token), "seed");
        }
    }

    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xEF7A8C);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Stores a request (without the token) with its id and author. */
    private Map<String, String> record(String kind, User me, Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>(p);
        r.remove("token");
        r.put("id", String.valueOf(nextSeq++));
        r.put("uid", me.uid);
        list(kind).add(r);
        return map("id", r.get("id"));
    }

    private List<Map<String, String>> list(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    private static void need(boolean ok, String msg) {
        if (!ok) {
            throw new ApiError("1", msg);
        }
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static boolean pair(User a, User b, String from, String to) {
        return (a.uid.equals(from) && b.uid.equals(to)) || (b.uid.equals(from) && a.uid.equals(to));
    }

    private static int num(Map<String, String> p, String key) {
        return str(p, key).matches("\\d{1,9}") ? Integer.parseInt(str(p, key)) : 0;
    }

    private static long cursor(Map<String, String> p) {
        return num(p, "_request_id") == 0 ? Long.MAX_VALUE : num(p, "_request_id");
    }

    private static int rows(Map<String, String> p, int def) {
        return num(p, "_rows") == 0 ? def : Math.min(num(p, "_rows"), 100);
    }

    private static void checkScore(Map<String, String> p) {
        need(num(p, "score") >= 1 && num(p, "score") <= 5, "请选择评分");
    }

    /** Paths stored as "/bucket/key" become full URLs for the asking host. */
    private String url(String v) {
        return v != null && v.startsWith("/") ? "http://" + host + v : v;
    }

    private List<String> urls(String csv) {
        return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(this::url).collect(Collectors.toList());
    }
}
