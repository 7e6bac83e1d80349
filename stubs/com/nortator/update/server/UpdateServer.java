/*
 * Stand-in for the game's update server, which can't be reached from here and is not rebuilt: a
 * plain HTTP server on 127.0.0.1. The check's form and answer are ROT47-encoded, as the update
 * protocol asks; an older version_code gets code 0 with the latest version, any other a non-zero
 * code. The APK is served at apk_url.
 */
package com.nortator.update.server;

import com.nortator.util.WebUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {

    public static final String CHECK_PATH = "/__enc/apk/check";
    public static final String APK_PATH = "/apk/update.apk";

    private final HttpServer server;
    private final int latestVersionCode;
    private final String versionName;
    private final String updateLog;
    private final byte[] apk;

    public UpdateServer(int latestVersionCode, String versionName, String updateLog, byte[] apk) throws IOException {
        this.latestVersionCode = latestVersionCode;
        this.versionName = versionName;
        this.updateLog = updateLog;
        this.apk = apk;
        // Port 0 has the system pick a free loopback port, which getBaseUrl reads back, so a test
        // must take its URLs from this server rather than a fixed address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(CHECK_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = rot47(WebUtil.convertStreamToString(exchange.getRequestBody()));
                respond(exchange, rot47(check(form)).getBytes("UTF-8"));
            }
        });
        server.createContext(APK_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, UpdateServer.this.apk);
            }
        });
        server.start();
    }

    public String getCheckUrl() {
        return getBaseUrl() + CHECK_PATH;
    }

    public String getApkUrl() {
        return getBaseUrl() + APK_PATH;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String check(String form) throws IOException {
        // A form without version_code keeps this maximum, which is never below latestVersionCode,
        // so it gets the no-update answer with code 1.
        int versionCode = Integer.MAX_VALUE;
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("version_code")) {
                versionCode = Integer.parseInt(URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        try {
            if (versionCode < latestVersionCode) {
                return new JSONObject().put("code", 0).put("update_log", updateLog)
                        .put("version_name", versionName).put("apk_url", getApkUrl()).toString();
            }
            return new JSONObject().put("code", 1).put("msg", "no update").toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ROT47 on printable ASCII 33..126: the same shift encodes and decodes
    private static String rot47(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 33 && chars[i] <= 126) {
                chars[i] = (char) (33 + (chars[i] + 14) % 94);
            }
        }
        return new String(chars);
    }
}
