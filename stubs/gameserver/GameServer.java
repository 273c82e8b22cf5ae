// Stands in for the game's server: the SDK's HTTP API that heartbeat.HttpUtils / ApiClient post to.
// An HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that decodes each signed form
// (data = Base64 of the parameter JSON, sign = MD5 of the sorted "k=v&...&" text plus the key
// bbt_sign_key) and answers {"code":0,"data":...} or {"code":N,"msg":...} from what it keeps in
// memory: users, tokens, binds, codes, orders, roles, events, online minutes.
// JSON is read and written with org.json, which comes from android-all: under Robolectric it is
// there; to run main() on a plain JVM put android-all on the class path. Third-party tokens are
// checked with the sign-in stand-in (auth.provider.SignInProvider.verify), which needs Android's
// main looper, so third-party logins answer only in-process under Robolectric.
package gameserver;

import auth.provider.SignInProvider;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game server stand-in. Error codes: 100 bad sign or data, 102 missing or invalid field,
 * 103 wrong account, password or third-party token, 104 wrong email code, 105 email already
 * registered, 106 no account for this email, 107 not logged in or unknown token, 108 account
 * deleted, 109 already bound, 110 identity rejected, 404 unknown path, 503 maintenance,
 * 1003 payment closed, 1010 order already paid, 1011 order not found, 1012 purchase does not
 * match, 1013 purchase token already used, 1020 pre-registration reward already given,
 * 50025 purchase still pending.
 * A request's user is the one of its "token" (a data field or a "token" header) when it carries
 * one, else the one last logged in on its device_id.
 */
public final class GameServer {

    /** The signing key, the same text as the app's string resource bbt_sign_key. */
    public static final String SIGN_KEY = "qualazo-local-sign-key";

    /** Turns a third-party access token into the provider's {uid, name}, or null if invalid. */
    public interface TokenVerifier {
        String[] verify(int openType, String accessToken, String accessSecret);
    }

    /** Open types and the sign-in stand-in's provider names. */
    private static final Map<Integer, String> PROVIDERS = Map.of(6, SignInProvider.FACEBOOK,
            7, SignInProvider.PLAY_GAMES, 8, SignInProvider.GOOGLE, 10, SignInProvider.TWITTER,
            11, SignInProvider.LINE, 16, SignInProvider.APPLE);

    /** One player account. */
    private static final class User {
        String uid, username, nickname, loginType, email, password, pushToken = "", cdkey, referrer;
        String dynamicCode = "";
        boolean guest, isNew = true, prereg, preregRewarded, deleted;
        int age;
        /** open type -> {provider uid, account name} */
        final Map<String, String[]> links = new LinkedHashMap<>();
    }

    /** A failed request: the code and message of the answer. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** BindInfo keys and the open type each stands for ("" = no login of that kind here). */
    private static final String[][] BIND_SLOTS = {
            {"bindEmail", "1"}, {"bindFB", "6"}, {"bindPlay", "7"}, {"bindGoogle", "8"},
            {"bindTwitter", "10"}, {"bindLine", "11"}, {"signApple", "16"}, {"bdTapTap", "21"},
            {"bindVK", ""}, {"bindNaver", ""}, {"bd94hi", ""}, {"bdPPID", ""}};

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    /** "openType:provider uid" (email: "1:address") -> uid */
    private final Map<String, String> links = new HashMap<>();
    /** device_id -> uid of that device's guest */
    private final Map<String, String> guests = new HashMap<>();
    /** token -> uid */
    private final Map<String, String> tokens = new HashMap<>();
    /** device_id -> token of the last login there */
    private final Map<String, String> deviceTokens = new HashMap<>();
    /** email -> {code, send_type} */
    private final Map<String, String[]> emailCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Map<String, Integer> onlineMinutes = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private int heartbeats;

    private JSONObject initConfig;
    private String maintenance;
    private String payMode = "1";
    private String thirdPays = "";
    private int feedbackReadStatus;
    private boolean feedbackPage = true;
    private JSONObject marking = new JSONObject();
    private String userTerms = "<h3>User Terms</h3><p>By playing you agree to these terms of service.</p>";
    private String privacyPolicy = "<h3>Privacy Policy</h3><p>We keep your account id, device id and purchases to run the game.</p>";
    private TokenVerifier tokenVerifier = GameServer::providerCheck;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static GameServer start(int port) {
        try {
            GameServer s = new GameServer(port);
            s.initConfig = s.defaultInitConfig();
            s.marking.put("show", 1).put("url", "");
            s.http.start();
            return s;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("game server did not start: " + e, e);
        }
    }

    /** Starts on 18080 and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[gameserver] listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test-facing state

    /** The live "data" of /api/system/init; tests may change any field of it. */
    public synchronized JSONObject initConfig() {
        return initConfig;
    }

    public synchronized void setAdSwitch(boolean on) throws JSONException {
        initConfig.put("adSwitch", on);
    }

    /** Turns one login provider of init's "login" on or off (guest, google, facebook, ...). */
    public synchronized void setLoginSwitch(String provider, boolean on) throws JSONException {
        initConfig.getJSONObject("login").put(provider, on);
    }

    /** With a message, /api/system/init answers 503 with it; null ends the maintenance. */
    public synchronized void setMaintenance(String message) {
        maintenance = message;
    }

    /** "1"/"2" Google pay, "3" the chooser, "4" third-party web pay, "0" payment closed (1003). */
    public synchronized void setPayMode(String mode) {
        payMode = mode;
    }

    public synchronized void setThirdPays(String pays) {
        thirdPays = pays;
    }

    public synchronized void setFeedbackReadStatus(int status) {
        feedbackReadStatus = status;
    }

    /** Whether the feedback record names a feedback page (true) or an empty one. */
    public synchronized void setFeedbackPage(boolean on) {
        feedbackPage = on;
    }

    /** The rating state /api/user/rating/latest answers: show 1 asks for a rating, url the page. */
    public synchronized void setMarking(int show, String url) throws JSONException {
        marking = new JSONObject().put("show", show).put("url", url == null ? "" : url);
    }

    public synchronized void setProtocol(String user, String privacy) {
        userTerms = user;
        privacyPolicy = privacy;
    }

    public synchronized void setOnlineMinutes(String uid, int minutes) {
        onlineMinutes.put(uid, minutes);
    }

    public synchronized void setTokenVerifier(TokenVerifier verifier) {
        tokenVerifier = verifier;
    }

    /** Adds an email account (password in plain text) and returns its uid. */
    public synchronized String addEmailAccount(String email, String password) {
        User u = newUser(false, "1", email, email.substring(0, email.indexOf('@')));
        u.email = email;
        u.password = md5(password);
        link(u, "1", email.toLowerCase(Locale.ROOT), email);
        return u.uid;
    }

    /** The last code sent to this email, or null. */
    public synchronized String lastEmailCode(String email) {
        String[] c = emailCodes.get(email.toLowerCase(Locale.ROOT));
        return c == null ? null : c[0];
    }

    public synchronized String dynamicCode(String uid) {
        User u = users.get(uid);
        return u == null ? null : u.dynamicCode;
    }

    /** The user as the app receives it (without token), or null. */
    public synchronized JSONObject user(String uid) {
        User u = users.get(uid);
        try {
            return u == null ? null : userJson(u, "");
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized String uidByEmail(String email) {
        return links.get("1:" + email.toLowerCase(Locale.ROOT));
    }

    /** The uid whose referral code (its uid) this account registered with, or null. */
    public synchronized String referrerOf(String uid) {
        User u = users.get(uid);
        return u == null ? null : u.referrer;
    }

    public synchronized boolean isDeleted(String uid) {
        User u = users.get(uid);
        return u != null && u.deleted;
    }

    /** Analytics points received, each the decoded request plus "_path". */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Every request that carried a game_role_id: path, uid and the role fields. */
    public synchronized List<JSONObject> roles() {
        return new ArrayList<>(roles);
    }

    /** Orders in creation order: order_no, uid, status ("created"/"paid") and the sent fields. */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized int heartbeatCount() {
        return heartbeats;
    }

    public synchronized int onlineMinutes(String uid) {
        return onlineMinutes.getOrDefault(uid, 0);
    }

    /** The paths of all POSTs received, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "text/html; charset=utf-8", page(path, ex.getRequestURI().getRawQuery()));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, body, ex.getRequestHeaders());
            }
            send(ex, answer.optInt("code") == 404 ? 404 : 200, "application/json; charset=utf-8", answer.toString());
        } catch (Throwable e) {
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The web pages the SDK opens (gift, feedback, pay, redeem...): a page naming what was asked. */
    private String page(String path, String query) {
        return "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1><p>"
                + (query == null ? "" : query.replace("<", "&lt;")) + "</p></body></html>";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JSONObject answer(String path, String body, Headers headers) throws JSONException {
        paths.add(path);
        try {
            Map<String, String> form = form(body);
            String data = form.get("data");
            String sign = form.get("sign");
            if (data == null || sign == null) {
                throw new Fail(100, "data and sign are required");
            }
            JSONObject p;
            try {
                // Base64.DEFAULT breaks lines; the MIME decoder skips them.
                p = new JSONObject(new String(Base64.getMimeDecoder().decode(data.replace(' ', '+')), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException | JSONException e) {
                throw new Fail(100, "data cannot be decoded");
            }
            if (!sign.equalsIgnoreCase(computeSign(p))) {
                throw new Fail(100, "sign error");
            }
            if (!p.optString("game_role_id").isEmpty()) {
                recordRole(path, p, headers);
            }
            return new JSONObject().put("code", 0).put("msg", "ok").put("data", route(path, p, headers));
        } catch (Ok ok) {
            return new JSONObject().put("code", 0).put("msg", ok.getMessage()).put("data", ok.data);
        } catch (Fail f) {
            return new JSONObject().put("code", f.code).put("msg", f.getMessage());
        }
    }

    /** The sign the app computes: sorted "key=value&" pairs, the key appended, MD5 in hex. */
    static String computeSign(JSONObject p) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = p.opt(k);
            sorted.put(k, v == null || v == JSONObject.NULL ? "" : String.valueOf(v));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append(SIGN_KEY).toString());
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Object route(String path, JSONObject p, Headers h) throws Fail, JSONException {
        switch (path) {
            case "/setPoint":
            case "/setPointToTest":
                events.add(new JSONObject(p.toString()).put("_path", path));
                return new JSONObject();
            case "/api/system/init":
                if (maintenance != null) throw new Fail(503, maintenance);
                return new JSONObject(initConfig.toString());
            case "/api/system/protocol":
                return new JSONObject().put("user", userTerms).put("privacy", privacyPolicy);
            case "/api/user/login/visitor":
                return visitor(p);
            case "/api/user/email/send":
                return sendEmailCode(p);
            case "/api/user/reg/email":
                return registerEmail(p);
            case "/api/user/login":
                return loginAccount(p);
            case "/api/user/login/auto": {
                String token = token(p, h);
                return userJson(current(p, h), token);
            }
            case "/api/user/login/others":
                return loginOthers(p);
            case "/api/user/pwd/reset":
                return resetPassword(p);
            case "/api/user/pwd/change":
                return changePassword(p, h);
            case "/api/user/bind/email":
                return bindEmail(p, h);
            case "/api/user/bind/others":
                return bindOthers(p, h);
            case "/api/user/info":
                return userJson(current(p, h), token(p, h));
            case "/api/user/cdkey":
                return cdkey(p, h);
            case "/api/user/dynamic/gen":
                return dynamicCode(p, h);
            case "/api/user/identify/vn":
                return identify(p, h);
            case "/api/user/heartbeat":
                return heartbeat(p, h);
            case "/sdk/v1/feedback/readstatus":
                return new JSONObject().put("feedback_url", feedbackPage ? getBaseUrl() + "/feedback" : "")
                        .put("delete_url", getBaseUrl() + "/feedback/delete").put("read_status", feedbackReadStatus);
            case "/api/user/rating/latest":
                return new JSONObject(marking.toString());
            case "/api/pay/mode":
                return payMode(p, h);
            case "/api/order/create":
                return createOrder(p, h);
            case "/api/order/notify/gg":
                return verifyPurchase(p);
            case "/v1/auth/bdPreUser":
                return preRegisterReward(p, h);
            case "/v1/auth/cUserTrash": {
                User u = current(p, h);
                if (!u.uid.equals(p.optString("uid"))) throw new Fail(102, "uid does not match the logged-in user");
                if (p.optInt("tStatus") != 1) throw new Fail(102, "tStatus must be 1");
                delete(u);
                return new JSONObject().put("uid", u.uid).put("tStatus", 1);
            }
            case "/api/user/deactivate": {
                User u = current(p, h);
                delete(u);
                return new JSONObject().put("uid", u.uid);
            }
            default:
                throw new Fail(404, "unknown path " + path);
        }
    }

    private JSONObject visitor(JSONObject p) throws Fail, JSONException {
        String device = p.optString("device_id");
        if (device.isEmpty()) throw new Fail(102, "device_id is required");
        User u = users.get(guests.get(device));
        if (u == null) {
            u = newUser(true, "0", null, null);
            u.username = "guest_" + u.uid;
            u.nickname = "Guest" + u.uid;
            guests.put(device, u.uid);
        }
        return login(u, p);
    }

    private JSONObject sendEmailCode(JSONObject p) throws Fail, JSONException {
        String email = email(p);
        int type = p.optInt("send_type");
        boolean registered = links.containsKey("1:" + email);
        // 1 = registration; the app sends 2 both for a password reset and for an email bind, so
        // other types only need a valid address (reset and bind check the account themselves).
        if (type == 1 && registered) throw new Fail(105, "this email is already registered");
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(email, new String[]{code, String.valueOf(type)});
        System.out.println("[gameserver] email code for " + email + ": " + code);
        return new JSONObject().put("email", email).put("send_type", type);
    }

    private JSONObject registerEmail(JSONObject p) throws Fail, JSONException {
        String email = email(p);
        String password = password(p, "password");
        if (links.containsKey("1:" + email)) throw new Fail(105, "this email is already registered");
        boolean codeRequired = initConfig.getJSONObject("registerConfig").optBoolean("codeRequired");
        String referral = p.optString("client_referral_code");
        User referrer = users.get(referral);
        if (!referral.isEmpty() && (referrer == null || referrer.deleted)) throw new Fail(102, "referral code is not valid");
        if (codeRequired || !p.optString("vcode").isEmpty()) checkCode(email, p.optString("vcode"));
        User u = newUser(false, "1", email, email.substring(0, email.indexOf('@')));
        if (referrer != null) u.referrer = referrer.uid;
        u.email = email;
        u.password = password;
        link(u, "1", email, email);
        return login(u, p);
    }

    private JSONObject loginAccount(JSONObject p) throws Fail, JSONException {
        String name = p.optString("username");
        String password = p.optString("password");
        User u = users.get(links.get("1:" + name.toLowerCase(Locale.ROOT)));
        if (u == null) {
            for (User each : users.values()) {
                if (!each.deleted && name.equals(each.username)) u = each;
            }
        }
        if (u == null || u.password == null || !u.password.equalsIgnoreCase(password)) {
            throw new Fail(103, "account or password is wrong");
        }
        return login(u, p);
    }

    private JSONObject loginOthers(JSONObject p) throws Fail, JSONException {
        String openType = String.valueOf(p.optInt("open_type"));
        String[] account = verifyToken(p);
        User u = users.get(links.get(openType + ":" + account[0]));
        if (u == null) {
            u = newUser(false, openType, null, p.optString("nickname"));
            u.username = "user_" + u.uid;
            link(u, openType, account[0], account[1]);
        }
        return login(u, p);
    }

    private JSONObject resetPassword(JSONObject p) throws Fail, JSONException {
        String email = email(p);
        String password = password(p, "password");
        User u = users.get(links.get("1:" + email));
        if (u == null) throw new Fail(106, "no account uses this email");
        checkCode(email, p.optString("vcode"));
        u.password = password;
        return login(u, p);
    }

    private JSONObject changePassword(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if (u.password == null) throw new Fail(103, "this account has no password");
        if (!u.password.equalsIgnoreCase(p.optString("password"))) throw new Fail(103, "the old password is wrong");
        u.password = password(p, "new_password");
        return new JSONObject().put("uid", u.uid);
    }

    private JSONObject bindEmail(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if (u.email != null) throw new Fail(109, "an email is already bound to this account");
        String email = email(p);
        String password = password(p, "password");
        if (links.containsKey("1:" + email)) throw new Fail(105, "this email is already registered");
        checkCode(email, p.optString("vcode"));
        // A guest takes the email as its account name.
        if (u.guest) u.username = email;
        u.email = email;
        u.password = password;
        link(u, "1", email, email);
        return userJson(u, token(p, h));
    }

    /** Binds a third-party account to the logged-in user; answers the new "binds". */
    private JSONObject bindOthers(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        String openType = String.valueOf(p.optInt("open_type"));
        String[] account = verifyToken(p);
        String owner = links.get(openType + ":" + account[0]);
        if (owner != null && !owner.equals(u.uid)) throw new Fail(109, "this account is bound to another player");
        if (owner == null && u.links.containsKey(openType)) throw new Fail(109, "this login is already bound");
        link(u, openType, account[0], account[1]);
        return binds(u);
    }

    private JSONObject cdkey(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if (u.cdkey == null) {
            StringBuilder key = new StringBuilder();
            String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            for (int i = 0; i < 12; i++) key.append(chars.charAt(random.nextInt(chars.length())));
            u.cdkey = key.toString();
        }
        return new JSONObject().put("cdkey", u.cdkey).put("uid", u.uid);
    }

    private JSONObject dynamicCode(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        u.dynamicCode = String.format("%08d", random.nextInt(100000000));
        return new JSONObject().put("dynamic_code", u.dynamicCode).put("expire", 120);
    }

    private JSONObject identify(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if (p.optString("full_name").trim().isEmpty()) throw new Fail(110, "full name is required");
        Calendar birth = date(p.optString("birthday"), "birthday");
        JSONObject feature = initConfig.getJSONObject("featureConfig");
        if (!feature.optBoolean("simpleRealName", true)) {
            if (!p.optString("identify_number").matches("\\d{9}|\\d{12}")) {
                throw new Fail(110, "identity number must have 9 or 12 digits");
            }
            date(p.optString("issuance_date"), "issuance date");
            if (p.optString("address").isEmpty() || p.optString("issuance_address").isEmpty()) {
                throw new Fail(110, "address is required");
            }
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        if (age < 0) throw new Fail(110, "birthday is in the future");
        u.age = age;
        // RealNameAuthenticationActivity shows "msg" of the success answer too.
        throw new Ok(new JSONObject().put("identify", age),
                age >= 18 ? "identity verified" : "identity verified: players under 18 have limited play time");
    }

    private JSONObject heartbeat(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        heartbeats++;
        int minutes = onlineMinutes.getOrDefault(u.uid, 0) + 1;
        onlineMinutes.put(u.uid, minutes);
        return new JSONObject().put("online_minutes", minutes);
    }

    private JSONObject payMode(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if ("0".equals(payMode)) throw new Fail(1003, "payment is not available now");
        return new JSONObject().put("pay_mode", payMode).put("third_pays", thirdPays)
                .put("pay_url", getBaseUrl() + "/pay/web?uid=" + u.uid + "&goods_id=" + p.optString("goods_id")
                        + "&game_order_no=" + p.optString("game_order_no"));
    }

    private String createOrder(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if ("0".equals(payMode)) throw new Fail(1003, "payment is not available now");
        if (p.optString("goods_id").isEmpty()) throw new Fail(102, "goods_id is required");
        String no = "QK" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new java.util.Date())
                + String.format("%06d", nextOrder++);
        JSONObject order = new JSONObject().put("order_no", no).put("uid", u.uid).put("status", "created");
        for (String k : new String[]{"goods_id", "game_order_no", "server_id", "server_name", "game_role_id",
                "game_role_name", "game_role_level", "vip_level", "pay_type_id", "extra_params", "item_id",
                "item_name", "goods_category_id", "goods_type", "callbackUrl"}) {
            order.put(k, p.optString(k));
        }
        orders.put(no, order);
        return no;
    }

    private JSONObject verifyPurchase(JSONObject p) throws Fail, JSONException {
        JSONObject purchase;
        try {
            purchase = new JSONObject(p.optString("purchase_data"));
        } catch (JSONException e) {
            throw new Fail(1012, "purchase_data is not valid");
        }
        String no = p.optString("order_no");
        if (no.isEmpty()) no = purchase.optString("developerPayload", purchase.optString("obfuscatedProfileId"));
        JSONObject order = orders.get(no);
        if (order == null) throw new Fail(1011, "order " + no + " not found");
        if ("paid".equals(order.optString("status"))) throw new Fail(1010, "order " + no + " is already paid");
        if (!order.optString("goods_id").equals(purchase.optString("productId"))) {
            throw new Fail(1012, "the purchase is for another product");
        }
        // purchaseState 4 is the billing stand-in's pending state; BillingHelper retries 50025.
        if (purchase.optInt("purchaseState") == 4) throw new Fail(50025, "the purchase is still pending");
        String purchaseToken = purchase.optString("purchaseToken");
        if (purchaseToken.isEmpty()) throw new Fail(1012, "the purchase has no token");
        if (usedPurchaseTokens.contains(purchaseToken)) throw new Fail(1013, "the purchase was already used");
        usedPurchaseTokens.add(purchaseToken);
        int paidBefore = 0;
        Set<String> days = new HashSet<>();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new java.util.Date());
        for (JSONObject o : orders.values()) {
            if ("paid".equals(o.optString("status")) && o.optString("uid").equals(order.optString("uid"))) {
                paidBefore++;
                days.add(o.optString("pay_day"));
            }
        }
        days.add(today);
        double amount;
        try {
            amount = Double.parseDouble(p.optString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        double usd = "USD".equalsIgnoreCase(p.optString("currency")) ? amount : 0;
        order.put("status", "paid").put("pay_day", today).put("purchase_token", purchaseToken)
                .put("google_order_id", purchase.optString("orderId")).put("currency", p.optString("currency"))
                .put("amount", p.optString("amount")).put("is_sub", p.optInt("is_sub"));
        String goods = order.optString("goods_id").toLowerCase(Locale.ROOT);
        return new JSONObject().put("message", "order " + no + " paid").put("order_no", no)
                .put("is_first", paidBefore == 0 ? 1 : 0).put("is_smaller", usd > 0 && usd < 1 ? 1 : 0)
                .put("usd_amount", usd).put("pay_days", days.size())
                .put("is_monthly_card", p.optInt("is_sub") == 1 || goods.contains("month") ? 1 : 0)
                .put("is_lifetime_card", goods.contains("lifetime") ? 1 : 0);
    }

    private JSONObject preRegisterReward(JSONObject p, Headers h) throws Fail, JSONException {
        User u = current(p, h);
        if (u.preregRewarded) throw new Fail(1020, "the pre-registration reward was already given");
        u.preregRewarded = true;
        return new JSONObject().put("uid", u.uid);
    }

    // ---------------------------------------------------------------- helpers

    /** A success that carries its own "msg" (thrown through route so answer keeps one shape). */
    private static final class Ok extends Fail {
        final JSONObject data;

        Ok(JSONObject data, String msg) {
            super(0, msg);
            this.data = data;
        }
    }

    private User newUser(boolean guest, String loginType, String username, String nickname) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.guest = guest;
        u.loginType = loginType;
        u.username = username;
        u.nickname = nickname;
        users.put(u.uid, u);
        return u;
    }

    /** Links a login to the user; a guest with a bound login is a guest no more. */
    private void link(User u, String openType, String providerUid, String name) {
        u.links.put(openType, new String[]{providerUid, name});
        links.put(openType + ":" + providerUid, u.uid);
        if (u.guest) {
            guests.values().remove(u.uid);
            u.guest = false;
        }
    }

    /** Deletes the account: its logins and guest device are freed, its tokens answer 108. */
    private void delete(User u) {
        u.deleted = true;
        for (Map.Entry<String, String[]> e : u.links.entrySet()) {
            links.remove(e.getKey() + ":" + e.getValue()[0]);
        }
        guests.values().remove(u.uid);
    }

    private JSONObject login(User u, JSONObject p) throws JSONException {
        if ("1".equals(p.optString("prereg"))) u.prereg = true;
        if (!p.optString("firebase_token").isEmpty()) u.pushToken = p.optString("firebase_token");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x & 0xff));
        tokens.put(token.toString(), u.uid);
        deviceTokens.put(p.optString("device_id"), token.toString());
        JSONObject d = userJson(u, token.toString());
        u.isNew = false;
        return d;
    }

    private String token(JSONObject p, Headers h) throws Fail {
        String token = p.optString("token");
        if (token.isEmpty() && h.getFirst("token") != null) token = h.getFirst("token");
        if (token.isEmpty()) token = deviceTokens.getOrDefault(p.optString("device_id"), "");
        if (token.isEmpty()) throw new Fail(107, "not logged in");
        return token;
    }

    /** The request's user: 107 when there is none or the token is unknown, 108 when deleted. */
    private User current(JSONObject p, Headers h) throws Fail {
        User u = users.get(tokens.get(token(p, h)));
        if (u == null) throw new Fail(107, "login expired, please log in again");
        if (u.deleted) throw new Fail(108, "this account has been deleted");
        return u;
    }

    private String[] verifyToken(JSONObject p) throws Fail {
        String accessToken = p.optString("access_token");
        if (p.optInt("open_type") <= 0 || accessToken.isEmpty()) throw new Fail(102, "open_type and access_token are required");
        String[] account = tokenVerifier.verify(p.optInt("open_type"), accessToken, p.optString("access_secret"));
        if (account == null || account[0] == null || account[0].isEmpty()) throw new Fail(103, "third-party login is not valid");
        return account;
    }

    /**
     * The provider's token check, done by the sign-in stand-in: the token must be one it issued,
     * for the provider of this open type, with the same secret where the provider has one.
     */
    private static String[] providerCheck(int openType, String token, String secret) {
        SignInProvider.Account a = SignInProvider.verify(token);
        if (a == null || !a.provider.equals(PROVIDERS.get(openType)) || (a.secret != null && !a.secret.equals(secret))) {
            return null;
        }
        return new String[]{a.id, a.name};
    }

    private static String email(JSONObject p) throws Fail {
        String email = p.optString("email").trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(102, "email is not valid");
        return email;
    }

    private static String password(JSONObject p, String key) throws Fail {
        String password = p.optString(key);
        // The app sends the MD5 of the password; the MD5 of "" means an empty password.
        if (password.isEmpty() || password.equals(md5(""))) throw new Fail(102, "password is required");
        return password;
    }

    private void checkCode(String email, String code) throws Fail {
        String[] sent = emailCodes.get(email);
        if (sent == null || !sent[0].equals(code)) throw new Fail(104, "verification code is wrong");
        emailCodes.remove(email);
    }

    private static Calendar date(String text, String what) throws Fail {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
        f.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(text));
            return c;
        } catch (Exception e) {
            throw new Fail(110, what + " must be dd/MM/yyyy");
        }
    }

    private void recordRole(String path, JSONObject p, Headers h) throws JSONException {
        JSONObject role = new JSONObject().put("_path", path);
        User u = null;
        try {
            u = users.get(tokens.get(token(p, h)));
        } catch (Fail ignored) {
        }
        role.put("uid", u == null ? "" : u.uid);
        for (String k : new String[]{"server_id", "server_name", "game_role_id", "game_role_name", "game_role_level", "vip_level"}) {
            if (p.has(k)) role.put(k, p.optString(k));
        }
        roles.add(role);
    }

    private JSONObject userJson(User u, String token) throws JSONException {
        String[] fb = u.links.get("6");
        return new JSONObject().put("uid", u.uid).put("username", u.username).put("mobile", "")
                .put("nickname", u.nickname == null ? "" : u.nickname).put("login_type", u.loginType)
                .put("is_guest", u.guest).put("is_new", u.isNew).put("pushToken", u.pushToken)
                .put("fbName", fb == null ? "" : fb[1]).put("token", token)
                .put("tips", u.guest ? "Bind an email or a social account to keep your guest progress." : "")
                .put("binds", binds(u)).put("prereg", u.prereg).put("identify_age", u.age);
    }

    private static JSONObject binds(User u) throws JSONException {
        JSONObject binds = new JSONObject();
        for (String[] slot : BIND_SLOTS) {
            String[] l = slot[1].isEmpty() ? null : u.links.get(slot[1]);
            binds.put(slot[0], new JSONObject().put("isBind", l != null).put("bid", slot[1])
                    .put("buid", l == null ? "" : l[0]).put("otherAccountName", l == null ? "" : l[1]));
        }
        return binds;
    }

    private JSONObject defaultInitConfig() throws JSONException {
        return new JSONObject()
                .put("payMode", "1").put("thirdPays", "")
                .put("payConfig", new JSONObject().put("isSinglePlay", false))
                .put("accountConfig", new JSONObject().put("dynamicCodeSwitch", 1).put("deleteAccountEntry", 1))
                .put("featureConfig", new JSONObject().put("vnTimeLimitEnabled", false).put("realNameMode", 0)
                        .put("simpleRealName", true))
                .put("userCenterConfig", new JSONObject().put("isGuestShowBind", true).put("isGiftEnabled", true)
                        .put("isCustomerServiceEnabled", true))
                .put("registerConfig", new JSONObject().put("codeRequired", true).put("referralEnabled", true))
                .put("login", new JSONObject().put("guest", true).put("google", true).put("facebook", true)
                        .put("twitter", true).put("line", true).put("apple", true).put("gameCenter", true).put("extra", false))
                .put("bindRows", new JSONObject().put("hideEmailRow", false).put("showNaverRow", false)
                        .put("showCdKeyRow", true).put("showVkRow", false).put("showPlayRow", true)
                        .put("showTaptapRow", false).put("sideRedeemMode", 1).put("sideFbShareMode", 1))
                .put("giftUrl", getBaseUrl() + "/gift").put("adSwitch", true);
    }
}
