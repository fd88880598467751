// Stands in for the platform's HTTP API (port/*.php): in-memory state seeded from stubs/server/data.json.
// The endpoints of each area of jobs live beside it (AccountEndpoints, InvestEndpoints, ...), one method an
// endpoint, on the state and the helpers here.
package com.solsatec.androidclient.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    /** One endpoint: answers the request parameters from the state. */
    interface Endpoint {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private final HttpServer http;
    /** The state: lists of users, bids, tenders, coupons, ... as data.json seeds them. */
    final JSONObject data;
    /** The promotion endpoints, whose coupon lists other areas read. */
    final PromotionEndpoints promotions;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Session id (the PHPSESSID cookie) -> server id of the user who logged in with it. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** The session cookie of the request being answered. */
    private String session;

    private StandInServer(JSONObject data) throws IOException {
        this.data = data;
        on("app_version.php", this::appVersion);
        on("login.php", this::login);
        on("getServerTime.php", this::serverTime);
        new AccountEndpoints(this);
        new OverviewEndpoints(this);
        new InvestEndpoints(this);
        new DebtEndpoints(this);
        new MoneyEndpoints(this);
        promotions = new PromotionEndpoints(this);
        new InfoEndpoints(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port with the state from stubs/server/data.json (paths from the project root). */
    public static StandInServer start() throws IOException, JSONException {
        byte[] json = Files.readAllBytes(Paths.get("stubs/server/data.json"));
        return new StandInServer(new JSONObject(new String(json, StandardCharsets.UTF_8)));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers port/{name} with the endpoint. */
    void on(String name, Endpoint endpoint) {
        endpoints.put("/port/" + name, endpoint);
    }

    /** Serves a file (an image, a download) at the path under the base address. */
    void serve(String path, byte[] bytes) {
        files.put("/" + path, bytes);
    }

    /** A copy of the latest app version record. */
    public synchronized JSONObject appVersion() throws JSONException {
        return new JSONObject(data.getJSONObject("app_version").toString());
    }

    /** Replaces the latest app version record. */
    public synchronized void setAppVersion(JSONObject record) throws JSONException {
        data.put("app_version", record);
    }

    /** Turns the shake lottery on ("1") or off ("0"), as app_version.php reports it. */
    public synchronized void setLotteryStatus(String status) throws JSONException {
        data.put("lottery_status", status);
    }

    /** A copy of the user that the login name, phone or server id names, or null. */
    public synchronized JSONObject userNamed(String name) throws JSONException {
        JSONObject user = findUser(name);
        return user == null ? null : new JSONObject(user.toString());
    }

    /** A copy of the record with the id in the list under the key (tenders, debts, ...), or null. */
    public synchronized JSONObject record(String key, String id) throws JSONException {
        JSONObject record = find(key, "id", id);
        return record == null ? null : new JSONObject(record.toString());
    }

    /** Sets a field of the user that the login name, phone or server id names; a null value removes it. */
    public synchronized void setUserField(String name, String field, Object value) throws JSONException {
        findUser(name).put(field, value);
    }

    /** The live record of the bid with the id, or null (tests read it and set its fields). */
    public synchronized JSONObject bid(String id) throws JSONException {
        return find("bids", "id", id);
    }

    /** The SMS code that port/sendSms.php last "sent" to the phone and that is not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return data.optJSONObject("sms_codes").optString(phone, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body = new byte[0];
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            if (files.containsKey(path)) {
                body = files.get(path);
            } else if (endpoint == null) {
                status = 404;
            } else {
                Map<String, String> params = new HashMap<String, String>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                JSONObject answer;
                synchronized (this) {
                    session = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
                    answer = endpoint.answer(params);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("PHPSESSID=")) {
                    return part.trim().substring("PHPSESSID=".length());
                }
            }
        }
        return "";
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "success");
    }

    /** A refusal with the code and message that the app shows. */
    static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** A value that the app URL-encodes itself before sending (passwords, login names), decoded again. */
    static String plain(Map<String, String> params, String key) {
        String value = params.get(key);
        try {
            return value == null ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** The user whom the request names by user_id (login name, phone or server id), else by its session; or null. */
    JSONObject user(Map<String, String> params) throws JSONException {
        JSONObject user = findUser(params.get("user_id"));
        return user != null ? user : find("users", "id", sessions.get(session));
    }

    private JSONObject findUser(String name) throws JSONException {
        if (name == null || name.isEmpty()) {
            return null;
        }
        JSONArray users = list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (name.equals(user.optString("id")) || name.equals(user.optString("username"))
                    || name.equals(user.optString("phone"))) {
                return user;
            }
        }
        return null;
    }

    /** The state's list under the key (made empty when absent). */
    JSONArray list(String key) throws JSONException {
        if (!data.has(key)) {
            data.put(key, new JSONArray());
        }
        return data.getJSONArray(key);
    }

    /** The first record of the list whose field has the value, or null. */
    JSONObject find(String key, String field, String value) throws JSONException {
        JSONArray items = list(key);
        for (int i = 0; value != null && i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(field))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's records in the list, newest (last added) first. */
    JSONArray mine(String key, JSONObject user) throws JSONException {
        JSONArray all = list(key);
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (user.getString("id").equals(all.getJSONObject(i).optString("user_id"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** Adds the record to the list with the next free numeric id and returns it. */
    JSONObject add(String key, String idField, JSONObject record) throws JSONException {
        JSONArray items = list(key);
        long max = 0;
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, items.getJSONObject(i).optLong(idField));
        }
        items.put(record.put(idField, String.valueOf(max + 1)));
        return record;
    }

    /** The page that page and epage ask for (page 1 when not sent). */
    static JSONArray page(JSONArray items, Map<String, String> params) throws JSONException {
        int size = parseInt(params.get("epage"), 10);
        int from = (Math.max(parseInt(params.get("page"), 1), 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < items.length() && i < from + size; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static double parseMoney(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** Now as the unix time in seconds, as the platform's "addtime" fields hold it. */
    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Today as yyyy-MM-dd. */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Moves money on the user's usable balance and writes the funds record: type is "recharge", "cash_frost" or
     * "other" (the funds detail tabs), title what the record shows; a negative amount takes money off.
     */
    void account(JSONObject user, String type, String title, double amount, String remark) throws JSONException {
        double balance = user.optDouble("use_money", 0) + amount;
        user.put("use_money", money(balance));
        add("account_log", "id", new JSONObject().put("user_id", user.getString("id")).put("type", type)
                .put("typetitle", title).put("money", money(Math.abs(amount))).put("use_money", money(balance))
                .put("remark", remark).put("addtime", now()));
    }

    /**
     * The repayments of a tender, one a month of the bid's term (one at the end for a term in days) from the day the
     * bid was full (reverify_time; verify_time is its publish time): order, repay_time (unix seconds), capital (all
     * at the last), interest, and repaid ("1" once the time has passed or the bid is repaid, status 5). None while
     * the bid is still open.
     */
    JSONArray repayments(JSONObject tender) throws JSONException {
        JSONArray plan = new JSONArray();
        JSONObject bid = find("bids", "id", tender.optString("borrow_id"));
        if (bid == null || bid.optString("reverify_time").isEmpty()) {
            return plan;
        }
        boolean days = "1".equals(bid.optString("isday"));
        int count = days ? 1 : Math.max(bid.optInt("time_limit"), 1);
        double capital = tender.optDouble("account", 0);
        double monthly = capital * bid.optDouble("apr", 0) / 100 / 12;
        java.util.Calendar when = java.util.Calendar.getInstance();
        for (int order = 1; order <= count; order++) {
            when.setTimeInMillis(bid.optLong("reverify_time") * 1000);
            if (days) {
                when.add(java.util.Calendar.DAY_OF_MONTH, bid.optInt("time_limit_day"));
            } else {
                when.add(java.util.Calendar.MONTH, order);
            }
            long time = when.getTimeInMillis() / 1000;
            double interest = days ? monthly * 12 * bid.optInt("time_limit_day") / 365 : monthly;
            boolean repaid = "5".equals(bid.optString("status")) || time * 1000 < System.currentTimeMillis();
            plan.put(new JSONObject().put("order", order).put("repay_time", String.valueOf(time))
                    .put("capital", money(order == count ? capital : 0)).put("interest", money(interest))
                    .put("repaid", repaid ? "1" : "0"));
        }
        return plan;
    }

    /** port/app_version.php: the latest version record; downlink points at this server. */
    private JSONObject appVersion(Map<String, String> params) throws JSONException {
        JSONObject record = data.getJSONObject("app_version");
        return ok().put("version", record.optString("version"))
                .put("content", record.optString("content"))
                .put("downlink", baseUrl() + record.optString("downlink"))
                .put("addtime", record.optString("addtime"))
                .put("isupdate", record.optString("isupdate"))
                .put("lottery_status", data.optString("lottery_status"));
    }

    /** port/getServerTime.php: the server's time in unix seconds. */
    private JSONObject serverTime(Map<String, String> params) throws JSONException {
        return ok().put("time", now());
    }

    /**
     * port/login.php: username (login name or phone) and password, both URL-encoded by the app. login_status 1 with
     * the server's user id and a new session id; 0 for an unknown name or a wrong password; 2 for a locked user.
     */
    private JSONObject login(Map<String, String> params) throws JSONException {
        JSONObject user = findUser(plain(params, "username"));
        if (user == null || !user.optString("password").equals(plain(params, "password"))) {
            return ok().put("login_status", "0");
        }
        if (user.optBoolean("locked")) {
            return ok().put("login_status", "2");
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.getString("id"));
        return ok().put("login_status", "1").put("userid", user.getString("id")).put("PHPSESSID", sessionId);
    }
}
