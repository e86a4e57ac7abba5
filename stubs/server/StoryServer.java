/*
 * Stand-in for the app's backend server (Constants.SERVER, "http://api.storyserver.example"),
 * used for runs and tests here. It is not the real backend: it is a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) on 127.0.0.1 that answers every command of the app's protocol
 * (POST /Api.html, a flat JSON body {"cmd":"..","k":"v",..} as Utils.joinStringBuffer writes it)
 * from one in-memory state: users and passwords, SMS codes, profiles, the catalogue of the data
 * file stubs/server/catalogue.json, likes, read and download counts, owned books, balance and
 * wisdom fruit with their logs, sign-in, tasks, invitations, device bindings, packages, VIP and
 * orders. It also serves the head-picture upload, the Alipay jump page, the help page, images,
 * the book zips (see Media) and the upgrade APK.
 *
 * Billing stays unpaid: orders (bookOrder, packageOrder, payPagePay, userRecharge) are never
 * paid and orderStatus never says "2", recharge and fruit cards are refused, and the SMS/MM
 * callback (otherPayCallBack) is only acknowledged, unless a test's own call says otherwise
 * (markOrderPaid, addRechargeCard, addGainsCard). Balance and fruit pay spend what the account
 * holds; a new account holds no money.
 *
 * Use: StoryServer s = StoryServer.start(0); ... s.getBaseUrl() ... s.stop();
 * or alone: java server.StoryServer [port (default 8080)] [catalogue path].
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StoryServer {

    public static final String DEFAULT_CATALOGUE = "stubs/server/catalogue.json";
    /** 排行榜的分类号 (Constants.BOOK_RANKING_CATEID) */
    private static final String RANKING_CATEID = "37";
    private static final String[] PAY_TYPES = { "aliPay", "shortMessage" };
    private static final String[] GROWTH = { "IQ", "EQ", "Idea" };
    private static final String PHONE = "^1[3-9]\\d{9}$";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final Catalogue cat;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // ---- state ----
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** "sendType:phone" -> code */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** "sendType:phone" -> when it was sent: a code holds for the app's 120 s countdown */
    private final Map<String, Long> smsSent = new HashMap<String, Long>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, String> moneyCards = new HashMap<String, String>();
    private final Map<String, Integer> gainsCards = new HashMap<String, Integer>();
    private final Set<String> usedCards = new HashSet<String>();
    /** code -> invite */
    private final Map<String, Invite> invites = new LinkedHashMap<String, Invite>();
    private final Map<String, Integer> reads = new HashMap<String, Integer>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private final Set<String> devices = new LinkedHashSet<String>();
    private final List<String[]> feedbacks = new ArrayList<String[]>();
    private final List<String[]> carrierPays = new ArrayList<String[]>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private String appVersion = "1.0";
    private String lastOrderNumber;
    private int nextUserId = 10001;
    private int orderSeq;
    private int inviteSeq;
    private int uploadSeq;
    /** cmd -> 收到的次数 */
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    /** cmd -> 回复里不带的字段 */
    private final Map<String, String[]> omitted = new HashMap<String, String[]>();

    static class User {
        String userId, kikiName, pass;
        String phone = "0", nick = "", headPic = "1", surName = "", email = "";
        String sex = "1", babySex = "1", babyName = "";
        String kouiYear = "1985", kouiMonth = "1", kouiDay = "1";
        String babyYear = "2012", babyMonth = "1", babyDay = "1";
        String prov = "0", city = "0", dist = "0";
        String oneChangePass = "0", oneChangeInvitation = "0";
        BigDecimal money = BigDecimal.ZERO;
        int gains;
        String signDay = "";
        int signCount;
        long vipStime, vipEtime;
        int plays;
        List<String> devices = new ArrayList<String>();
        /** bookId -> onlyType ("3" 购买, "6" 智慧果兑换) */
        Map<String, String> owned = new HashMap<String, String>();
        Set<String> mine = new LinkedHashSet<String>();
        Set<String> likes = new LinkedHashSet<String>();
        Map<String, Integer> reads = new HashMap<String, Integer>();
        Set<String> downloaded = new HashSet<String>();
        Set<String> packs = new HashSet<String>();
        List<String[]> moneyLog = new ArrayList<String[]>();
        List<String[]> gainsLog = new ArrayList<String[]>();
        List<Invite> invites = new ArrayList<Invite>();
        Set<String> doneTasks = new HashSet<String>();
        LinkedList<Catalogue.Task> notices = new LinkedList<Catalogue.Task>();
        int[] lastSurpass = new int[3];
    }

    static class Invite {
        String invId, code, owner, intime, phone = "", usedBy;
        int sendCount;
    }

    static class Order {
        String number, userId, kind, target, intime;
        BigDecimal amount;
        int gains;
        boolean paid;
    }

    public StoryServer(int port, String cataloguePath) throws IOException {
        cat = Catalogue.load(cataloguePath);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "StoryServer");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** port 0 = any free port; the catalogue from -Dstoryserver.catalogue or stubs/server/catalogue.json */
    public static StoryServer start(int port) throws IOException {
        return start(port, System.getProperty("storyserver.catalogue", DEFAULT_CATALOGUE));
    }

    public static StoryServer start(int port, String cataloguePath) throws IOException {
        StoryServer s = new StoryServer(port, cataloguePath);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8080", what the app's server setting takes */
    public String getBaseUrl() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String path = args.length > 1 ? args[1] : System.getProperty("storyserver.catalogue", DEFAULT_CATALOGUE);
        StoryServer s = start(port, path);
        System.out.println("StoryServer (backend stand-in) listening on " + s.getBaseUrl());
    }

    // ---- hooks for tests ----

    /** 订单标记为已支付 (书、合集、VIP 或充值随之生效); false = 没有这个订单 */
    public synchronized boolean markOrderPaid(String orderNumber) {
        Order o = orders.get(orderNumber);
        if (o == null) {
            return false;
        }
        if (o.paid) {
            return true;
        }
        o.paid = true;
        User u = users.get(o.userId);
        if ("book".equals(o.kind)) {
            own(u, o.target, "3");
            int g = Math.min(o.gains, u.gains);
            if (g > 0) {
                u.gains -= g;
                u.gainsLog.add(log("购买《" + cat.book(o.target).namezh + "》", "-" + g));
            }
        } else if ("package".equals(o.kind)) {
            buyPack(u, cat.pack(o.target));
        } else if ("vip".equals(o.kind)) {
            long now = now();
            long from = Math.max(now, u.vipEtime);
            if (u.vipEtime <= now) {
                u.vipStime = now;
            }
            u.vipEtime = from + cat.vipType(o.target).days * 86400L;
        } else if ("recharge".equals(o.kind)) {
            u.money = u.money.add(o.amount);
            u.moneyLog.add(log("在线充值", "+" + fmt(o.amount)));
        }
        checkTasks(u);
        return true;
    }

    public synchronized void addRechargeCard(String card, String money) {
        moneyCards.put(card, money);
        usedCards.remove(card);
    }

    public synchronized void addGainsCard(String card, int gains) {
        gainsCards.put(card, gains);
        usedCards.remove(card);
    }

    public synchronized void addMoney(String userId, String amount) {
        User u = users.get(userId);
        u.money = u.money.add(new BigDecimal(amount));
        u.moneyLog.add(log("充值", "+" + amount));
    }

    public synchronized void addGains(String userId, int gains) {
        User u = users.get(userId);
        u.gains += gains;
        u.gainsLog.add(log("赠送", "+" + gains));
    }

    /** VIP 期限, 秒 (0, 0 = 不是 VIP) */
    public synchronized void setVip(String userId, long stimeSeconds, long etimeSeconds) {
        User u = users.get(userId);
        u.vipStime = stimeSeconds;
        u.vipEtime = etimeSeconds;
    }

    /** version 命令报告的版本 (默认 "1.0") */
    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** 最近发给这个手机号的验证码 */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized String lastOrderNumber() {
        return lastOrderNumber;
    }

    /** 这个命令到现在收到过几次 */
    public synchronized int requests(String cmd) {
        return requests.containsKey(cmd) ? requests.get(cmd) : 0;
    }

    /** 之后 cmd 的回复 (和它 Detail 列表里的每一项) 不带这些字段, 像漏了字段的服务器 */
    public synchronized void omit(String cmd, String... fields) {
        omitted.put(cmd, fields);
    }

    /** 之后注册的账号各有几个邀请码 */
    public synchronized void setInvitesPerUser(int n) {
        cat.invitesPerUser = n;
    }

    /** 按账号 (kikiName) 或绑定的手机号找用户 id */
    public synchronized String userIdOf(String name) {
        User u = byName(name);
        return u == null ? null : u.userId;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/Api.html".equals(path)) {
                byte[] body = readAll(ex.getRequestBody());
                Map<String, String> p = params(new String(body, StandardCharsets.UTF_8),
                        ex.getRequestURI().getRawQuery());
                Map<String, Object> r;
                synchronized (this) {
                    r = command(p.containsKey("cmd") ? p.get("cmd") : "", p);
                    answered(p.get("cmd"), r);
                }
                json(ex, r);
            } else if ("/Api/uploadHeadPic.html".equals(path)) {
                Map<String, Object> r;
                byte[] body = readAll(ex.getRequestBody());
                synchronized (this) {
                    r = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                json(ex, r);
            } else if ("/AliJumpPhone.html".equals(path)) {
                Map<String, String> q = new HashMap<String, String>();
                form(ex.getRequestURI().getRawQuery(), q);
                String html;
                synchronized (this) {
                    html = aliPage(q.get("orderNumber"));
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Apinews/help")) {
                send(ex, 200, "text/html; charset=utf-8", page("帮助", cat.help).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                byte[] data;
                synchronized (this) {
                    data = image(path.substring(5));
                }
                file(ex, data, path.endsWith(".png") ? "image/png" : "image/jpeg");
            } else if (path.startsWith("/books/")) {
                byte[] data = null;
                synchronized (this) {
                    for (Catalogue.Book b : cat.books) {
                        if (path.substring(7).equals(zipName(b))) {
                            data = zip(b);
                        }
                    }
                }
                file(ex, data, "application/zip");
            } else if (path.startsWith("/apk/")) {
                byte[] data = null;
                synchronized (this) {
                    if (path.substring(5).equals(apkName())) {
                        data = ("Placeholder upgrade package of the server stand-in, version " + appVersion)
                                .getBytes(StandardCharsets.UTF_8);
                    }
                }
                file(ex, data, "application/vnd.android.package-archive");
            } else if (path.startsWith("/upload/")) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(path.substring(8));
                }
                file(ex, data, path.endsWith(".png") ? "image/png" : "image/jpeg");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the headers may already be out
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void json(HttpExchange ex, Map<String, Object> r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** 文件下载, 支持 Range: bytes=N- / N-M / -N (206 + Content-Range); 不发 Content-Disposition */
    private static void file(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int start = 0;
        int end = data.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=")) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                String first = spec.substring(0, dash).trim();
                String last = spec.substring(dash + 1).trim();
                if (first.length() == 0) {
                    start = Math.max(0, data.length - Integer.parseInt(last));
                } else {
                    start = Integer.parseInt(first);
                    if (last.length() > 0) {
                        end = Math.min(end, Integer.parseInt(last));
                    }
                }
                if (start >= data.length || start > end) {
                    h.set("Content-Range", "bytes */" + data.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            } catch (RuntimeException e) {
                start = 0;
                end = data.length - 1;
            }
        }
        int n = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, n);
        OutputStream out = ex.getResponseBody();
        out.write(data, start, n);
        out.close();
    }

    /** 请求参数: JSON 对象 (也可放在 params/data/Detail 里) 或 a=b&c=d, 再加上 URL 里的参数 */
    private static Map<String, String> params(String body, String query) {
        Map<String, String> p = new HashMap<String, String>();
        form(query, p);
        String b = body.trim();
        if (b.startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(b).getAsJsonObject();
                flat(o, p);
                for (String k : new String[] { "params", "data", "Detail" }) {
                    if (o.has(k) && o.get(k).isJsonObject()) {
                        flat(o.getAsJsonObject(k), p);
                    }
                }
            } catch (RuntimeException e) {
                // not JSON after all
            }
        } else if (b.length() > 0) {
            form(b, p);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue().trim();
            if ("null".equals(v) || "unknow".equals(v)) {
                v = "";
            }
            e.setValue(v);
        }
        return p;
    }

    private static void flat(JsonObject o, Map<String, String> p) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive()) {
                p.put(e.getKey(), v.getAsString());
            } else if (v.isJsonNull()) {
                p.put(e.getKey(), "");
            }
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- replies ----

    private static Map<String, Object> ok(String cmd, Object detail, String note) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("result", "0");
        r.put("cmd", cmd);
        r.put("resultNote", note == null ? "成功" : note);
        r.put("errCode", "0");
        detail(r, detail);
        return r;
    }

    private void answered(String cmd, Map<String, Object> r) {
        requests.put(cmd, requests(cmd) + 1);
        for (String f : omitted.containsKey(cmd) ? omitted.get(cmd) : new String[0]) {
            r.remove(f);
            if (r.get("Detail") instanceof List) {
                for (Object item : (List<?>) r.get("Detail")) {
                    ((Map<?, ?>) item).remove(f);
                }
            }
        }
    }

    private static Map<String, Object> fail(String cmd, String note) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("result", "1");
        r.put("cmd", cmd);
        r.put("resultNote", note);
        r.put("errCode", "1");
        return r;
    }

    /** the beans read "Detail", except UserPayForBean and UserRegistrationBean: "detail" */
    private static void detail(Map<String, Object> r, Object detail) {
        if (detail != null) {
            String cmd = (String) r.get("cmd");
            boolean lower = "moneyPay".equals(cmd) || "packagePay".equals(cmd) || "checkUserPass".equals(cmd);
            r.put(lower ? "detail" : "Detail", detail);
        }
    }

    private static Map<String, Object> paged(String cmd, List<?> all, Map<String, String> p) {
        int pageNo = Math.max(1, toInt(p.get("pageNo"), 1));
        int size = Math.max(1, toInt(p.get("pageSize"), 20));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (pageNo - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> r = ok(cmd, new ArrayList<Object>(all.subList(from, to)), null);
        r.put("pageNo", String.valueOf(pageNo));
        r.put("pages", String.valueOf(pages));
        r.put("totalRecordNum", String.valueOf(all.size()));
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String fmt(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String[] log(String typeName, String umoney) {
        return new String[] { time(), typeName, umoney };
    }

    private static List<Map<String, Object>> logItems(List<String[]> log) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = log.size() - 1; i >= 0; i--) {
            String[] l = log.get(i);
            list.add(map("intime", l[0], "typeName", l[1], "umoney", l[2]));
        }
        return list;
    }

    // ---- commands ----

    private Map<String, Object> command(String cmd, Map<String, String> p) {
        Map<String, Object> r = run(cmd, p);
        User u = users.get(p.get("userId"));
        if (u != null) {
            checkTasks(u);
        }
        return r;
    }

    private Map<String, Object> run(String cmd, Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if ("version".equals(cmd)) {
            return ok(cmd, map("appName", cat.appName, "appPath", "/apk/" + apkName(), "appVersion", appVersion,
                    "uptime", today(), "appExplain", "<p>" + cat.appName + " " + appVersion + "</p><p>修复了一些问题，阅读更流畅。</p>",
                    "appPathUrl", base + "/apk/" + apkName()), null);
        } else if ("booturl".equals(cmd)) {
            Map<String, Object> r = ok(cmd, null, null);
            r.put("picPath", base + "/img/splash.jpg");
            return r;
        } else if ("operaInput".equals(cmd)) {
            if (p.get("onlyName") == null || p.get("onlyName").length() == 0) {
                return fail(cmd, "设备号为空");
            }
            devices.add(p.get("onlyName"));
            return ok(cmd, null, null);
        } else if ("activityListSong".equals(cmd)) {
            for (Catalogue.Act a : cat.activities) {
                if (a.push) {
                    return ok(cmd, actItem(a, u), null);
                }
            }
            return ok(cmd, null, "暂无活动");
        } else if ("aboutUs".equals(cmd)) {
            return ok(cmd, map("content", cat.about), null);
        } else if ("login".equals(cmd)) {
            User l = byName(p.get("userName"));
            if (l == null) {
                return fail(cmd, "用户不存在");
            }
            if (!l.pass.equals(p.get("password"))) {
                return fail(cmd, "密码错误");
            }
            return ok(cmd, loginDetail(l), "登录成功");
        } else if ("oneKeyregister".equals(cmd)) {
            if (p.get("onlyName") != null && p.get("onlyName").length() > 0) {
                devices.add(p.get("onlyName"));
            }
            return ok(cmd, loginDetail(newUser()), "注册成功");
        } else if ("sendSMS".equals(cmd)) {
            return sendSms(cmd, p, u);
        } else if ("changePass".equals(cmd)) {
            String phone = p.get("userPhone");
            if (!code("7", phone, p.get("ppass"))) {
                return fail(cmd, "验证码错误");
            }
            User f = byPhone(phone);
            if (f == null) {
                return fail(cmd, "该手机号未绑定账号");
            }
            if (p.get("newPass") == null || p.get("newPass").length() == 0) {
                return fail(cmd, "新密码不能为空");
            }
            f.pass = p.get("newPass");
            f.oneChangePass = "1";
            smsCodes.remove("7:" + phone);
            return ok(cmd, null, "找回密码成功");
        } else if ("checkUserPass".equals(cmd)) {
            if (u == null) {
                return fail(cmd, "用户不存在");
            }
            if ("1".equals(u.oneChangePass) && !u.pass.equals(p.get("oldPass"))) {
                return fail(cmd, "旧密码错误");
            }
            String np = p.get("NewPass") == null ? "" : p.get("NewPass");
            if (np.length() < 6) {
                return fail(cmd, "密码位数不可小于6位");
            }
            if ("0".equals(u.oneChangePass)) {
                u.gains += 60;
                u.gainsLog.add(log("首次修改密码", "+60"));
            }
            u.pass = np;
            u.oneChangePass = "1";
            return ok(cmd, "", "密码修改成功");
        } else if ("userBindPhone".equals(cmd)) {
            String phone = p.get("userPhone");
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if (!"0".equals(u.phone)) {
                return fail(cmd, "您已经绑定了手机号");
            }
            if (!code("10", phone, p.get("ppass"))) {
                return fail(cmd, "验证码错误");
            }
            if (byPhone(phone) != null) {
                return fail(cmd, "该手机号已被其他账号绑定");
            }
            u.phone = phone;
            smsCodes.remove("10:" + phone);
            return ok(cmd, null, "绑定手机号成功");
        } else if ("userPhoneInput".equals(cmd)) {
            String phone = p.get("newPhone");
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if ("0".equals(u.phone) || !u.phone.equals(p.get("oldPhone"))) {
                return fail(cmd, "原手机号不正确");
            }
            if (!code("4", u.phone, p.get("oldPpass"))) {
                return fail(cmd, "原手机号验证码错误");
            }
            if (!code("5", phone, p.get("ppass"))) {
                return fail(cmd, "验证码错误");
            }
            if (byPhone(phone) != null) {
                return fail(cmd, "该手机号已被其他账号绑定");
            }
            smsCodes.remove("4:" + u.phone);
            u.phone = phone;
            smsCodes.remove("5:" + phone);
            return ok(cmd, userDetail(u), "手机号修改成功");
        } else if ("userInfo".equals(cmd)) {
            if (u == null) {
                return fail(cmd, "用户不存在");
            }
            return ok(cmd, userDetail(u), null);
        } else if ("userInfoInput".equals(cmd)) {
            return userInfoInput(cmd, p, u);
        } else if ("babyGrowData".equals(cmd)) {
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            return ok(cmd, growth(u), null);
        } else if ("indexList".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.Book b : cat.books) {
                list.add(bookItem(b, u));
            }
            return paged(cmd, list, p);
        } else if ("bookRanking".equals(cmd)) {
            List<Catalogue.Book> sorted = new ArrayList<Catalogue.Book>(cat.books);
            Collections.sort(sorted, new Comparator<Catalogue.Book>() {
                @Override
                public int compare(Catalogue.Book a, Catalogue.Book b) {
                    return hot(b) - hot(a);
                }
            });
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < sorted.size() && i < 10; i++) {
                list.add(bookItem(sorted.get(i), u));
            }
            Map<String, String> one = new HashMap<String, String>();
            one.put("pageSize", "10");
            return paged(cmd, list, one);
        } else if ("bookList".equals(cmd)) {
            String cateId = p.get("cateId") == null ? "" : p.get("cateId");
            Catalogue.Category top = cat.top(cateId);
            if (top == null) {
                return fail(cmd, "分类不存在");
            }
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.Book b : cat.books) {
                if (cateId.equals(top.cateId) ? cat.top(b.cateId) == top : b.cateId.equals(cateId)) {
                    list.add(bookItem(b, u));
                }
            }
            List<Object> children = new ArrayList<Object>();
            children.add(map("cateId", top.cateId, "cname", "全部"));
            for (Catalogue.Category c : top.children) {
                children.add(map("cateId", c.cateId, "cname", c.cname));
            }
            Map<String, Object> r = paged(cmd, list, p);
            r.put("childList", children);
            return r;
        } else if ("bookRoom".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.Category c : cat.categories) {
                int n = 0;
                for (Catalogue.Book b : cat.books) {
                    if (cat.top(b.cateId) == c && b.addedDaysAgo <= cat.newBookDays) {
                        n++;
                    }
                }
                list.add(map("picPath", base + "/img/cate/" + c.cateId + ".png", "cateId", c.cateId,
                        "cname", c.cname, "newCount", String.valueOf(n)));
            }
            list.add(map("picPath", base + "/img/cate/" + RANKING_CATEID + ".png", "cateId", RANKING_CATEID,
                    "cname", "排行榜", "newCount", ""));
            return paged(cmd, list, p);
        } else if ("freeToMine".equals(cmd)) {
            Catalogue.Book b = cat.book(p.get("bookId"));
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if (b == null) {
                return fail(cmd, "绘本不存在");
            }
            if (!"0".equals(b.nowPrice)) {
                return fail(cmd, "该绘本不是免费绘本");
            }
            if (!u.owned.containsKey(b.bookId)) {
                own(u, b.bookId, "3");
            }
            return ok(cmd, new ArrayList<Object>(), "已加入我的绘本");
        } else if ("mineList".equals(cmd) || "likeList".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            if (u != null) {
                List<String> ids = new ArrayList<String>("mineList".equals(cmd) ? u.mine : u.likes);
                Collections.reverse(ids);
                for (String id : ids) {
                    list.add(bookItem(cat.book(id), u));
                }
            }
            return paged(cmd, list, p);
        } else if ("gainsList".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.Book b : cat.books) {
                if (toInt(b.gains, 0) > 0) {
                    list.add(bookItem(b, u));
                }
            }
            return paged(cmd, list, p);
        } else if ("bookDetail".equals(cmd)) {
            Catalogue.Book b = cat.book(p.get("bookId"));
            if (b == null) {
                return fail(cmd, "绘本不存在");
            }
            Map<String, Object> item = bookItem(b, u);
            item.put("issuedTypeArray", PAY_TYPES);
            return ok(cmd, item, null);
        } else if ("likeInput".equals(cmd)) {
            Catalogue.Book b = cat.book(p.get("bookId"));
            Map<String, Object> r;
            if (u == null || b == null) {
                r = fail(cmd, u == null ? "请先登录" : "绘本不存在");
                r.put("bookLike", "0");
            } else if (u.likes.remove(b.bookId)) {
                r = ok(cmd, null, "已取消收藏");
                r.put("bookLike", "0");
            } else {
                u.likes.add(b.bookId);
                r = ok(cmd, null, "收藏成功");
                r.put("bookLike", "1");
            }
            return r;
        } else if ("playInput".equals(cmd) || "downInput".equals(cmd)) {
            Catalogue.Book b = cat.book(p.get("bookId"));
            if (b == null) {
                return fail(cmd, "绘本不存在");
            }
            int n = Math.max(1, toInt(p.get("counts"), 1));
            boolean play = "playInput".equals(cmd);
            Map<String, Integer> counts = play ? reads : downloads;
            counts.put(b.bookId, (counts.containsKey(b.bookId) ? counts.get(b.bookId) : 0) + n);
            if (u != null && play) {
                u.reads.put(b.bookId, (u.reads.containsKey(b.bookId) ? u.reads.get(b.bookId) : 0) + n);
                u.plays += n;
            } else if (u != null) {
                u.downloaded.add(b.bookId);
                if ("0".equals(b.nowPrice) || u.owned.containsKey(b.bookId) || "1".equals(vipStatus(u))) {
                    u.mine.add(b.bookId);
                }
            }
            return ok(cmd, "", null);
        } else if ("userDriveBinding".equals(cmd)) {
            String name = p.get("deviceName");
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if (name == null || name.length() == 0) {
                return fail(cmd, "设备信息错误");
            }
            if (u.devices.contains(name)) {
                return ok(cmd, null, "该设备已绑定");
            }
            if (u.devices.size() >= cat.maxDevices) {
                return fail(cmd, "您的账号已绑定" + cat.maxDevices + "台设备，不能再绑定新设备");
            }
            u.devices.add(name);
            return ok(cmd, null, "设备绑定成功");
        } else if ("feedback".equals(cmd)) {
            String content = p.get("content");
            if (content == null || content.length() == 0) {
                return fail(cmd, "反馈内容不能为空");
            }
            feedbacks.add(new String[] { time(), p.get("userId"), content });
            return ok(cmd, null, "感谢您的反馈");
        } else if ("payPageList".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.VipType v : cat.vipTypes) {
                list.add(map("typeId", v.typeId, "imgPath", base + "/img/vip/" + v.typeId + ".png"));
            }
            return ok(cmd, list, null);
        } else if ("payPagePay".equals(cmd)) {
            Catalogue.VipType v = cat.vipType(p.get("typeId"));
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if (v == null) {
                return fail(cmd, "VIP类型不存在");
            }
            // 续费也下单 (markOrderPaid 从到期日起延长); 回复的 vipStatus "1" 是"已付清", 支付宝订单不是
            Order o = newOrder(u, "vip", v.typeId, new BigDecimal(v.price), 0);
            return ok(cmd, map("vipStatus", "0", "vipStime", u.vipStime, "vipEtime", u.vipEtime,
                    "orderNumber", o.number, "aliJumpPhone", aliUrl(o)), "订单已生成");
        } else if ("bookOrder".equals(cmd) || "moneyPay".equals(cmd)) {
            return buyBook(cmd, p, u);
        } else if ("packageOrder".equals(cmd) || "packagePay".equals(cmd)) {
            return buyPackage(cmd, p, u);
        } else if ("orderStatus".equals(cmd)) {
            Order o = orders.get(p.get("orderNumber"));
            if (o == null) {
                return fail(cmd, "订单不存在");
            }
            User ou = users.get(o.userId);
            boolean vip = o.paid && "vip".equals(o.kind);
            return ok(cmd, map("status", o.paid ? "2" : "1", "vipStime", vip ? ou.vipStime : 0L,
                    "vipEtime", vip ? ou.vipEtime : 0L), o.paid ? "已支付" : "等待支付");
        } else if ("otherPayCallBack".equals(cmd)) {
            // 话费/MM 支付的通知: 只记下来; 没有运营商的到账确认, 不发放商品
            carrierPays.add(new String[] { time(), p.get("isBook"), p.get("userId"), p.get("buyId") });
            return ok(cmd, null, "已收到");
        } else if ("userRecharge".equals(cmd)) {
            User t = byName(p.get("userPhone"));
            int yuan = toInt(p.get("userPrice"), 0);
            if (t == null) {
                return fail(cmd, "充值账号不存在");
            }
            if (yuan <= 0) {
                return fail(cmd, "充值金额不正确");
            }
            Order o = newOrder(t, "recharge", t.userId, new BigDecimal(yuan), 0);
            return ok(cmd, map("orderNumber", o.number, "aliJumpPhone", aliUrl(o)), "订单已生成");
        } else if ("rechargeMoney".equals(cmd) || "rechargeGains".equals(cmd)) {
            return card(cmd, p, u);
        } else if ("moneyRechargeList".equals(cmd)) {
            return paged(cmd, u == null ? new ArrayList<Object>() : logItems(u.moneyLog), p);
        } else if ("gainsRechargeList".equals(cmd)) {
            return paged(cmd, u == null ? new ArrayList<Object>() : logItems(u.gainsLog), p);
        } else if ("activityList".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.Act a : cat.activities) {
                list.add(actItem(a, u));
            }
            return paged(cmd, list, p);
        } else if ("packageDetail".equals(cmd)) {
            return packageDetail(cmd, p, u);
        } else if ("taskList".equals(cmd)) {
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            checkTasks(u);
            List<Object> list = new ArrayList<Object>();
            for (Catalogue.Task t : cat.tasks) {
                list.add(map("taskId", t.taskId, "tname", t.tname, "taskNature", t.taskNature,
                        "gains", String.valueOf(t.gains), "taskExplain", t.taskExplain,
                        "isOk", u.doneTasks.contains(t.taskId) ? "1" : "0"));
            }
            return paged(cmd, list, p);
        } else if ("userTask".equals(cmd)) {
            if (u == null) {
                return ok(cmd, null, "暂无完成的任务");
            }
            checkTasks(u);
            Catalogue.Task t = u.notices.poll();
            if (t == null) {
                return ok(cmd, null, "暂无完成的任务");
            }
            return ok(cmd, map("taskId", t.taskId, "gains", String.valueOf(t.gains), "tname", t.tname,
                    "Tid", t.taskId), null);
        } else if ("gainsPay".equals(cmd)) {
            Catalogue.Book b = cat.book(p.get("bookId"));
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if (b == null) {
                return fail(cmd, "绘本不存在");
            }
            int g = toInt(b.gains, 0);
            if (g <= 0) {
                return fail(cmd, "该绘本不能用智慧果兑换");
            }
            if (u.owned.containsKey(b.bookId)) {
                return fail(cmd, "您已经拥有这本绘本");
            }
            if (u.gains < g) {
                return fail(cmd, "智慧果数量不足");
            }
            u.gains -= g;
            u.gainsLog.add(log("兑换《" + b.namezh + "》", "-" + g));
            own(u, b.bookId, "6");
            return ok(cmd, null, "兑换成功");
        } else if ("userSignin".equals(cmd)) {
            if (u == null) {
                return fail(cmd, "请先登录");
            }
            if (today().equals(u.signDay)) {
                return fail(cmd, "今天已经签到过了");
            }
            u.signDay = today();
            u.signCount++;
            u.gains += cat.signinGains;
            u.gainsLog.add(log("每日签到", "+" + cat.signinGains));
            return ok(cmd, map("userGains", String.valueOf(u.gains), "todaySigning", "1"), "签到成功");
        } else if ("invitationList".equals(cmd)) {
            List<Object> list = new ArrayList<Object>();
            if (u != null) {
                for (Invite i : u.invites) {
                    list.add(map("invId", i.invId, "cardNumber", i.code, "isUsed", i.usedBy == null ? "1" : "2",
                            "sendCount", String.valueOf(i.sendCount), "intime", i.intime));
                }
            }
            Map<String, Object> r = paged(cmd, list, p);
            r.put("userTaskNot", String.valueOf(u == null ? cat.tasks.size() : cat.tasks.size() - u.doneTasks.size()));
            return r;
        } else if ("inviteInput".equals(cmd)) {
            return inviteInput(cmd, p, u);
        } else if ("sendInvitation".equals(cmd) || "sendInvitationTwo".equals(cmd)) {
            return sendInvitation(cmd, p, u);
        }
        return fail(cmd, "未知的命令");
    }

    private Map<String, Object> sendSms(String cmd, Map<String, String> p, User u) {
        String phone = p.get("userPhone") == null ? "" : p.get("userPhone");
        String type = p.get("sendType") == null ? "" : p.get("sendType");
        if (!phone.matches(PHONE)) {
            return fail(cmd, "手机号码格式不正确");
        }
        User owner = byPhone(phone);
        if ("7".equals(type) || "4".equals(type)) {
            if (owner == null) {
                return fail(cmd, "该手机号未绑定账号");
            }
        } else if ("5".equals(type) || "10".equals(type)) {
            if ("10".equals(type) && u == null) {
                return fail(cmd, "请先登录");
            }
            if ("10".equals(type) && !"0".equals(u.phone)) {
                return fail(cmd, "您已经绑定了手机号");
            }
            if (owner != null) {
                return fail(cmd, "该手机号已被其他账号绑定");
            }
        } else {
            return fail(cmd, "验证码类型不正确");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(type + ":" + phone, code);
        smsSent.put(type + ":" + phone, System.currentTimeMillis());
        lastSms.put(phone, code);
        return ok(cmd, map(), "验证码已发送");
    }

    private boolean code(String type, String phone, String ppass) {
        String c = smsCodes.get(type + ":" + phone);
        return c != null && c.equals(ppass) && System.currentTimeMillis() - smsSent.get(type + ":" + phone) <= 120000;
    }

    private Map<String, Object> userInfoInput(String cmd, Map<String, String> p, User u) {
        if (u == null) {
            return fail(cmd, "请先登录");
        }
        if (p.containsKey("nickName")) {
            u.nick = decode(p.get("nickName"));
        }
        if (p.containsKey("userSurName")) {
            u.surName = decode(p.get("userSurName"));
        }
        if (p.containsKey("userEmail")) {
            u.email = decode(p.get("userEmail"));
        }
        if (p.containsKey("babyName")) {
            u.babyName = decode(p.get("babyName"));
        }
        if (p.get("sex") != null && p.get("sex").matches("[123]")) {
            u.sex = p.get("sex");
        }
        if (p.get("babySex") != null && p.get("babySex").matches("[12]")) {
            u.babySex = p.get("babySex");
        }
        u.kouiYear = number(p.get("koui_year"), u.kouiYear);
        u.kouiMonth = number(p.get("koui_mouth"), u.kouiMonth);
        u.kouiDay = number(p.get("kouiDay"), u.kouiDay);
        u.babyYear = number(p.get("babyKouiYear"), u.babyYear);
        u.babyMonth = number(p.get("babyKouiMouth"), u.babyMonth);
        u.babyDay = number(p.get("babyDay"), u.babyDay);
        u.prov = number(p.get("prov_id"), u.prov);
        u.city = number(p.get("city_id"), u.city);
        u.dist = number(p.get("dist_id"), u.dist);
        return ok(cmd, "", "资料修改成功");
    }

    private static String number(String v, String old) {
        return v != null && v.matches("\\d+") ? v : old;
    }

    /** bookOrder (支付宝订单, 不付款) 和 moneyPay (余额支付) */
    private Map<String, Object> buyBook(String cmd, Map<String, String> p, User u) {
        Catalogue.Book b = cat.book(p.get("bookId"));
        if (u == null) {
            return fail(cmd, "请先登录");
        }
        if (b == null) {
            return fail(cmd, "绘本不存在");
        }
        if (u.owned.containsKey(b.bookId)) {
            return fail(cmd, "您已经购买过这本绘本");
        }
        if ("0".equals(b.nowPrice)) {
            return fail(cmd, "免费绘本无需购买");
        }
        // mOther 不为 "0": 现价加智慧果; 今日特价 (onlyType 8) 选原价 (mOther "0") 付 price
        String other = p.get("mOther");
        boolean mixed = other != null && other.length() > 0 && !"0".equals(other);
        BigDecimal money = new BigDecimal("8".equals(b.onlyType) && !mixed ? b.price : b.nowPrice);
        int g = mixed ? toInt(b.gains, 0) : 0;
        if (u.gains < g) {
            return fail(cmd, "智慧果数量不足");
        }
        if ("bookOrder".equals(cmd)) {
            Order o = newOrder(u, "book", b.bookId, money, g);
            return ok(cmd, map("orderNumber", o.number, "aliJumpPhone", aliUrl(o)), "订单已生成");
        }
        if (u.money.compareTo(money) < 0) {
            return fail(cmd, "您的账户余额不足");
        }
        u.money = u.money.subtract(money);
        u.moneyLog.add(log("购买《" + b.namezh + "》", "-" + fmt(money)));
        if (g > 0) {
            u.gains -= g;
            u.gainsLog.add(log("购买《" + b.namezh + "》", "-" + g));
        }
        own(u, b.bookId, "3");
        return ok(cmd, map("userMoney", fmt(u.money)), "购买成功");
    }

    /** packageOrder (支付宝订单, 不付款) 和 packagePay (余额支付) */
    private Map<String, Object> buyPackage(String cmd, Map<String, String> p, User u) {
        Catalogue.Pack k = cat.pack(p.get("cateId"));
        if (u == null) {
            return fail(cmd, "请先登录");
        }
        if (k == null) {
            return fail(cmd, "合集不存在");
        }
        if (u.packs.contains(k.cateId)) {
            return fail(cmd, "您已经购买过这个合集");
        }
        BigDecimal money = new BigDecimal(k.nowPrice);
        if ("packageOrder".equals(cmd)) {
            Order o = newOrder(u, "package", k.cateId, money, 0);
            return ok(cmd, map("orderNumber", o.number, "aliJumpPhone", aliUrl(o)), "订单已生成");
        }
        if (u.money.compareTo(money) < 0) {
            return fail(cmd, "您的账户余额不足");
        }
        u.money = u.money.subtract(money);
        u.moneyLog.add(log("购买" + k.cname, "-" + fmt(money)));
        buyPack(u, k);
        return ok(cmd, map("userMoney", fmt(u.money)), "购买成功");
    }

    private void buyPack(User u, Catalogue.Pack k) {
        u.packs.add(k.cateId);
        for (String id : k.books) {
            if (!u.owned.containsKey(id)) {
                own(u, id, "3");
            }
        }
    }

    private void own(User u, String bookId, String type) {
        u.owned.put(bookId, type);
        u.mine.add(bookId);
    }

    /** rechargeMoney (充值卡) 和 rechargeGains (智慧卡): 只认测试加进来的卡 */
    private Map<String, Object> card(String cmd, Map<String, String> p, User u) {
        String card = p.get("cardNumber") == null ? "" : p.get("cardNumber");
        boolean money = "rechargeMoney".equals(cmd);
        if (u == null) {
            return fail(cmd, "请先登录");
        }
        if (!(money ? moneyCards.containsKey(card) : gainsCards.containsKey(card))) {
            return fail(cmd, money ? "充值卡号无效" : "智慧卡号无效");
        }
        if (usedCards.contains(card)) {
            return fail(cmd, money ? "该充值卡已被使用" : "该智慧卡已被使用");
        }
        usedCards.add(card);
        if (money) {
            BigDecimal add = new BigDecimal(moneyCards.get(card));
            u.money = u.money.add(add);
            u.moneyLog.add(log("充值卡充值", "+" + fmt(add)));
            return ok(cmd, map("rechargeMoney", fmt(add), "userMoney", fmt(u.money)), "充值成功");
        }
        int add = gainsCards.get(card);
        u.gains += add;
        u.gainsLog.add(log("智慧卡充值", "+" + add));
        return ok(cmd, map("userGains", String.valueOf(u.gains), "todaySigning",
                today().equals(u.signDay) ? "1" : "0"), "充值成功");
    }

    private Map<String, Object> packageDetail(String cmd, Map<String, String> p, User u) {
        Catalogue.Pack k = cat.pack(p.get("cateId"));
        if (k == null) {
            Map<String, Object> r = fail(cmd, "合集不存在");
            detail(r, map("book_list", new ArrayList<Object>()));
            return r;
        }
        List<Object> books = new ArrayList<Object>();
        int owned = 0;
        for (String id : k.books) {
            books.add(bookItem(cat.book(id), u));
            if (u != null && u.owned.containsKey(id)) {
                owned++;
            }
        }
        Map<String, Object> list = map("orderNumber", "", "book_list_id", k.cateId, "nowPrice", k.nowPrice,
                "book_list_name", k.intro, "picPath", base + "/img/pack/" + k.cateId + ".jpg", "price", k.price,
                "cname", k.cname, "cateId", k.cateId, "issuedTypeArray", PAY_TYPES, "orderUrl", "",
                "isBuy", u != null && u.packs.contains(k.cateId) ? "1" : "0", "isBuyCount", owned);
        return ok(cmd, map("packageList", list, "book_list", books), null);
    }

    private Map<String, Object> inviteInput(String cmd, Map<String, String> p, User u) {
        String code = p.get("invitePass") == null ? "" : p.get("invitePass").toUpperCase();
        if (u == null) {
            return fail(cmd, "请先登录");
        }
        if ("1".equals(u.oneChangeInvitation)) {
            return fail(cmd, "您已经使用过邀请码");
        }
        Invite i = invites.get(code);
        if (i == null) {
            return fail(cmd, "邀请码不存在");
        }
        if (i.owner.equals(u.userId)) {
            return fail(cmd, "不能使用自己的邀请码");
        }
        if (i.usedBy != null) {
            return fail(cmd, "该邀请码已被使用");
        }
        i.usedBy = u.userId;
        u.oneChangeInvitation = "1";
        u.gains += cat.inviteGains;
        u.gainsLog.add(log("使用邀请码", "+" + cat.inviteGains));
        checkTasks(users.get(i.owner));
        return ok(cmd, map("inviteGains", String.valueOf(cat.inviteGains)), "Success");
    }

    private Map<String, Object> sendInvitation(String cmd, Map<String, String> p, User u) {
        if (u == null) {
            return fail(cmd, "请先登录");
        }
        Invite i = null;
        for (Invite x : u.invites) {
            if (x.invId.equals(p.get("invId"))) {
                i = x;
            }
        }
        if (i == null) {
            return fail(cmd, "邀请码不存在");
        }
        if (i.usedBy != null) {
            return fail(cmd, "该邀请码已被使用");
        }
        if ("sendInvitation".equals(cmd)) {
            String phone = p.get("sendPhone") == null ? "" : p.get("sendPhone");
            if (i.sendCount > 0) {
                return fail(cmd, "该邀请码已经发送过了");
            }
            if (!phone.matches(PHONE)) {
                return fail(cmd, "手机号码格式不正确");
            }
            i.phone = phone;
            i.sendCount = 1;
            return ok(cmd, null, "邀请短信已发送");
        }
        if (i.sendCount == 0) {
            return fail(cmd, "请先发送邀请码");
        }
        if (i.sendCount >= 3) {
            return fail(cmd, "每个邀请码最多发送3次");
        }
        i.sendCount++;
        return ok(cmd, null, "邀请短信已再次发送");
    }

    // ---- state helpers ----

    private User newUser() {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.kikiName = "kiki" + u.userId;
        u.pass = String.valueOf(100000 + random.nextInt(900000));
        u.gains = cat.registerGains;
        u.gainsLog.add(log("注册赠送", "+" + cat.registerGains));
        for (int n = 0; n < cat.invitesPerUser; n++) {
            Invite i = new Invite();
            i.invId = String.valueOf(++inviteSeq);
            do {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < 8; k++) {
                    sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                }
                i.code = sb.toString();
            } while (invites.containsKey(i.code));
            i.owner = u.userId;
            i.intime = today();
            invites.put(i.code, i);
            u.invites.add(i);
        }
        users.put(u.userId, u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (!"0".equals(u.phone) && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.kikiName.equals(name)) {
                return u;
            }
        }
        return byPhone(name);
    }

    /** "1" VIP, "0" 已过期, "2" 从未开通 */
    private static String vipStatus(User u) {
        if (u.vipEtime == 0) {
            return "2";
        }
        return now() < u.vipEtime ? "1" : "0";
    }

    private Order newOrder(User u, String kind, String target, BigDecimal amount, int gains) {
        Order o = new Order();
        o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.userId = u.userId;
        o.kind = kind;
        o.target = target;
        o.amount = amount;
        o.gains = gains;
        o.intime = time();
        orders.put(o.number, o);
        lastOrderNumber = o.number;
        return o;
    }

    private String aliUrl(Order o) {
        return base + "/AliJumpPhone.html?orderNumber=" + o.number;
    }

    private int hot(Catalogue.Book b) {
        return b.hot + (reads.containsKey(b.bookId) ? reads.get(b.bookId) : 0)
                + (downloads.containsKey(b.bookId) ? downloads.get(b.bookId) : 0);
    }

    /** 达成的任务发放智慧果, 并排队等 userTask 通知 */
    private void checkTasks(User u) {
        for (Catalogue.Task t : cat.tasks) {
            if (u.doneTasks.contains(t.taskId)) {
                continue;
            }
            boolean done;
            if ("profile".equals(t.rule)) {
                done = u.nick.length() > 0 && u.email.length() > 0 && u.babyName.length() > 0;
            } else if ("phone".equals(t.rule)) {
                done = !"0".equals(u.phone);
            } else if ("download".equals(t.rule)) {
                done = u.downloaded.size() >= t.count;
            } else if ("read".equals(t.rule)) {
                done = u.reads.size() >= t.count;
            } else if ("like".equals(t.rule)) {
                done = u.likes.size() >= t.count;
            } else if ("signin".equals(t.rule)) {
                done = u.signCount >= t.count;
            } else if ("invite".equals(t.rule)) {
                int n = 0;
                for (Invite i : u.invites) {
                    if (i.usedBy != null) {
                        n++;
                    }
                }
                done = n >= t.count;
            } else {
                done = false;
            }
            if (done) {
                u.doneTasks.add(t.taskId);
                u.gains += t.gains;
                u.gainsLog.add(log("完成任务：" + t.tname, "+" + t.gains));
                u.notices.add(t);
            }
        }
    }

    /** 成长曲线: 按读过的书所在分类的维度, 超过了多少其他用户; 进步 = 比上次查询多超过的百分点 */
    private Map<String, Object> growth(User u) {
        int[] mine = dims(u);
        int[] beaten = new int[3];
        int others = 0;
        for (User o : users.values()) {
            if (o == u) {
                continue;
            }
            others++;
            int[] d = dims(o);
            for (int k = 0; k < 3; k++) {
                if (d[k] < mine[k]) {
                    beaten[k]++;
                }
            }
        }
        int[] surpass = new int[3];
        int[] advance = new int[3];
        for (int k = 0; k < 3; k++) {
            surpass[k] = others == 0 ? (mine[k] > 0 ? 100 : 0) : beaten[k] * 100 / others;
            advance[k] = Math.max(0, surpass[k] - u.lastSurpass[k]);
        }
        u.lastSurpass = surpass;
        return map("surpassIQ", surpass[0], "surpassEQ", surpass[1], "surpassIdea", surpass[2],
                "advanceIQ", advance[0], "advanceEQ", advance[1], "advanceIdea", advance[2]);
    }

    private int[] dims(User u) {
        int[] d = new int[3];
        for (Map.Entry<String, Integer> e : u.reads.entrySet()) {
            Catalogue.Book b = cat.book(e.getKey());
            Catalogue.Category top = b == null ? null : cat.top(b.cateId);
            for (int k = 0; top != null && k < 3; k++) {
                if (GROWTH[k].equals(top.growth)) {
                    d[k] += e.getValue();
                }
            }
        }
        return d;
    }

    // ---- JSON items ----

    private Map<String, Object> userDetail(User u) {
        return map("userId", u.userId, "userNick", u.nick, "userPhone", u.phone, "headPic", u.headPic,
                "userSurName", u.surName, "userKoui", u.kouiYear + "-" + u.kouiMonth + "-" + u.kouiDay,
                "kikiName", u.kikiName, "userCheck", "1", "userMoney", fmt(u.money),
                "userGains", String.valueOf(u.gains), "prov_id", u.prov, "city_id", u.city, "dist_id", u.dist,
                "babySex", u.babySex, "babyName", u.babyName,
                "babyKoui", u.babyYear + "-" + u.babyMonth + "-" + u.babyDay, "babyKouiYear", u.babyYear,
                "babyKouiMouth", u.babyMonth, "babyKouiDay", u.babyDay, "userKouiYear", u.kouiYear,
                "userKouiMouth", u.kouiMonth, "userKouiDay", u.kouiDay, "userSex", u.sex,
                "oneChangePass", u.oneChangePass, "oneChangeInvitation", u.oneChangeInvitation,
                "playCount", String.valueOf(u.plays), "userEmail", u.email);
    }

    private Map<String, Object> loginDetail(User u) {
        Map<String, Object> m = userDetail(u);
        m.put("userPass", u.pass);
        m.put("todaySigning", today().equals(u.signDay) ? "1" : "0");
        m.put("vipStatus", vipStatus(u));
        m.put("vipStime", u.vipStime);
        m.put("vipEtime", u.vipEtime);
        return m;
    }

    private Map<String, Object> bookItem(Catalogue.Book b, User u) {
        Catalogue.Category sub = cat.sub(b.cateId);
        String size = String.valueOf(zip(b).length);
        List<Object> devs = new ArrayList<Object>();
        if (u != null) {
            for (String d : u.devices) {
                devs.add(map("deviceName", d));
            }
        }
        return map("bookId", b.bookId, "cateId", b.cateId, "cateName", sub == null ? "" : sub.cname,
                "namezh", b.namezh, "nameen", b.nameen, "introductionzh", b.introductionzh,
                "bookpic", base + "/img/book/" + b.bookId + ".jpg",
                "bookpicBig", base + "/img/book/" + b.bookId + "_big.jpg", "price", b.price,
                "nowPrice", b.nowPrice,
                "onlyType", u != null && u.owned.containsKey(b.bookId) ? u.owned.get(b.bookId) : b.onlyType,
                "zipPath", base + "/books/" + zipName(b), "zipName", zipName(b), "zipSize", size,
                "fileSize", size, "bookLike", u != null && u.likes.contains(b.bookId) ? "1" : "0",
                "gains", b.gains, "language", b.language, "definition", b.definition,
                "bookSupper", b.bookSupper, "userDeviceList", devs);
    }

    private Map<String, Object> actItem(Catalogue.Act a, User u) {
        String buy = "0";
        if (u != null && "packPage".equals(a.cmdName) && u.packs.contains(a.typeId)) {
            buy = "1";
        } else if (u != null && "dayYear".equals(a.cmdName) && "1".equals(vipStatus(u))) {
            buy = "1";
        }
        String img = base + "/img/act/" + a.aid;
        return map("aid", a.aid, "aName", a.aName, "cname", a.cname, "cmdName", a.cmdName, "typeId", a.typeId,
                "price", a.price, "priceIos", a.price, "listPic", img + "_list.png", "listPicIos", img + "_list.png",
                "detialPic", img + "_detail.png", "detailPicIos", img + "_detail.png",
                "bottonPic", img + "_botton.png", "isBuy", buy);
    }

    // ---- files and pages ----

    private static String zipName(Catalogue.Book b) {
        return "book" + b.bookId + ".zip";
    }

    private byte[] zip(Catalogue.Book b) {
        byte[] z = zips.get(b.bookId);
        if (z == null) {
            try {
                z = Media.bookZip(b.bookId, zipName(b), b.pages);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            zips.put(b.bookId, z);
        }
        return z;
    }

    private String apkName() {
        return "lorlaro-" + appVersion + ".apk";
    }

    /** /img/<name>: splash.jpg, book/<id>.jpg, book/<id>_big.jpg, cate/<id>.png, vip/<id>.png,
     * act/<aid>_list.png, _detail.png, _botton.png, pack/<id>.jpg */
    private byte[] image(String name) throws IOException {
        if (!name.endsWith(".jpg") && !name.endsWith(".png")) {
            return null;
        }
        byte[] data = images.get(name);
        if (data == null) {
            int w = 200;
            int h = 200;
            if (name.startsWith("splash")) {
                w = 800;
                h = 480;
            } else if (name.startsWith("book/")) {
                w = name.contains("_big") ? 480 : 240;
                h = name.contains("_big") ? 640 : 320;
            } else if (name.startsWith("cate/")) {
                h = 120;
            } else if (name.startsWith("vip/")) {
                w = 240;
                h = 90;
            } else if (name.startsWith("act/")) {
                w = name.contains("_detail") ? 800 : name.contains("_botton") ? 240 : 400;
                h = name.contains("_detail") ? 480 : name.contains("_botton") ? 80 : 240;
            } else if (name.startsWith("pack/")) {
                w = 400;
                h = 300;
            }
            data = Media.image(name, w, h, 1, name.endsWith(".png") ? "png" : "jpg");
            images.put(name, data);
        }
        return data;
    }

    private String aliPage(String number) {
        Order o = number == null ? null : orders.get(number);
        if (o == null) {
            return page("支付宝支付", "<p>订单不存在。</p>");
        }
        String what;
        if ("book".equals(o.kind)) {
            what = "绘本《" + cat.book(o.target).namezh + "》";
        } else if ("package".equals(o.kind)) {
            what = cat.pack(o.target).cname;
        } else if ("vip".equals(o.kind)) {
            what = cat.vipType(o.target).name;
        } else {
            what = "账户充值";
        }
        return page("支付宝支付", "<p>订单号：" + o.number + "</p><p>商品：" + what + "</p><p>金额：" + fmt(o.amount)
                + "元</p><p>状态：" + (o.paid ? "已支付" : "等待支付") + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    /** 头像上传: multipart/form-data, 字段 deviceType, userId 和文件 */
    private Map<String, Object> upload(String type, byte[] body) {
        String cmd = "uploadHeadPic";
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = null;
        String fileName = "";
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (boundaryAt >= 0) {
            String boundary = type.substring(boundaryAt + 9).split(";")[0].trim().replace("\"", "");
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name");
                String fn = attr(head, "filename");
                if (fn != null) {
                    file = data;
                    fileName = fn;
                } else if (name != null) {
                    fields.put(name, new String(data, StandardCharsets.UTF_8).trim());
                }
                pos = next;
            }
        }
        User u = users.get(fields.get("userId"));
        if (u == null) {
            return fail(cmd, "用户不存在");
        }
        if (file == null || file.length == 0) {
            return fail(cmd, "没有收到头像图片");
        }
        String name = u.userId + "_" + (++uploadSeq) + (fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, file);
        u.headPic = base + "/upload/" + name;
        return ok(cmd, map("headPic", u.headPic), "头像上传成功");
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer: for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
