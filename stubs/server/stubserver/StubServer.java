/*
 * Stand-in of the app's server, for tests and local runs: a small in-memory HTTP server on
 * 127.0.0.1 that answers the app's endpoints from its own state (DESIGN.md, "The server
 * stand-in"). This file holds all the state, the API that tests use and the HTTP plumbing; the
 * routes live in Accounts, Sources, Bills, Repairs and WebPages. Requests are handled one at a
 * time under this object's lock; a test that touches the lists while it runs can lock it too.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 8090;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Users: id, account, password, isAgency ("0" tenant, "1" landlord), addTime. */
    public final List<JSONObject> users = new ArrayList<>();
    /** Room sources: id, name, building, unit, no, room, hall, toilet, userId (landlord), addTime. */
    public final List<JSONObject> sources = new ArrayList<>();
    /** Rooms: id, name, srcId. A room is empty while no tenant has its id as roomId. */
    public final List<JSONObject> rooms = new ArrayList<>();
    /** Tenant records: the RoomClientItem fields the landlord gave, with userId = the landlord. */
    public final List<JSONObject> guests = new ArrayList<>();
    /** Fixed bills: FixedFeeMsgItem fields (guestId, srcId, ownerId, rent, fees, pay, times). */
    public final List<JSONObject> fixBills = new ArrayList<>();
    /** Shared-fee bills: AverageFeeMsgItem fields (readings, last readings, fees, pay). */
    public final List<JSONObject> averageBills = new ArrayList<>();
    /** Repairs: id, srcId, guestId, guestName, ownerId, part, description, status, addTime. */
    public final List<JSONObject> repairs = new ArrayList<>();
    public final List<JSONObject> knowledge = new ArrayList<>();
    public final List<JSONObject> shops = new ArrayList<>();
    /** JSESSIONID to user id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** SMS checks by checkId: phone, code. */
    public final Map<String, JSONObject> checks = new HashMap<>();

    final Map<String, String> lastCodes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    /** Uploads (a temp folder made at the first one) and seeded pictures (seedDir/pic). */
    Path uploadDir;
    Path seedDir;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();
    private final Set<String> openPaths = new HashSet<>();
    private final int port;
    private HttpServer server;
    private ExecutorService pool;
    private long lastId;
    private LocalDateTime lastStamp;

    interface Route {
        JSONObject run(Call c) throws Exception;
    }

    /** One request as the routes see it. */
    static final class Call {
        final StubServer server;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        JSONObject user;
        String fileName;
        byte[] file;

        Call(StubServer server) {
            this.server = server;
        }

        String get(String key) {
            return params.getOrDefault(key, "");
        }

        boolean has(String key) {
            return !get(key).isEmpty();
        }

        String me() {
            return user.getString("id");
        }

        void cookie(String name, String value) {
            setCookies.add(name + "=" + value + "; Path=/");
        }
    }

    public StubServer(int port) {
        this.port = port;
        Accounts.register(this);
        Sources.register(this);
        Bills.register(this);
        Repairs.register(this);
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** How many requests this path has had. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** The last code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized void dropSessions() {
        sessions.clear();
    }

    /** Creates a user; isAgency 0 tenant, 1 landlord. Returns the user id. */
    public synchronized String addUser(String account, String password, int isAgency) {
        JSONObject u = obj("id", nextId(), "account", account, "password", password,
                "isAgency", isAgency == 1 ? "1" : "0", "addTime", stamp());
        users.add(u);
        return u.getString("id");
    }

    /**
     * Adds the seed's knowledge and shops; their "pic/..." paths are read beside the seed file.
     * A row without an addTime is stamped with the load time.
     */
    public synchronized void loadSeed(Path seedJson) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedJson), StandardCharsets.UTF_8));
        seedDir = seedJson.toAbsolutePath().getParent();
        addSeed(seed.getJSONArray("knowledge"), knowledge, "part", "title", "path");
        addSeed(seed.getJSONArray("shops"), shops, "name", "service", "tel", "path");
    }

    private void addSeed(JSONArray items, List<JSONObject> into, String... keys) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = obj("id", nextId());
            for (String key : keys) {
                item.put(key, str(items.getJSONObject(i), key));
            }
            String addTime = str(items.getJSONObject(i), "addTime");
            item.put("addTime", addTime.isEmpty() ? stamp() : addTime);
            into.add(item);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = PORT;
        String seed = null;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else {
                seed = args[i];
            }
        }
        StubServer server = new StubServer(port);
        if (seed != null) {
            server.loadSeed(Paths.get(seed));
        }
        server.start();
        System.out.println("[stubserver] listening on http://127.0.0.1:" + port);
    }

    // ---- routing -------------------------------------------------------------------------

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A route that needs no session. */
    void open(String path, Route r) {
        routes.put(path, r);
        openPaths.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                respond(ex, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void respond(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        Call c = new Call(this);
        parseForm(ex.getRequestURI().getRawQuery(), c.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), c.params);
        }
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            parseCookies(header, c.cookies);
        }
        if (path.startsWith("/pic/")) {
            Path file = picture(path.substring(5));
            if (file == null) {
                notFound(ex);
            } else {
                String name = file.getFileName().toString().toLowerCase();
                send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg",
                        Files.readAllBytes(file));
            }
            return;
        }
        String html = WebPages.render(this, path, c.params);
        if (html != null) {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Route r = routes.get(path);
        if (r == null) {
            notFound(ex);
            return;
        }
        c.user = sessionUser(c.cookies);
        JSONObject answer = c.user == null && !openPaths.contains(path)
                ? answer(false, "登录已过期，请重新登录", "1000001", null) : r.run(c);
        for (String cookie : c.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        String text = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue);
        send(ex, 200, "text/plain; charset=utf-8",
                Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts become parameters; the part with a file name becomes the upload. */
    private static void parseMultipart(byte[] body, String boundary, Call c) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceAll("(?s).*[^e]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                c.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                c.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                c.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static void parseCookies(String header, Map<String, String> into) {
        for (String pair : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    private Path picture(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("..")) {
            return null;
        }
        for (Path dir : new Path[] {uploadDir, seedDir == null ? null : seedDir.resolve("pic")}) {
            if (dir != null && Files.isRegularFile(dir.resolve(name))) {
                return dir.resolve(name);
            }
        }
        return null;
    }

    // ---- sessions and users --------------------------------------------------------------

    JSONObject sessionUser(Map<String, String> cookies) {
        String userId = sessions.get(cookies.getOrDefault("JSESSIONID", ""));
        return userId == null ? null : find(users, userId);
    }

    JSONObject userByAccount(String account) {
        return users.stream().filter(u -> str(u, "account").equals(account)).findFirst().orElse(null);
    }

    /** Opens a session for the user and sets the cookies the app reads after login. */
    void logIn(Call c, JSONObject user) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, user.getString("id"));
        c.cookie("JSESSIONID", sid);
        c.cookie("userId", user.getString("id"));
        c.cookie("userAccount", str(user, "account"));
        c.cookie("isAgency", str(user, "isAgency"));
    }

    /** Tenant records linked to this user: phone = the user's account. */
    List<JSONObject> myGuests(JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject guest : guests) {
            if (!str(user, "account").isEmpty() && str(guest, "phone").equals(str(user, "account"))) {
                mine.add(guest);
            }
        }
        return mine;
    }

    Set<String> myGuestIds(JSONObject user) {
        Set<String> ids = new HashSet<>();
        myGuests(user).forEach(guest -> ids.add(str(guest, "id")));
        return ids;
    }

    // ---- records -------------------------------------------------------------------------

    String nextId() {
        return String.valueOf(++lastId);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", a second past the last stamp when that is not earlier. */
    String stamp() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        lastStamp = lastStamp != null && !now.isAfter(lastStamp) ? lastStamp.plusSeconds(1) : now;
        return lastStamp.format(TIME);
    }

    static JSONObject find(List<JSONObject> list, String id) {
        return list.stream().filter(o -> str(o, "id").equals(id)).findFirst().orElse(null);
    }

    /** The newest record of the list whose key has this value, or null. */
    static JSONObject latest(List<JSONObject> list, String key, String value) {
        return list.stream().filter(o -> str(o, key).equals(value))
                .max(Comparator.comparing(o -> str(o, "addTime"))).orElse(null);
    }

    static void newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject o) -> str(o, "addTime")).reversed());
    }

    /** True when the needle is empty or one of the keys' values contains it. */
    static boolean matches(String needle, JSONObject o, String... keys) {
        for (String key : keys) {
            if (str(o, key).contains(needle)) {
                return true;
            }
        }
        return needle.isEmpty();
    }

    static String str(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** An amount rounded to 2 decimals, without trailing zeros: "1500", "33.5". */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    // ---- answers -------------------------------------------------------------------------

    static JSONObject answer(boolean success, String msg, String errorCode, Object data) {
        return obj("success", success, "msg", msg, "errorCode", errorCode, "data", data);
    }

    static JSONObject ok(String msg, Object data) {
        return answer(true, msg, "", data);
    }

    static JSONObject fail(String msg) {
        return answer(false, msg, "1", null);
    }

    /** data = {rows, totalCount}: the page asked by index (1-based) and pageSize (20 by default). */
    static JSONObject page(Call c, List<JSONObject> rows) {
        int size = Math.max(1, (int) (c.has("pageSize") ? num(c.get("pageSize")) : 20));
        long from = (Math.max(1, (long) num(c.get("index"))) - 1) * size;
        List<JSONObject> part = from >= rows.size() ? List.of()
                : rows.subList((int) from, (int) Math.min(rows.size(), from + size));
        return obj("rows", new ArrayList<>(part), "totalCount", rows.size());
    }
}
