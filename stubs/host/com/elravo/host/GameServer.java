// Stand-in (test scope) for the game's own server: a loopback HTTP server on the ports the code uses (REST API, er.json,
// pak.zip, id collector, games list with its icon, blog), pointed at by AppSettings.serverHost.
package com.elravo.host;

import com.elravo.enchantedrealm.AppSettings;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.billing.BankManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's own server, which is not here: a plain loopback HTTP server, test
 * scope, on the ports the client code uses, doing the work in memory for the life of the JVM.
 * <ul>
 * <li>:6700 /fairyland/* — accounts by device id (the key checked against the client's placeholder salt) with a fresh
 * token per auth; state stored and returned; friend state by bound social id; bank settings; promo codes created,
 * checked and redeemed with the ServerErrors codes; bills recorded; social binds stored.</li>
 * <li>:8889 /er.json — the app's own version (MtApplication.getVersion()) unless a test sets another.</li>
 * <li>:6780 /&lt;n&gt;/pak.zip — the downloadable/ packs: a tiny placeholder atlas generated at start.</li>
 * <li>:8888 /player/id/... — the install-id collector.</li>
 * <li>:80 /ourgames.php (the games list, hash checked), /icon.png (the 90x90 icon of its games and of
 * the offerwall stand-in's offers), /blog/&lt;lang&gt; (news page).</li>
 * </ul>
 * It listens on 127.0.0.1 (the next loopback address if another process holds those ports) and points
 * AppSettings.serverHost and the system property enchantedrealm.server.host at it.
 */
public final class GameServer {

    /** The salt the client appends (server/Utils.getMD5); a placeholder in the code, kept as it is. */
    private static final String SALT = "<APP_SECRET_SALT>";
    private static final int MAX_PROMO_USES = 10;
    private static final String PLAYER_REWARD = "{\"gold\":100}";
    private static final String FRIEND_REWARD = "{\"gold\":200}";

    private static final int BAD_AUTH = 0x100, BAD_TOKEN = 0x101, NOT_A_FRIEND = 0x200, FRIEND_STATE_ABSENT = 0x202,
            PROMO_MISSING = 0x210, PROMO_NO_USES_LEFT = 0x211, PROMO_ALREADY_USED = 0x212, PROMO_SAME_USER = 0x213,
            PROMO_DIFFERENT_TYPES = 0x214, STATE_INVALID_JSON = 0x300, MISSING_ARGUMENTS_IN_QS = 0x301,
            MISSING_ARGUMENTS_IN_URL = 0x302;

    private static String host;
    private static String version;
    private static byte[] pak;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, Account> tokens = new HashMap<String, Account>();
    private static final Map<String, Promo> promos = new HashMap<String, Promo>();
    private static final List<JSONObject> bills = new ArrayList<JSONObject>();
    private static final List<String> collectedIds = new ArrayList<String>();

    private static class Account {
        final String deviceId;
        JSONObject device = new JSONObject();
        JSONObject state;
        String stateVersion;
        final Map<String, String> social = new HashMap<String, String>();
        Promo promo;

        Account(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    private static class Promo {
        final String code, type;
        final Account owner;
        final JSONArray uses = new JSONArray();

        Promo(String code, String type, Account owner) {
            this.code = code;
            this.type = type;
            this.owner = owner;
        }
    }

    /** Thrown by a handler to answer {"success":false,"error":code}. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            super("server error 0x" + Integer.toHexString(code));
            this.code = code;
        }
    }

    private GameServer() {
    }

    public static synchronized void start() {
        if (host == null) {
            pak = buildPak();
            for (int last = 1; host == null; last++) {
                host = listen("127.0.0." + last);
            }
        }
        System.setProperty("enchantedrealm.server.host", host);
        AppSettings.serverHost = host;
    }

    /** Test-only: the version er.json names; null gives the app's own again. */
    public static synchronized void setVersion(String v) {
        version = v;
    }

    /** Binds every port on one loopback address; null (and nothing left open) if one of them is taken. */
    private static String listen(String address) {
        List<HttpServer> servers = new ArrayList<HttpServer>();
        try {
            servers.add(serve(address, 6700, new Handler() {
                Object handle(HttpExchange ex, String[] path, Map<String, String> params) throws Exception {
                    return fairyland(ex.getRequestMethod(), path, params);
                }
            }));
            servers.add(serve(address, 8889, new Handler() {
                Object handle(HttpExchange ex, String[] path, Map<String, String> params) throws Exception {
                    return path.length == 1 && path[0].equals("er.json") ? versionFile() : null;
                }
            }));
            servers.add(serve(address, 6780, new Handler() {
                Object handle(HttpExchange ex, String[] path, Map<String, String> params) {
                    return path.length == 2 && path[1].equals("pak.zip") ? pak : null;
                }
            }));
            servers.add(serve(address, 8888, new Handler() {
                Object handle(HttpExchange ex, String[] path, Map<String, String> params) throws Exception {
                    return path.length == 9 && path[0].equals("player") ? collectId(path) : null;
                }
            }));
            servers.add(serve(address, 80, new Handler() {
                Object handle(HttpExchange ex, String[] path, Map<String, String> params) throws Exception {
                    return web(ex, path, params);
                }
            }));
            return address;
        } catch (BindException taken) {
            for (HttpServer s : servers) {
                s.stop(0);
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpServer serve(String address, int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** Decodes the path and the query or form parameters; the answer is JSON, bytes, a page, or null for 404. */
    private abstract static class Handler implements HttpHandler {
        abstract Object handle(HttpExchange ex, String[] path, Map<String, String> params) throws Exception;

        public void handle(HttpExchange ex) throws IOException {
            Object answer;
            try {
                String rawPath = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
                String[] path = rawPath.split("/");
                for (int i = 0; i < path.length; i++) {
                    path[i] = URLDecoder.decode(path[i], "UTF-8");
                }
                Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                synchronized (GameServer.class) {
                    answer = handle(ex, path, params);
                }
            } catch (Refusal r) {
                answer = new JSONObject(Map.of("success", false, "error", r.code));
            } catch (Exception e) {
                e.printStackTrace();
                answer = null;
            }
            byte[] body;
            String type = "application/json";
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "application/zip";
            } else {
                if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                }
                body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1;) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    // --- :6700 /fairyland/* ---

    private static JSONObject fairyland(String method, String[] path, Map<String, String> params) throws Exception {
        if (path.length < 2 || !path[0].equals("fairyland")) {
            return null;
        }
        String call = path[1];
        if (call.equals("auth")) {
            need(path, 4);
            return auth(path[2], path[3], params);
        }
        Account account = tokens.get(path[path.length - 1]);
        if (path.length < 3 || account == null) {
            throw new Refusal(BAD_TOKEN);
        }
        JSONObject ok = new JSONObject().put("success", true);
        if (call.equals("state") && method.equals("PUT")) {
            need(path, 4);
            String state = param(params, "state");
            try {
                account.state = new JSONObject(state);
            } catch (JSONException e) {
                throw new Refusal(STATE_INVALID_JSON);
            }
            account.stateVersion = path[2];
            return ok;
        }
        if (call.equals("state")) {
            need(path, 4);
            if (account.state == null) {
                throw new Refusal(FRIEND_STATE_ABSENT);
            }
            return ok.put("state", account.state);
        }
        if (call.equals("friend")) {
            need(path, 4);
            Account friend = null;
            for (Account a : accounts.values()) {
                if (a != account && a.social.containsValue(path[2])) {
                    friend = a;
                }
            }
            if (friend == null) {
                throw new Refusal(NOT_A_FRIEND);
            }
            if (friend.state == null) {
                throw new Refusal(FRIEND_STATE_ABSENT);
            }
            return ok.put("state", friend.state);
        }
        if (call.equals("friends")) {
            return ok.put("friends", new JSONObject());
        }
        if (call.equals("bind-social")) {
            account.social.put(param(params, "type"), param(params, "id"));
            return ok;
        }
        if (call.equals("bank")) {
            need(path, 4);
            return ok.put("settings", bankSettings());
        }
        if (call.equals("bill")) {
            need(path, 4);
            bills.add(new JSONObject().put("deviceId", account.deviceId).put("productId", path[2])
                    .put("level", param(params, "level")).put("order_id", param(params, "order_id"))
                    .put("p_time", param(params, "p_time")));
            return ok;
        }
        if (call.equals("promo-request")) {
            if (account.promo == null) {
                String code;
                do {
                    code = String.valueOf(100000000 + random.nextInt(900000000));
                } while (promos.containsKey(code));
                account.promo = new Promo(code, "promo", account);
                promos.put(code, account.promo);
            }
            Promo p = account.promo;
            return ok.put("promo", new JSONObject().put("code", p.code).put("player", new JSONObject(PLAYER_REWARD))
                    .put("uses", p.uses));
        }
        if (call.equals("promo-process")) {
            need(path, 5);
            return ok.put("reward", redeem(account, path[2], path[3]));
        }
        if (call.equals("promo-check")) {
            if (account.promo == null) {
                throw new Refusal(PROMO_MISSING);
            }
            return ok.put("uses", account.promo.uses);
        }
        return null;
    }

    private static JSONObject auth(String deviceId, String key, Map<String, String> params) throws Exception {
        if (!key.equals(md5(deviceId + "|fl|" + SALT))) {
            throw new Refusal(BAD_AUTH);
        }
        Account account = accounts.get(deviceId);
        if (account == null) {
            account = new Account(deviceId);
            accounts.put(deviceId, account);
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            account.device.put(p.getKey(), p.getValue());
        }
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, account);
        return new JSONObject().put("success", true).put("token", token);
    }

    private static JSONObject redeem(Account account, String type, String code) throws Exception {
        Promo promo = promos.get(code);
        if (promo == null) {
            throw new Refusal(PROMO_MISSING);
        }
        if (promo.owner == account) {
            throw new Refusal(PROMO_SAME_USER);
        }
        for (int i = 0; i < promo.uses.length(); i++) {
            if (promo.uses.getJSONObject(i).getString("deviceId").equals(account.deviceId)) {
                throw new Refusal(PROMO_ALREADY_USED);
            }
        }
        if (promo.uses.length() >= MAX_PROMO_USES) {
            throw new Refusal(PROMO_NO_USES_LEFT);
        }
        if (!promo.type.equals(type)) {
            throw new Refusal(PROMO_DIFFERENT_TYPES);
        }
        promo.uses.put(new JSONObject().put("deviceId", account.deviceId).put("time", System.currentTimeMillis()));
        return new JSONObject(FRIEND_REWARD);
    }

    /** The client's own default table (BankManager.DEFAULT_SETTINGS), served as the server's settings. */
    private static JSONArray bankSettings() throws Exception {
        Field f = BankManager.class.getDeclaredField("DEFAULT_SETTINGS");
        f.setAccessible(true);
        return new JSONArray((String) f.get(null));
    }

    private static void need(String[] path, int length) throws Refusal {
        if (path.length != length) {
            throw new Refusal(MISSING_ARGUMENTS_IN_URL);
        }
    }

    private static String param(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null) {
            throw new Refusal(MISSING_ARGUMENTS_IN_QS);
        }
        return value;
    }

    // --- :8889, :8888, :80 ---

    private static JSONObject versionFile() throws JSONException {
        return new JSONObject().put("success", true).put("version", version != null ? version : MtApplication.getVersion())
                .put("leprikon_enabled", false);
    }

    private static JSONObject collectId(String[] path) throws JSONException {
        collectedIds.add(path[2] + " " + path[4] + " " + path[6] + " " + path[8]);
        return new JSONObject().put("success", true);
    }

    private static Object web(HttpExchange ex, String[] path, Map<String, String> params) throws Exception {
        if (path[0].equals("icon.png")) {
            return png(new Color(0x3a7bd5), 90);
        }
        if (path[0].equals("blog") && path.length == 2) {
            return "<html><body><h1>Enchanted Realm</h1><p>News (" + path[1] + "): version "
                    + MtApplication.getVersion() + ".</p></body></html>";
        }
        if (!path[0].equals("ourgames.php")) {
            return null;
        }
        String hash = md5("0" + params.get("udid") + params.get("imei") + params.get("action") + params.get("rand"));
        if (!hash.equals(params.get("hash"))) {
            return new JSONObject().put("success", false);
        }
        // the publisher's catalogue this stand-in knows: the asking game itself
        String proj = param(params, "proj");
        JSONObject game = new JSONObject().put("package", proj).put("name", "Enchanted Realm")
                .put("desc", "Build your realm.").put("latestBuild", param(params, "vercode"))
                .put("latestVersion", MtApplication.getVersion()).put("status", "released")
                .put("iconUrl", "http://" + host + ":80/icon.png").put("appUrl", "market://details?id=" + proj);
        return new JSONObject().put("success", true).put("data", new JSONArray().put(game));
    }

    // --- helpers ---

    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static byte[] png(Color color, int size) {
        try {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** pak.zip: downloadable/pack and downloadable/gfx/pack, each one 4x4 page with one region; directories first. */
    private static byte[] buildPak() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("downloadable/"));
            zip.putNextEntry(new ZipEntry("downloadable/gfx/"));
            addAtlas(zip, "downloadable/", "downloaded", new Color(0x2e9e5b));
            addAtlas(zip, "downloadable/gfx/", "downloaded-gfx", new Color(0x9e2e8a));
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addAtlas(ZipOutputStream zip, String dir, String region, Color color) throws IOException {
        zip.putNextEntry(new ZipEntry(dir + "pack.png"));
        zip.write(png(color, 4));
        zip.putNextEntry(new ZipEntry(dir + "pack"));
        zip.write(("\npack.png\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\n" + region
                + "\n  rotate: false\n  xy: 0, 0\n  size: 4, 4\n  orig: 4, 4\n  offset: 0, 0\n  index: -1\n")
                .getBytes(StandardCharsets.UTF_8));
    }
}
