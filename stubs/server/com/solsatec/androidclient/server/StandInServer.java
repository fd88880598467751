// Stands in for the platform's HTTP API (port/*.php): in-memory state seeded from stubs/server/data.json.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    /** One endpoint: answers the request parameters from the state. */
    interface Endpoint {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    private StandInServer(JSONObject data) throws IOException {
        this.data = data;
        endpoints.put("/port/app_version.php", this::appVersion);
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

    /** A copy of the latest app version record. */
    public synchronized JSONObject appVersion() throws JSONException {
        return new JSONObject(data.getJSONObject("app_version").toString());
    }

    /** Replaces the latest app version record. */
    public synchronized void setAppVersion(JSONObject record) throws JSONException {
        data.put("app_version", record);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body = new byte[0];
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                status = 404;
            } else {
                Map<String, String> params = new HashMap<String, String>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                JSONObject answer;
                synchronized (this) {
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

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "success");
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
}
