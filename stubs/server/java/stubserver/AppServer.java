// Stand-in for the app's server (the http://*.example:80 hosts, which can't be had): a small HTTP server on
// 127.0.0.1 that answers every call of shared/backend.md from a JSON data file (stubs/server/data/data.json),
// keeps users and handed-out gift codes in memory, and serves images, article pages and APK bytes.
// The app reaches it through the http.proxyHost/http.proxyPort system properties that start() sets.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Start: {@link #start()} (data file from the system property {@code stubserver.data}, default
 * {@code stubs/server/data/data.json} under the working directory) or {@link #start(File)}; {@link #stop()}.
 * Files (images, APKs) come from the folder {@code files} beside the data file, or from the default one.
 */
public class AppServer {

    public static final String DEFAULT_DATA = "stubs/server/data/data.json";
    private static final String DEFAULT_FILES = "stubs/server/data/files";
    private static final String UTF8 = "UTF-8";
    private static AppServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final File files;
    private final JSONObject data;
    private final Map<String, JSONObject> games = new LinkedHashMap<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();

    /** Starts a fresh server (users and claimed codes reset) on the data named by -Dstubserver.data. */
    public static AppServer start() throws IOException {
        return start(new File(System.getProperty("stubserver.data", DEFAULT_DATA)));
    }

    /** Starts a fresh server on the given data file (stopping one already running) and points HttpURLConnection at it. */
    public static synchronized AppServer start(File dataFile) throws IOException {
        stop();
        running = new AppServer(dataFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.clearProperty("http.nonProxyHosts");
        return running;
    }

    /** Stops the running server. The proxy setting stays, so later requests fail at once instead of going out. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private AppServer(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
        datesFromOffsets(data, System.currentTimeMillis());
        File own = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        files = own.isDirectory() ? own : new File(DEFAULT_FILES);
        for (JSONObject g : list("games")) games.put(g.getString("uuid"), g);
        for (JSONObject u : list("users")) {
            u.put("password", md5(u.getString("password")));
            u.putIfAbsent("userimg", "/userImg/morenuser.png");
            u.putIfAbsent("state", 1);
            u.putIfAbsent("createtime", System.currentTimeMillis());
            users.add(u);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Turns each "xxxOffsetHours"/"xxxOffsetDays" key into "xxx" = now + that offset, in millis (fastjson reads them as Date). */
    private static void datesFromOffsets(Object node, long now) {
        if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) datesFromOffsets(o, now);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String k : new ArrayList<>(o.keySet())) {
                long unit = k.endsWith("OffsetHours") ? 3600000L : k.endsWith("OffsetDays") ? 86400000L : 0;
                if (unit > 0) {
                    o.put(k.substring(0, k.indexOf("Offset")), now + (long) (o.getDoubleValue(k) * unit));
                    o.remove(k);
                } else {
                    datesFromOffsets(o.get(k), now);
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Proxy-form requests carry an absolute URI; its path and query are what count, any .example host alike.
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals("/app/article/info.html")) {
                String page = articlePage(p.get("aid"));
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
                        (page == null ? "<html><body>文章不存在</body></html>" : page).getBytes(UTF8));
            } else if (path.equals("/gamedow/dowlonGame")) {
                JSONObject g = games.get(p.get("uuid"));
                sendFile(ex, g == null ? "/apk of game " + p.get("uuid") : g.getString("androidurl"));
            } else if (path.startsWith("/app/")) {
                JSONObject answer = new JSONObject(true);
                try {
                    Object d = route(path, p, ex);
                    answer.put("success", true);
                    answer.put("msg", d instanceof Ok ? ((Ok) d).msg : "成功");
                    answer.put("data", d instanceof Ok ? ((Ok) d).data : d);
                } catch (Fail f) {
                    answer.put("success", false);
                    answer.put("msg", f.getMessage());
                }
                send(ex, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(UTF8));
            } else {
                sendFile(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    /** Params from the query string and the form-encoded (UTF-8) body; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        form(body.toString(UTF8), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF8), URLDecoder.decode(pair.substring(i + 1), UTF8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file under the files folder, by URL path; "Range: bytes=N-" resumes (206). */
    private void sendFile(HttpExchange ex, String path) throws IOException {
        File f = new File(files, path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(UTF8));
            return;
        }
        long len = f.length(), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) from = Math.min(len, Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1")));
        String name = f.getName();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(from > 0 ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, len - from == 0 ? -1 : len - from);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    // ---------------------------------------------------------------- calls

    private Object route(String path, Map<String, String> p, HttpExchange ex) throws Fail {
        switch (path) {
            case "/app/isupdate.html": {
                Map<String, String> m = new LinkedHashMap<>();
                JSONObject u = data.getJSONObject("update");
                for (String k : u.keySet()) m.put(k, u.getString(k));
                if (m.containsKey("url") && m.get("url").startsWith("/")) m.put("url", base(ex) + m.get("url"));
                m.put("domain", data.getString("domain"));
                return m;
            }
            case "/app/game/openImg.html":
                return data.getJSONObject("startImage");
            case "/app/game/gamgType.html":
                return list("gameTypes");
            case "/app/article/articleType.html":
                return list("articleTypes");
            case "/app/user/config.html":
                return data.getJSONObject("config");
            case "/app/game/seachIndex.html":
                return list("hotSearch");
            case "/app/gift/getGiftAll.html":
                return gifts(g -> true);
            case "/app/gift/gameGift.html": {
                String uuid = game(p.get("uuid")).getString("uuid");
                return gifts(g -> uuid.equals(g.getString("uuid")));
            }
            case "/app/gift/index.html": {
                // giftTypeId: "4" new gifts, "5" exclusive ones (the gift's "gifttype" in the data), in data order.
                String type = p.get("giftTypeId");
                return page(gifts(g -> type == null || type.equals(g.getString("gifttype"))), p);
            }
            case "/app/gift/getGift.html":
                return claim(p.get("webUserId"), p.get("giftId"));
            case "/app/gift/myGift.html": {
                // d is the user's id, c starts with the password the server gave that user at login.
                JSONObject u = user("id", p.get("d"));
                if (u == null || p.get("c") == null || !p.get("c").startsWith(u.getString("password"))) throw new Fail("用户信息校验失败，请重新登录");
                List<JSONObject> mine = new ArrayList<>();
                synchronized (this) {
                    for (JSONObject r : records) if (r.getString("webuserid").equals(u.getString("id"))) mine.add(r);
                }
                return mine;
            }
            case "/app/game/seachGame.html": {
                String key = key(p);
                return page(games(g -> g.getString("name").contains(key), null), p);
            }
            case "/app/game/seachGift.html": {
                String key = key(p);
                return page(gifts(g -> g.getString("name").contains(key) || g.getString("gamename").contains(key)), p);
            }
            case "/app/gamesort/index.html":
                return page(games(g -> true, sortOrder(p.get("sortType"))), p);
            case "/app/game/newGame.html":
                return page(games(g -> true, byLong("createtime").reversed()), p);
            case "/app/game/typeGame.html": {
                String t1 = p.get("type1"), t2 = p.get("type2");
                return page(games(g -> hasType(g.getString("typeid1"), t1) && hasType(g.getString("typeid2"), t2), null), p);
            }
            case "/app/game/choiceness.html": {
                List<JSONObject> banner = new ArrayList<>();
                for (JSONObject b : list("banner")) banner.add(rotate(b));
                List<JSONObject> rows = new ArrayList<>();
                // A row with i_image is a GameItem card (i_type/i_image/i_name and the g_* of its game); else a plain Game.
                for (JSONObject r : list("choiceness")) rows.add(r.containsKey("i_image") ? rotate(r) : copy(game(r.getString("uuid"))));
                return map("pageIndexImgRotate", banner, "list", page(rows, p));
            }
            case "/app/recommend.html": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : list("recommend")) rows.add(rotate(r));
                return page(rows, p);
            }
            case "/app/game/info.html": {
                JSONObject g = game(p.get("uuid"));
                // Related games: others sharing a level-2 type, most downloaded first, at most 4 (the detail page's four slots).
                List<JSONObject> good = games(o -> o != g && shareType(o.getString("typeid2"), g.getString("typeid2")), byLong("dowlonnum").reversed());
                List<JSONObject> arts = new ArrayList<>();
                // Article reads its type ids as "type".
                for (JSONObject a : list("articles")) if (g.getString("uuid").equals(a.getString("uuid"))) arts.add(copy(a).fluentPut("type", a.getString("typeid")));
                arts.sort(byLong("createtime").reversed());
                return map("game", copy(g), "goodGameList", good.subList(0, Math.min(4, good.size())), "articleList", arts,
                        "domain", data.getString("domain"));
            }
            case "/app/gamedown/dowlonGame.html": {
                JSONObject g = game(p.get("uuid"));
                return map("game", copy(g), "url", base(ex) + g.getString("androidurl"));
            }
            case "/app/gameopen/index.html":
                // isPage (sent by the today list after its first page) changes nothing here: every list is paged.
                return page(openings(null, p.get("openType")), p);
            case "/app/gameopen/gameopen.html": {
                String uuid = game(p.get("uuid")).getString("uuid");
                return map("ykf", page(openings(uuid, "ykxf"), p), "wkf", page(openings(uuid, "jjkf"), p));
            }
            case "/app/webuser/login.html":
                return login(p.get("phone"), p.get("pwd"));
            case "/app/webuser/resgiterApp.html":
                return register(p.get("name"), p.get("phone"), p.get("pwd"));
            case "/app/webuser/updatePassword.html":
                return updatePassword(p.get("id"), p.get("pwd"), p.get("npwd"));
            default:
                throw new Fail("未知的请求：" + path);
        }
    }

    private List<JSONObject> list(String key) {
        JSONArray a = data.getJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject map(Object... kv) {
        JSONObject m = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<>(o));
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = ex.getRequestURI().getHost();
        return "http://" + (host == null ? "games.example" : host.replaceAll(":\\d+$", "")) + ":80";
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int n = num(p.get("pageNumber"), 1), size = num(p.get("pageSize"), 10);
        int from = Math.max(0, (n - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int num(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Comparator<JSONObject> byLong(String key) {
        return Comparator.comparingLong((JSONObject o) -> o.getLongValue(key));
    }

    private static String key(Map<String, String> p) throws Fail {
        String key = p.get("seachKey");
        if (key == null || key.trim().isEmpty()) throw new Fail("请输入搜索内容");
        return key.trim();
    }

    private JSONObject game(String uuid) throws Fail {
        JSONObject g = uuid == null ? null : games.get(uuid);
        if (g == null) throw new Fail("游戏不存在");
        return g;
    }

    private List<JSONObject> games(Predicate<JSONObject> keep, Comparator<JSONObject> order) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : games.values()) if (keep.test(g)) l.add(copy(g));
        if (order != null) l.sort(order);
        return l;
    }

    /** The ranking boards, after the tab classes: xzb 下载排行 by downloads, cyb 好评排行 by the games' goodsort (推荐)
     *  then downloads, xyb 新游排行 newest first. */
    private static Comparator<JSONObject> sortOrder(String type) throws Fail {
        if ("xzb".equals(type)) return byLong("dowlonnum").reversed();
        if ("cyb".equals(type)) return byLong("goodsort").reversed().thenComparing(byLong("dowlonnum").reversed());
        if ("xyb".equals(type)) return byLong("createtime").reversed();
        throw new Fail("未知的排行类型");
    }

    /** A type id filter against a game's comma-separated ids; no filter when absent, empty or "null". */
    private static boolean hasType(String ids, String want) {
        return want == null || want.isEmpty() || "null".equals(want) || ids != null && Arrays.asList(ids.split(",")).contains(want);
    }

    private static boolean shareType(String a, String b) {
        for (String t : (a == null ? "" : a).split(",")) if (!t.isEmpty() && hasType(b, t)) return true;
        return false;
    }

    /** An AppIndexImgRotate/GameItem row: its own i_* fields, g_uuid (the game's uuid, or the article id for "aid" rows)
     *  and the g_* fields of its game (an article's own game). */
    private JSONObject rotate(JSONObject r) throws Fail {
        JSONObject o = copy(r);
        JSONObject g;
        if (o.containsKey("aid")) {
            JSONObject a = article(o.getString("aid"));
            if (a == null) throw new Fail("文章不存在");
            g = game(a.getString("uuid"));
            o.put("g_uuid", o.remove("aid").toString());
        } else {
            g = game(o.getString("uuid"));
            o.put("g_uuid", o.remove("uuid").toString());
        }
        o.putAll(map("gameName", g.getString("name"), "g_num", g.getIntValue("dowlonnum"), "g_type", g.getString("typeid2"),
                "g_image", g.getString("img"), "g_size", g.getString("size")));
        return o;
    }

    private JSONObject article(String id) {
        for (JSONObject a : list("articles")) if (a.getString("id").equals(id)) return a;
        return null;
    }

    private String articlePage(String aid) {
        JSONObject a = aid == null ? null : article(aid.trim());
        if (a == null) return null;
        String type = "";
        for (JSONObject t : list("articleTypes")) if (t.getString("id").equals(a.getString("typeid"))) type = t.getString("name");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.getLongValue("createtime")));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body>"
                + "<h3>" + a.getString("title") + "</h3><p>" + type + " " + day + "</p>" + a.getString("content") + "</body></html>";
    }

    // ---------------------------------------------------------------- openings

    /** Openings (of one game, or all) by openType, each filled from its game: jrkf today's (by the calendar day, earliest
     *  first), ykxf already open (time not after now, latest first), jjkf coming (after now, earliest first). */
    private List<JSONObject> openings(String uuid, String type) throws Fail {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : list("openings")) {
            long t = o.getLongValue("opentime");
            boolean keep;
            if ("jrkf".equals(type)) keep = Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().equals(today);
            else if ("ykxf".equals(type)) keep = t <= now;
            else if ("jjkf".equals(type)) keep = t > now;
            else throw new Fail("未知的开服类型");
            if (!keep || uuid != null && !uuid.equals(o.getString("uuid"))) continue;
            JSONObject g = game(o.getString("uuid")), r = copy(o);
            // gametype carries the game's type ids: the app reads it with GameTypeUtil.getGameTypeNameOne.
            r.putAll(map("gameid", g.getIntValue("id"), "gamename", g.getString("name"), "gameheadimg", g.getString("img"),
                    "gameurl", g.getString("androidurl"), "gametype", g.getString("typeid2"), "platform", g.getIntValue("platform"),
                    "isrebate", g.getIntValue("isrebate"), "size", g.getString("size")));
            l.add(r);
        }
        Comparator<JSONObject> c = byLong("opentime");
        l.sort("ykxf".equals(type) ? c.reversed() : c);
        return l;
    }

    // ---------------------------------------------------------------- gifts

    /** Gifts as the app reads them: the data's fields less the code pool, the game's name and icon, number (codes in all),
     *  getNum (codes handed out), perNum (share left, e.g. "60%", or "已领完"), apptime (now: the day of this list). */
    private synchronized List<JSONObject> gifts(Predicate<JSONObject> keep) throws Fail {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : list("gifts")) {
            JSONObject o = copy(g), game = game(g.getString("uuid"));
            int total = g.getJSONArray("codes").size(), given = g.getIntValue("given");
            o.remove("codes");
            o.remove("given");
            o.putAll(map("gamename", game.getString("name"), "gamaimg", game.getString("img"), "number", total,
                    "getNum", String.valueOf(given), "perNum", given >= total ? "已领完" : Math.round(100.0 * (total - given) / total) + "%",
                    "apptime", System.currentTimeMillis()));
            if (keep.test(o)) l.add(o);
        }
        return l;
    }

    private synchronized Object claim(String userId, String giftId) throws Fail {
        JSONObject u = user("id", userId);
        if (u == null) throw new Fail("请先登录");
        JSONObject gift = null;
        for (JSONObject g : list("gifts")) if (g.getString("id").equals(giftId)) gift = g;
        if (gift == null) throw new Fail("礼包不存在");
        for (JSONObject r : records) {
            if (r.getString("webuserid").equals(u.getString("id")) && r.getString("giftid").equals(giftId)) throw new Fail("您已经领取过该礼包了");
        }
        JSONArray codes = gift.getJSONArray("codes");
        int given = gift.getIntValue("given");
        if (given >= codes.size()) throw new Fail("礼包已领完");
        gift.put("given", given + 1);
        JSONObject game = game(gift.getString("uuid"));
        JSONObject r = map("id", records.size() + 1, "webuserid", u.getIntValue("id"), "giftid", gift.getIntValue("id"),
                "cdk", codes.getString(given), "uuid", game.getString("uuid"), "name", gift.getString("name"),
                "synopsis", gift.getString("synopsis"), "gamename", game.getString("name"), "gameimg", game.getString("img"),
                "createtime", System.currentTimeMillis());
        records.add(r);
        return new Ok("领取成功", map("giftRecord", r, "giftCdk", r.getString("cdk"), "userid", u.getString("id"),
                "alertmsg", gift.getString("giftmethod")));
    }

    // ---------------------------------------------------------------- users

    /** Users keep the MD5 of their password; the answers carry it as "password" (what myGift's c starts with). */
    private synchronized JSONObject user(String field, String value) {
        if (value != null) for (JSONObject u : users) if (value.equals(u.getString(field))) return u;
        return null;
    }

    private synchronized Object login(String phone, String pwd) throws Fail {
        JSONObject u = user("phone", phone);
        if (u == null) throw new Fail("该手机号尚未注册");
        if (pwd == null || !md5(pwd).equals(u.getString("password"))) throw new Fail("密码错误");
        return new Ok("登录成功", copy(u));
    }

    private synchronized Object register(String name, String phone, String pwd) throws Fail {
        if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty()) throw new Fail("手机号和密码不能为空");
        if (user("phone", phone) != null) throw new Fail("该手机号已被注册");
        int id = 0;
        for (JSONObject u : users) id = Math.max(id, u.getIntValue("id"));
        JSONObject u = map("id", id + 1, "name", name == null || name.isEmpty() ? "玩家" + phone : name, "phone", phone,
                "password", md5(pwd), "userimg", "/userImg/morenuser.png", "state", 1, "createtime", System.currentTimeMillis());
        users.add(u);
        return new Ok("注册成功", copy(u));
    }

    private synchronized Object updatePassword(String id, String pwd, String npwd) throws Fail {
        JSONObject u = user("id", id);
        if (u == null) throw new Fail("用户不存在");
        if (pwd == null || !md5(pwd).equals(u.getString("password"))) throw new Fail("原密码错误");
        if (npwd == null || npwd.isEmpty()) throw new Fail("新密码不能为空");
        u.put("password", md5(npwd));
        return new Ok("密码修改成功", copy(u));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A success answer with its own msg. */
    private static final class Ok {
        final String msg;
        final Object data;

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** A success-false answer carrying its msg. */
    private static final class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }
}
