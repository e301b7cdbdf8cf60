/*
 * Stands in for the app's backend (the efamilySvc service behind service.example, api.example, ... and
 * https://service.example, https://api.service.example): one server on http and https that answers on any
 * host and routes by path alone, keeping its state in memory from stubs/server/seed.json.
 * Run alone: stubs/server/run.sh. Tests: StubServer.start() once, StubServer.reset() before each test.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    interface Route {
        Object run(Req r) throws Exception;
    }

    /** A reply that is not JSON: an image, a page. */
    static final class Raw {
        final byte[] data;
        final String type;

        Raw(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final Map<String, Route> ROUTES = new HashMap<>();
    static {
        Users.routes(ROUTES);
        Places.routes(ROUTES);
        Content.routes(ROUTES);
        Shop.routes(ROUTES);
        Property.routes(ROUTES);
        Media.routes(ROUTES);
    }

    private static JsonObject seed;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("stubserver.http", args[0]);
        if (args.length > 1) System.setProperty("stubserver.https", args[1]);
        listen();
        System.out.println("[stub-server] listening on " + bindAddress().getHostAddress() + " ports "
                + System.getProperty("stubserver.http", "80") + " and " + System.getProperty("stubserver.https", "443"));
    }

    private static InetAddress bindAddress() throws Exception {
        try {
            return InetAddress.getByName("service.example"); // as the hosts file says
        } catch (Exception e) {
            return InetAddress.getByName("127.0.0.1");
        }
    }

    private static void listen() throws Exception {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stubserver.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        Db.db = new Db(seed.deepCopy());
        InetAddress ip = bindAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, Integer.getInteger("stubserver.http", 80)), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, Integer.getInteger("stubserver.https", 443)), 0);
        char[] pass = System.getProperty("stubserver.keypass", "stubpass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] { http, https }) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    private static void handle(HttpExchange ex) {
        int status = 200;
        Object res;
        try {
            Req r = read(ex);
            String key = r.path.startsWith("/efamilySvc/files/") ? "/files" : r.path;
            Route route = ROUTES.get(key);
            synchronized (StubServer.class) {
                if (route == null) {
                    status = 404;
                    res = Db.err(-404, "no such endpoint");
                } else if (r.path.startsWith("/s/") && (r.user = Db.db.userByToken(r.q("token"))) == null
                        && !r.path.equals("/s/villageFunc/search")) { // an estate's functions show before login (needForceLogin)
                    res = Db.err(-2, "not logged in");
                } else {
                    res = route.run(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Db.err(-1, String.valueOf(e));
        }
        try {
            byte[] out = res == null ? new byte[0] : res instanceof Raw ? ((Raw) res).data
                    : Db.GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", res instanceof Raw ? ((Raw) res).type : "application/json;charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
        }
        String path = ex.getRequestURI().getRawPath();
        path = path.startsWith("/efamilySvc/gwn/") ? path.substring("/efamilySvc/gwn".length())
                : path.startsWith("/efamilySvc/home/") ? path.substring("/efamilySvc".length()) : path;
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), decode(pair.substring(i + 1)));
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        return new Req(path, q, buf.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"),
                host == null ? "service.example" : host);
    }

    /** Decodes %XX only: the app leaves most values unencoded, so a '+' is a plus (sort=createTime+). */
    private static String decode(String v) {
        try {
            return URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    // ---- the API for tests: works from any Robolectric sandbox, through one JVM-wide entry ----

    private static Object call(Object... a) {
        Map<Object, Object> props = System.getProperties();
        synchronized (props) {
            if (props.get("stubserver.api") == null) {
                try {
                    listen();
                } catch (Exception e) {
                    throw new IllegalStateException("stub server did not start", e);
                }
                props.put("stubserver.api", (Function<Object[], Object>) StubServer::local);
            }
        }
        @SuppressWarnings("unchecked")
        Function<Object[], Object> api = (Function<Object[], Object>) props.get("stubserver.api");
        return api.apply(a);
    }

    private static Object local(Object[] a) {
        synchronized (StubServer.class) {
            Db db = Db.db;
            switch ((String) a[0]) {
            case "start-only":
                return null;
            case "reset":
                Db.db = new Db(seed.deepCopy());
                return null;
            case "sms":
                return db.sms.get(a[1]);
            case "captcha":
                return db.captchas.get(String.valueOf(a[1]));
            case "token":
                return db.login((String) a[1]);
            case "table":
                return Db.GSON.fromJson(Db.arr(db.t((String) a[1])), List.class);
            case "version":
                db.config.getAsJsonObject("version").addProperty("ver", (String) a[1]);
                return null;
            case "review":
                return db.review((String) a[1], (String) a[2], (String) a[3], (String) a[4]);
            default:
                throw new IllegalArgumentException((String) a[0]);
            }
        }
    }

    /** Starts the server on the ports of the system properties (80/443) unless this JVM already has it. */
    public static void start() {
        call("start-only");
    }

    /** Puts the state back to the seed. */
    public static void reset() {
        call("reset");
    }

    /** The last SMS code issued for this phone (also printed on the console), or null. */
    public static String smsCode(String phone) {
        return (String) call("sms", phone);
    }

    /** The text of the last captcha image drawn for this device id ("null" when the app has none). */
    public static String captcha(String deviceId) {
        return (String) call("captcha", deviceId);
    }

    /** Logs in a registered user by phone (as /user/login would) and returns the new token. */
    public static String token(String phone) {
        return (String) call("token", phone);
    }

    /** A copy of a table of the state (users, addresses, orders, repairs, ...) as lists and maps. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) call("table", name);
    }

    /** Makes /version/check offer this version (with the update package at its url) to older apps. */
    public static void offerVersion(String ver) {
        call("version", ver);
    }

    /**
     * What an admin does: sets the status of a record (doorValidates ACTIVE|REJECT, authUsers ACTIVE|REJECT,
     * organizations ACTIVE|REJECT, repairs / repairExts Accept|Finish|...), with its reason, and tells the user.
     * Returns false when there is no such record.
     */
    public static boolean review(String table, String id, String status, String reason) {
        return (Boolean) call("review", table, id, status, reason);
    }
}
