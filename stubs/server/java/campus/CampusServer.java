/*
 * Stand-in for the campus server that can't be had: every https://www.*.example/... address of the app.
 * A proxy on 127.0.0.1, reached through the https.proxyHost/https.proxyPort JVM settings: it answers CONNECT and
 * tunnels to a JDK HttpsServer whose self-signed certificate (keytool, once per JVM, see keyStore()) names those
 * hosts; clients trust it through javax.net.ssl.trustStore. Only the path counts. Every call is a POST of JSON;
 * every answer is {success, code, message, data};
 * only GET /img/NAME answers a picture, stubs/server/img/NAME (copied to the classpath), or 404.
 * In-memory state, seeded fresh per instance from /campus-seed.json (classpath) or stubs/server/campus-seed.json.
 */
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CampusServer {
    static final long MIN = 60_000L;
    /** 签到/签退窗口：开始/结束时间前后各 20 分钟 */
    static final long WINDOW = 20 * MIN;
    /** 签到允许的离教室距离（米） */
    static final double RADIUS = 500;
    static final String WEEKDAYS = "一二三四五六日";

    /** App 用到的主机，都写进证书 */
    static final String HOSTS = "www.app-server.example,www.app-host.example,www.attendance-demo.example,www.campus-app.example,"
            + "www.campus-seat.example,www.homework-portal.example,www.library-service.example,www.portal.example,www.service.example";
    public static final String STORE_PASS = "campus-stand-in";

    private final ServerSocket proxy;
    private final HttpsServer http;
    private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
    private final JSONObject db;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private int nextId = 1000;

    public CampusServer(int port) throws IOException {
        try {
            db = new JSONObject(readSeed());
            prepare(System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext("/", this::exchange);
    }

    public void start() {
        http.start();
        daemon(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stop()
            }
        });
    }

    public void stop() {
        try {
            proxy.close();
            for (Socket s : tunnels) s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        http.stop(0);
    }

    /** The proxy's port (https.proxyPort). */
    public int getPort() {
        return proxy.getLocalPort();
    }

    /** 自签证书所在的 PKCS12 文件（密码 STORE_PASS），每个 JVM 用 keytool 生成一次；客户端把它设为 javax.net.ssl.trustStore */
    public static synchronized File keyStore() throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "campus-stand-in-" + ProcessHandle.current().pid() + ".p12");
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "campus",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=campus server stand-in",
                    "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"), "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", STORE_PASS, "-keypass", STORE_PASS).redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            file.deleteOnExit();
        }
        return file;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASS.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASS.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** 代理：CONNECT 答 200，然后把隧道两头的字节接到本机的 HTTPS 服务上；别的请求答 405 */
    private void tunnel(Socket client) {
        tunnels.add(client);
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head.append((char) b);
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            tunnels.add(server);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(in, server));
            pipe(server.getInputStream(), client);
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "campus-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    /** 全部状态的副本（users, signs, records, seats, messages, homework, feedback, points, study ...），供测试核对 */
    public synchronized JSONObject state() {
        try {
            return new JSONObject(db.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("campus server: https proxy on 127.0.0.1:" + server.getPort() + ", trust store " + keyStore()
                + " (PKCS12, password " + STORE_PASS + ")");
    }

    private static String readSeed() throws IOException {
        try (InputStream in = CampusServer.class.getResourceAsStream("/campus-seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get("stubs/server/campus-seed.json")), StandardCharsets.UTF_8);
    }

    /** 把种子里相对今天/现在的时间换成毫秒 */
    private void prepare(long now) {
        LocalDate today = LocalDate.now();
        for (JSONObject l : rows("lessons", x -> true)) {
            long day = ms(today.plusDays(l.optInt("day")));
            int b = l.optInt("sectionBegin"), e = l.optInt("sectionEnd");
            long begin = l.has("nowOffset") ? now + l.optInt("nowOffset") * MIN : day + (8 * 60 + (b - 1) * 60) * MIN;
            set(l, "dayStart", day);
            set(l, "begin", begin);
            set(l, "end", begin + ((e - b) * 60 + 50) * MIN);
        }
        for (JSONObject s : rows("signs", x -> true)) {
            JSONObject l = byId("lessons", s.optInt("lessonId"));
            if (s.has("signIn")) set(s, "signIn", l.optLong("begin") + s.optInt("signIn") * MIN);
            if (s.has("signOut")) set(s, "signOut", l.optLong("end") + s.optInt("signOut") * MIN);
        }
        for (JSONObject s : rows("seats", x -> true)) set(s, "signedIn", s.has("signedIn") ? now + s.optInt("signedIn") * MIN : 0);
        for (String t : new String[]{"study", "points", "homework", "messages"})
            for (JSONObject x : rows(t, x -> true)) set(x, "createdDate", ms(today.plusDays(x.optInt("day"))) + 10 * 60 * MIN);
    }

    private void exchange(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/img/")) {
            image(ex, ex.getRequestURI().getPath());
            return;
        }
        JSONObject answer;
        synchronized (this) {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                int i = cookie == null ? -1 : cookie.indexOf("JSESSIONID=");
                String sid = i < 0 || cookie.length() < i + 43 ? "" : cookie.substring(i + 11, i + 43);
                answer = route(ex, ex.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body), sid);
            } catch (Exception e) {
                e.printStackTrace();
                answer = fail("请求有误：" + e);
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void image(HttpExchange ex, String path) throws IOException {
        try (InputStream in = CampusServer.class.getResourceAsStream(path); OutputStream os = ex.getResponseBody()) {
            if (in == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = in.readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, out.length);
            os.write(out);
        }
    }

    private JSONObject route(HttpExchange ex, String path, JSONObject req, String sid) throws JSONException {
        switch (path) {
            case "/school/list": return ok(db.optJSONArray("schools"));
            case "/login": return login(ex, req);
            case "/user/retrievePass": return retrievePass(req);
        }
        JSONObject me = sessions.get(sid);
        if (me == null) return o("success", false, "code", 403, "message", "登录已失效，请重新登录", "data", "");
        int id = path.matches(".*/\\d+") ? Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) : 0;
        switch (id > 0 ? path.substring(0, path.lastIndexOf('/')) : path) {
            case "/logout": sessions.remove(sid); return ok("");
            case "/user/update": return updateUser(me, req);
            case "/user/detail": return userDetail(req);
            case "/common/banner/list": return ok(db.optJSONArray("banners"));
            case "/common/feedback/save": return feedback(me, req);
            case "/common/message/pushList": return messages(me);
            case "/common/message/changeStatus": return changeStatus(me, req);
            case "/homework/detail": return homework(id);
            case "/course/list": return courseList(me, req);
            case "/student/sign/signin": return sign(me, req, true);
            case "/student/sign/signout": return sign(me, req, false);
            case "/student/library/list": return libraries();
            case "/student/library/seat": return seatMap(me, req);
            case "/student/library/chooseSeat": return chooseSeat(me, req);
            case "/student/library/returnSeat": return returnSeat(me);
            case "/student/library/accuse": return accuse(me, req);
            case "/student/library/charts": return charts(me, req);
            case "/student/point/detail": return points(me);
            case "/student/attendanceRecords/list": return records(me, req);
            case "/teacher/course/list": return teacherCourses(me);
            case "/teacher/attendance/list": return attendanceList(me, req);
            case "/teacher/attendance/update": return attendanceUpdate(me, req);
            case "/teacher/homework/update": return pushHomework(me, req);
            case "/course/students": return students(id, req, false);
            case "/course/absent": return students(id, req, true);
            default: return fail("接口不存在：" + path);
        }
    }

    // ---------------- 账号 ----------------

    private JSONObject login(HttpExchange ex, JSONObject req) {
        JSONObject u = user(req);
        if (u == null || !u.optString("password").equals(req.optString("password"))) return fail("用户名或密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
        JSONObject cls = byId("classes", u.optInt("classId"));
        return ok(o("name", u.optString("name"), "username", u.optString("username"), "userType", u.optString("userType"),
                "mobile", u.optString("mobile"), "sex", u.optString("sex"), "departmentName", u.optString("departmentName"),
                "className", cls == null ? "" : cls.optString("name"), "schoolName", byId("schools", u.optInt("schoolId")).optString("name")));
    }

    private JSONObject retrievePass(JSONObject req) {
        JSONObject u = user(req);
        if (u == null) return fail("用户不存在");
        if (u.optString("mobile").isEmpty() || !u.optString("mobile").equals(req.optString("mobile"))) return fail("手机号与账号不匹配");
        if (req.optString("password").isEmpty()) return fail("密码不能为空");
        set(u, "password", req.optString("password"));
        return ok("");
    }

    private JSONObject updateUser(JSONObject me, JSONObject req) {
        if (req.has("mobile")) {
            if (!req.optString("mobile").matches("\\d{11}")) return fail("手机号码有误");
            set(me, "mobile", req.optString("mobile"));
        } else if (req.has("wxUsername")) {
            if (req.optString("wxUsername").trim().isEmpty()) return fail("微信号不能为空");
            set(me, "wxUsername", req.optString("wxUsername"));
        } else {
            return fail("没有要修改的内容");
        }
        return ok("");
    }

    private JSONObject userDetail(JSONObject req) {
        JSONObject u = byId("users", req.optInt("id"));
        if (u == null) return fail("用户不存在");
        return ok(o("name", u.optString("name"), "mobile", u.optString("mobile"), "wxUsername", u.optString("wxUsername")));
    }

    private JSONObject feedback(JSONObject me, JSONObject req) {
        if (req.optString("content").trim().isEmpty()) return fail("反馈内容不能为空");
        db.optJSONArray("feedback").put(o("userId", me.optInt("id"), "content", req.optString("content"), "createdDate", System.currentTimeMillis()));
        return ok("");
    }

    // ---------------- 消息与作业 ----------------

    private JSONObject messages(JSONObject me) {
        List<JSONObject> list = rows("messages", m -> m.optInt("userId") == me.optInt("id") && !m.optString("status").equals("delete"));
        list.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("createdDate")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject m : list)
            out.put(o("id", m.optInt("id"), "businessId", m.optString("businessId"), "title", m.optString("title"),
                    "content", m.optString("content"), "createdDate", m.optLong("createdDate"), "status", m.optString("status")));
        return ok(out);
    }

    private JSONObject changeStatus(JSONObject me, JSONObject req) {
        String status = req.optString("status");
        JSONArray ids = req.optJSONArray("ids");
        if (!status.equals("read") && !status.equals("delete")) return fail("状态有误");
        if (ids == null || ids.length() == 0) return fail("请选择消息");
        for (int i = 0; i < ids.length(); i++) {
            int id = ids.optInt(i);
            JSONObject m = row("messages", x -> x.optInt("id") == id && x.optInt("userId") == me.optInt("id"));
            if (m != null) set(m, "status", status);
        }
        return ok("");
    }

    private void message(int userId, String businessId, String title, String content) {
        db.optJSONArray("messages").put(o("id", nextId++, "userId", userId, "businessId", businessId, "title", title,
                "content", content, "createdDate", System.currentTimeMillis(), "status", "unread"));
    }

    private JSONObject homework(int id) {
        JSONObject h = byId("homework", id);
        if (h == null) return fail("作业不存在");
        return ok(o("teacherName", byId("users", h.optInt("teacherId")).optString("name"),
                "courseName", byId("courses", h.optInt("courseId")).optString("name"),
                "content", h.optString("content"), "attachmentList", h.optJSONArray("attachmentList")));
    }

    private JSONObject pushHomework(JSONObject me, JSONObject req) {
        JSONObject c = byId("courses", req.optInt("courseId"));
        int classId = req.optInt("classId");
        if (c == null || c.optInt("teacherId") != me.optInt("id")) return fail("请选择科目");
        if (!has(c.optJSONArray("classIds"), classId)) return fail("请选择班级");
        if (req.optString("content").trim().isEmpty()) return fail("请填写作业内容");
        JSONArray att = req.optJSONArray("attachmentList");
        int id = nextId++;
        db.optJSONArray("homework").put(o("id", id, "teacherId", me.optInt("id"), "courseId", c.optInt("id"), "classId", classId,
                "content", req.optString("content"), "attachmentList", att == null ? new JSONArray() : att, "createdDate", System.currentTimeMillis()));
        for (JSONObject s : rows("users", u -> u.optInt("classId") == classId && u.optString("userType").equals("student")))
            message(s.optInt("id"), String.valueOf(id), "【" + c.optString("name") + "】作业", req.optString("content"));
        return ok("");
    }

    // ---------------- 课程与签到 ----------------

    private JSONObject courseList(JSONObject me, JSONObject req) throws JSONException {
        long now = System.currentTimeMillis();
        LocalDate monday = date(req.optLong("date", now)).with(DayOfWeek.MONDAY);
        long from = ms(monday), to = ms(monday.plusDays(7));
        JSONObject week = new JSONObject();// 没有课的星期几不列出
        List<JSONObject> lessons = rows("lessons", l -> l.optLong("dayStart") >= from && l.optLong("dayStart") < to && mine(me, course(l)));
        lessons.sort(Comparator.comparingLong((JSONObject l) -> l.optLong("dayStart")).thenComparingInt(l -> l.optInt("sectionBegin")));
        boolean student = me.optString("userType").equals("student");
        for (JSONObject l : lessons) {
            JSONObject c = course(l), t = byId("users", c.optInt("teacherId"));
            JSONObject item = o("id", l.optInt("id"), "date", l.optLong("begin"), "name", c.optString("name"),
                    "classRoomName", byId("classrooms", c.optInt("classRoomId")).optString("name"), "week", String.valueOf(weekNo(l)),
                    "sectionBegin", l.optInt("sectionBegin"), "sectionEnd", l.optInt("sectionEnd"),
                    "teacherName", t.optString("name"), "teacherId", t.optInt("id"));
            if (student) set(item, "attendanceType", attendanceType(l, signOf(l, me), now));
            int dow = date(l.optLong("dayStart")).getDayOfWeek().getValue();
            String day = WEEKDAYS.substring(dow - 1, dow);
            if (!week.has(day)) week.put(day, new JSONArray());
            week.optJSONArray(day).put(item);
        }
        return ok(week);
    }

    private static String attendanceType(JSONObject l, JSONObject sign, long now) {
        long b = l.optLong("begin"), e = l.optLong("end");
        boolean in = sign != null, out = in && sign.has("signOut");
        if (now < b - WINDOW) return "unBegin";
        if (now <= b + WINDOW) return in ? "signedIn" : "goSignIn";
        if (now < e - WINDOW) return in ? "signedIn" : "unSignIn";
        if (!in) return "unSignIn";
        if (out) return "complete";
        return now <= e + WINDOW ? "goSignOut" : "unSignOut";
    }

    private JSONObject sign(JSONObject me, JSONObject req, boolean in) {
        JSONObject l = byId("lessons", req.optInt("courseDetailId"));
        if (l == null || !mine(me, course(l))) return fail("课程不存在");
        JSONObject s = signOf(l, me);
        String what = in ? "签到" : "签退";
        if (in && s != null) return fail("您已签到，请勿重复签到");
        if (!in && s == null) return fail("您还未签到");
        if (!in && s.has("signOut")) return fail("您已签退");
        long now = System.currentTimeMillis(), t = l.optLong(in ? "begin" : "end");
        if (now < t - WINDOW) return fail("还未到" + what + "时间");
        if (now > t + WINDOW) return fail(what + "时间已过");
        JSONObject room = byId("classrooms", course(l).optInt("classRoomId"));
        double d = distance(room.optDouble("lat"), room.optDouble("lng"), req.optDouble("latitude", 0), req.optDouble("longitude", 0));
        if (d > RADIUS) return fail("不在" + what + "范围内，距教室约" + Math.round(d) + "米");
        if (in) {
            db.optJSONArray("signs").put(o("lessonId", l.optInt("id"), "userId", me.optInt("id"), "signIn", now, "device", req.optString("device")));
            if (now > l.optLong("begin")) mark(l.optInt("id"), me.optInt("id"), "late");
            point(me, 1, "课程签到");
        } else {
            set(s, "signOut", now);
        }
        return ok("");
    }

    private JSONObject students(int lessonId, JSONObject req, boolean absentOnly) {
        JSONObject l = byId("lessons", lessonId);
        if (l == null) return fail("课程不存在");
        List<JSONObject> list = rows("users", u -> u.optString("userType").equals("student") && has(course(l).optJSONArray("classIds"), u.optInt("classId"))
                && (!absentOnly || signOf(l, u) == null && row("records", r -> r.optInt("lessonId") == lessonId && r.optInt("userId") == u.optInt("id")) == null));
        int size = Math.max(1, req.optInt("rows", 999)), from = (Math.max(1, req.optInt("page", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (JSONObject u : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())))
            out.put(o("id", u.optInt("id"), "name", u.optString("name"), "sex", u.optString("sex"), "username", u.optString("username"),
                    "className", byId("classes", u.optInt("classId")).optString("name"), "departmentName", u.optString("departmentName"),
                    "year", u.optInt("year"), "nativePlace", u.optString("nativePlace")));
        return ok(o("total", list.size(), "rows", out));
    }

    // ---------------- 教师 ----------------

    private JSONObject teacherCourses(JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("courses", c -> c.optInt("teacherId") == me.optInt("id"))) {
            JSONArray classes = new JSONArray();
            for (JSONObject k : rows("classes", k -> has(c.optJSONArray("classIds"), k.optInt("id"))))
                classes.put(o("id", k.optInt("id"), "name", k.optString("name"), "serialNumber", k.optInt("serialNumber")));
            out.put(o("id", c.optInt("id"), "name", c.optString("name"), "class", classes.toString()));
        }
        return ok(out);
    }

    private JSONObject attendanceList(JSONObject me, JSONObject req) {
        int courseId = req.optInt("courseId"), classId = req.optInt("classId");
        String type = req.optString("type");
        JSONObject c = byId("courses", courseId);
        if (c == null || c.optInt("teacherId") != me.optInt("id")) return fail("课程不存在");
        JSONArray out = new JSONArray();
        for (JSONObject u : rows("users", u -> u.optInt("classId") == classId && u.optString("userType").equals("student"))) {
            int total = rows("records", r -> r.optInt("userId") == u.optInt("id") && r.optString("type").equals(type)
                    && byId("lessons", r.optInt("lessonId")).optInt("courseId") == courseId).size();
            if (total > 0)
                out.put(o("name", u.optString("name"), "sex", u.optString("sex"), "username", u.optString("username"),
                        "className", byId("classes", classId).optString("name"), "total", total));
        }
        return ok(out);
    }

    private JSONObject attendanceUpdate(JSONObject me, JSONObject req) {
        JSONArray list = req.optJSONArray("recordsList");
        if (list == null || list.length() == 0) return fail("请先选择考勤结果");
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            JSONObject l = byId("lessons", r.optInt("courseDetailId")), u = byId("users", r.optInt("studentId"));
            if (l == null || course(l).optInt("teacherId") != me.optInt("id")) return fail("课程不存在");
            if (u == null || !has(course(l).optJSONArray("classIds"), u.optInt("classId"))) return fail("该学生不在此课程中");
            if (!r.optString("type").matches("absenteeis|leave|normal")) return fail("考勤类型有误");
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            mark(r.optInt("courseDetailId"), r.optInt("studentId"), r.optString("type"));
        }
        return ok("");
    }

    private void mark(int lessonId, int userId, String type) {
        JSONObject r = row("records", x -> x.optInt("lessonId") == lessonId && x.optInt("userId") == userId);
        if (r == null) db.optJSONArray("records").put(o("lessonId", lessonId, "userId", userId, "type", type));
        else set(r, "type", type);
    }

    // ---------------- 学生：考勤记录、积分 ----------------

    private JSONObject records(JSONObject me, JSONObject req) {
        List<JSONObject> list = rows("records", r -> r.optInt("userId") == me.optInt("id") && r.optString("type").equals(req.optString("type")));
        list.sort(Comparator.comparingLong((JSONObject r) -> byId("lessons", r.optInt("lessonId")).optLong("begin")).reversed());
        Map<String, JSONArray> months = new LinkedHashMap<>();
        for (JSONObject r : list) {
            JSONObject l = byId("lessons", r.optInt("lessonId"));
            months.computeIfAbsent(month(l.optLong("begin")), k -> new JSONArray()).put(o("date", l.optLong("begin"),
                    "courseName", course(l).optString("name"), "weekDay", date(l.optLong("dayStart")).getDayOfWeek().getValue(), "week", weekNo(l)));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : months.entrySet()) out.put(o("date", e.getKey(), "records", e.getValue()));
        return ok(out);
    }

    private JSONObject points(JSONObject me) {
        List<JSONObject> list = rows("points", p -> p.optInt("userId") == me.optInt("id"));
        list.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("createdDate")).reversed());
        long today = ms(LocalDate.now()), yesterdayStart = ms(LocalDate.now().minusDays(1));
        int yesterday = 0, amount = 0, point = 0;
        Map<String, JSONArray> months = new LinkedHashMap<>();
        for (JSONObject p : list) {
            int n = p.optInt("points");
            long t = p.optLong("createdDate");
            if (t >= yesterdayStart && t < today) yesterday += n;
            if (n > 0) amount += n;
            point += n;
            months.computeIfAbsent(month(t), k -> new JSONArray()).put(o("createdDate", t, "remark", p.optString("remark")));
        }
        JSONArray logs = new JSONArray();
        for (Map.Entry<String, JSONArray> e : months.entrySet()) logs.put(o("date", e.getKey(), "list", e.getValue()));
        return ok(o("yesterday", yesterday, "amount", amount, "point", point, "pointLogs", logs));
    }

    private void point(JSONObject u, int n, String what) {
        db.optJSONArray("points").put(o("userId", u.optInt("id"), "points", n, "remark", what + " +" + n, "createdDate", System.currentTimeMillis()));
    }

    // ---------------- 图书馆 ----------------

    private JSONObject libraries() {
        JSONArray out = new JSONArray();
        long today = ms(LocalDate.now());
        for (JSONObject lib : rows("libraries", x -> true)) {
            int total = 0;
            JSONArray tables = lib.optJSONArray("tables");
            for (int i = 0; i < tables.length(); i++)
                for (int j = 0; j < tables.optJSONArray(i).length(); j++) total += tables.optJSONArray(i).optInt(j);
            total -= lib.optJSONArray("gaps") == null ? 0 : lib.optJSONArray("gaps").length();
            int taken = rows("seats", s -> s.optString("serialNumber").startsWith(lib.optString("room"))).size();
            out.put(o("id", lib.optInt("id"), "name", lib.optString("name"), "total", total, "leisure", total - taken,
                    "timeBegin", today + LocalTime.parse(lib.optString("open")).toSecondOfDay() * 1000L,
                    "timeEnd", today + LocalTime.parse(lib.optString("close")).toSecondOfDay() * 1000L));
        }
        return ok(out);
    }

    private JSONObject seatMap(JSONObject me, JSONObject req) {
        JSONObject lib = byId("libraries", req.optInt("libraryId"));
        if (lib == null) return fail("自习室不存在");
        JSONArray out = new JSONArray(), tables = lib.optJSONArray("tables");
        int n = 0;
        for (int i = 0; i < tables.length(); i++) {
            JSONArray row = new JSONArray();
            for (int j = 0; j < tables.optJSONArray(i).length(); j++) {
                n++;
                JSONArray seats = new JSONArray();
                for (int k = 1; k <= tables.optJSONArray(i).optInt(j); k++) {
                    String sn = lib.optString("room") + String.format("%03d", n) + k;
                    if (String.valueOf(lib.optJSONArray("gaps")).contains("\"" + sn + "\"")) {
                        seats.put(o("serialNumber", "0", "status", "none"));// 没有座位的空位
                        continue;
                    }
                    JSONObject held = seat(sn);
                    seats.put(o("serialNumber", sn, "status", held == null ? "leisure" : held.optInt("userId") == me.optInt("id") ? "selected" : "taken"));
                }
                row.put(o("seatList", seats));
            }
            out.put(row);
        }
        return ok(out);
    }

    private JSONObject chooseSeat(JSONObject me, JSONObject req) {
        String sn = req.optString("serialNumber"), type = req.optString("reqType");
        if (!exists(sn)) return fail("座位不存在");
        JSONObject held = seat(sn), mine = row("seats", s -> s.optInt("userId") == me.optInt("id"));
        long now = System.currentTimeMillis();
        if (type.equals("sign") || type.equals("offline") && held != null && held == mine) {
            if (held == null || held != mine) return fail("该座位不是您选定的座位");
            if (mine.optLong("signedIn") > 0) return fail("您已在该座位签到");
            set(mine, "signedIn", now);
            point(me, 1, "图书馆签到");
            return ok("", "签到成功");
        }
        if (mine != null) return fail("您已有座位，请先退座后再重新选座");
        if (held != null) return fail("该座位已被占用");
        db.optJSONArray("seats").put(o("serialNumber", sn, "userId", me.optInt("id"), "signedIn", type.equals("offline") ? now : 0));
        return ok("", "选座成功");
    }

    private JSONObject returnSeat(JSONObject me) {
        JSONArray seats = db.optJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            JSONObject s = seats.optJSONObject(i);
            if (s.optInt("userId") != me.optInt("id")) continue;
            long now = System.currentTimeMillis();
            if (s.optLong("signedIn") > 0)
                db.optJSONArray("study").put(o("userId", me.optInt("id"), "minutes", (now - s.optLong("signedIn")) / MIN, "createdDate", now));
            seats.remove(i);
            return ok("");
        }
        return fail("您当前没有座位");
    }

    private JSONObject accuse(JSONObject me, JSONObject req) {
        String sn = req.optString("serialNumber");
        if (!exists(sn)) return fail("座位不存在");
        JSONObject held = seat(sn);
        if (held == null) return fail("该座位无人使用");
        if (held.optInt("userId") == me.optInt("id")) return fail("不能举报自己的座位");
        String where = Integer.parseInt(sn.substring(2, 5)) + "桌" + Integer.parseInt(sn.substring(5)) + "座";
        if (held.optLong("signedIn") > 0) {
            message(held.optInt("userId"), "", "举报通知", "您的座位" + where + "被举报占座，请尽快回到座位");
        } else {
            message(held.optInt("userId"), "", "举报通知", "您预约的座位" + where + "未签到，被举报后已释放");
            JSONArray seats = db.optJSONArray("seats");
            for (int i = 0; i < seats.length(); i++) if (seats.optJSONObject(i) == held) seats.remove(i);
        }
        return ok("");
    }

    private JSONObject charts(JSONObject me, JSONObject req) {
        boolean school = req.optString("type").equals("school");
        List<JSONObject> list = rows("users", u -> u.optString("userType").equals("student") && (!school || u.optInt("schoolId") == me.optInt("schoolId")));
        list.sort(Comparator.comparingLong((JSONObject u) -> minutes(u, 0)).reversed());
        JSONArray charts = new JSONArray();
        for (JSONObject u : list)
            charts.put(o("name", u.optString("name"), "schoolName", byId("schools", u.optInt("schoolId")).optString("name"),
                    "useTime", hours(minutes(u, 0)), "sex", u.optString("sex")));
        JSONObject seat = row("seats", s -> s.optInt("userId") == me.optInt("id"));
        long now = System.currentTimeMillis(), current = seat == null || seat.optLong("signedIn") == 0 ? 0 : (now - seat.optLong("signedIn")) / MIN;
        LocalDate today = LocalDate.now();
        return ok(o("currentTime", current, "monthTime", hours(minutes(me, ms(today.withDayOfMonth(1)))),
                "yearTime", hours(minutes(me, ms(today.withDayOfYear(1)))), "sumTime", hours(minutes(me, 0)), "charts", charts));
    }

    private long minutes(JSONObject u, long from) {
        long sum = 0;
        for (JSONObject s : rows("study", s -> s.optInt("userId") == u.optInt("id") && s.optLong("createdDate") >= from)) sum += s.optLong("minutes");
        return sum;
    }

    private static double hours(long minutes) {
        return Math.round(minutes / 6.0) / 10.0;
    }

    private JSONObject seat(String sn) {
        return row("seats", s -> s.optString("serialNumber").equals(sn));
    }

    /** 座位编号：2位自习室 + 3位桌号 + 1位座号 */
    private boolean exists(String sn) {
        if (!sn.matches("\\d{6}")) return false;
        int table = Integer.parseInt(sn.substring(2, 5)), k = Integer.parseInt(sn.substring(5)), n = 0;
        JSONObject lib = row("libraries", x -> sn.startsWith(x.optString("room")));
        JSONArray tables = lib == null ? new JSONArray() : lib.optJSONArray("tables");
        for (int i = 0; i < tables.length(); i++)
            for (int j = 0; j < tables.optJSONArray(i).length(); j++)
                if (++n == table) return k >= 1 && k <= tables.optJSONArray(i).optInt(j);
        return false;
    }

    // ---------------- 工具 ----------------

    private JSONObject user(JSONObject req) {
        return row("users", u -> u.optInt("schoolId") == req.optInt("schoolId") && u.optString("username").equals(req.optString("username")));
    }

    private JSONObject course(JSONObject lesson) {
        return byId("courses", lesson.optInt("courseId"));
    }

    private static boolean mine(JSONObject me, JSONObject course) {
        return me.optString("userType").equals("teacher") ? course.optInt("teacherId") == me.optInt("id")
                : has(course.optJSONArray("classIds"), me.optInt("classId"));
    }

    private JSONObject signOf(JSONObject lesson, JSONObject u) {
        return row("signs", s -> s.optInt("lessonId") == lesson.optInt("id") && s.optInt("userId") == u.optInt("id"));
    }

    /** 教学周：今天所在周为种子里的 week */
    private int weekNo(JSONObject lesson) {
        LocalDate monday = date(lesson.optLong("dayStart")).with(DayOfWeek.MONDAY), thisMonday = LocalDate.now().with(DayOfWeek.MONDAY);
        return db.optInt("week") + (int) ((monday.toEpochDay() - thisMonday.toEpochDay()) / 7);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long ms(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String month(long ms) {
        return date(ms).toString().substring(0, 7);
    }

    private static boolean has(JSONArray a, int v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == v) return true;
        return false;
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = db.optJSONArray(table);
        for (int i = 0; i < a.length(); i++) if (p.test(a.optJSONObject(i))) out.add(a.optJSONObject(i));
        return out;
    }

    private JSONObject row(String table, Predicate<JSONObject> p) {
        List<JSONObject> r = rows(table, p);
        return r.isEmpty() ? null : r.get(0);
    }

    private JSONObject byId(String table, int id) {
        return row(table, x -> x.optInt("id") == id);
    }

    private static JSONObject ok(Object data) {
        return ok(data, "");
    }

    private static JSONObject ok(Object data, String message) {
        return o("success", true, "code", 200, "message", message, "data", data);
    }

    private static JSONObject fail(String message) {
        return o("success", false, "code", 400, "message", message, "data", "");
    }

    private static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }
}
