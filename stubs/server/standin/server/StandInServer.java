// Stand-in for the app's backend (test double, not the real service). It answers the app's
// router API (".../router.json?app_key=...&method=emall.xxx") from an in-memory store, on
// 127.0.0.1 only. Start it with `java standin.server.StandInServer <port>` or, in tests,
// StandInServer.start(0) and point the app at apiBaseUrl(). It sends no SMS and has no captcha
// service: codes are made here, logged on the console and readable through lastSmsCode/captchaText.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static standin.server.J.*;

public class StandInServer {
    private final HttpServer http;
    Store store;
    private final Map<String, Area.Handler> methods = new HashMap<>();
    private Trading trading;
    private Account account;
    private final byte[] placeholder = Store.png(4, 3, 0xC8C8C8);

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        http.createContext("/", this::serve);
        http.start();
    }

    /** Goes back to the data file's state, forgetting everything stored since (each test class starts from it). */
    public synchronized void reset() {
        store = new Store(baseUrl());
        methods.clear();
        new Catalog(this);
        account = new Account(this);
        trading = new Trading(this);
        new Community(this);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) throws IOException { return new StandInServer(port); }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("[stand-in] serving " + s.apiBaseUrl());
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The API base the app concatenates method names to. */
    public String apiBaseUrl() { return baseUrl() + "/router.json?app_key=YOUR_APP_KEY&method="; }

    public void stop() { http.stop(0); }

    void on(String method, Area.Handler h) { methods.put(method, h); }

    /** The last SMS code sent to a mobile number, or null. */
    public synchronized String lastSmsCode(String mobile) { return store.smsCodes.get(mobile); }

    /** The text of the captcha handed out last, or null. */
    public synchronized String captchaText() { return store.lastCaptcha; }

    /** The text of the captcha handed out under the given sign, or null. */
    public synchronized String captchaText(String sign) {
        JsonObject c = store.captchas.get(sign);
        return c == null ? null : c.get("text").getAsString();
    }

    /** The payment gateway's notice: marks an unpaid order (trade when isTrade) paid. */
    public synchronized boolean payNotice(long id, boolean isTrade) { return trading.payNotice(id, isTrade); }

    /** The back office's review of a real-name request ("realname", member id) or a proposed activity ("activity", id). */
    public synchronized boolean review(String what, long id, boolean pass) { return account.review(what, id, pass); }

    /** The back office's release of a new app version: its apk is served at the published download_url. */
    public synchronized void publishVersion(int versionCode, byte[] apk) {
        String path = "/download/app-" + versionCode + ".apk";
        store.files.put(path, apk);
        JsonObject v = store.data.getAsJsonObject("app_version");
        put(v, "version_code", versionCode);
        put(v, "download_url", baseUrl() + path);
    }

    /** Baidu's geocoder web service for the app's city coordinates, answered from the regions of the data file. */
    private JsonObject geocode(String address) {
        // Only addresses that match a city name in the data file's regions by prefix resolve, and
        // the reply carries only result.location; Baidu's geocoder also returns fields such as
        // precise, confidence and level and requires an ak key parameter, which this stub ignores.
        for (JsonElement e : store.data.getAsJsonArray("regions")) {
            JsonObject c = e.getAsJsonObject();
            String name = c.get("c_name").getAsString();
            if (c.has("latitude") && !address.isEmpty() && (name.startsWith(address) || address.startsWith(name.replace("市", "")))) {
                return o("status", 0, "result", o("location", o("lng", c.get("longitude"), "lat", c.get("latitude"))));
            }
        }
        return o("status", 1, "msg", "no result for " + address);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Req r = Req.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (this) {
                    img = store.files.get(path.substring(4));
                }
                send(ex, "image/png", img != null ? img : placeholder);
            } else if (path.startsWith("/test/")) {
                send(ex, "text/plain; charset=UTF-8", String.valueOf(hook(path.substring(6), r)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/geocoder/")) {
                JsonObject out;
                synchronized (this) {
                    out = geocode(r.s("address", ""));
                }
                send(ex, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                byte[] apk;
                synchronized (this) {
                    apk = store.files.get(path);
                }
                if (apk == null) ex.sendResponseHeaders(404, -1);
                else send(ex, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/app_version.json")) {
                send(ex, "application/json; charset=UTF-8", store.data.get("app_version").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/wap/") || path.equals("/mockpay")) {
                String text = path.equals("/mockpay") ? trading.cashierPage(r) : path;
                send(ex, "text/html; charset=UTF-8", ("<html><body><h3>" + text + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject out;
                synchronized (this) {
                    out = api(r);
                }
                send(ex, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Plain HTTP forms of the test calls, for trying the server by hand. */
    private synchronized Object hook(String name, Req r) {
        switch (name) {
            case "sms": return lastSmsCode(r.s("mobile"));
            case "captcha": return captchaText();
            case "pay-notice": return payNotice(r.l("oid", -1), r.l("sid", 1) == 0);
            case "review": return review(r.s("what"), r.l("id", -1), r.i("pass", 1) == 1);
            default: return "unknown test call";
        }
    }

    private JsonObject api(Req r) {
        String method = r.s("method", "");
        Area.Handler h = methods.get(method);
        JsonObject out = new JsonObject();
        try {
            if (h == null) throw new Area.Fail("未知接口：" + method);
            Object data = h.handle(r);
            put(out, "ret_code", 0);
            put(out, "ret_msg", "成功");
            if (data instanceof Area.Paged) {
                put(out, "data", ((Area.Paged) data).data);
                put(out, "total_count", ((Area.Paged) data).total);
            } else {
                put(out, "data", data);
            }
        } catch (Area.Fail f) {
            put(out, "ret_code", 1);
            put(out, "ret_msg", f.getMessage());
            put(out, "error_code", f.code);
            put(out, "data", f.data);
        }
        if (out.has("data")) out.add("data", clean(out.get("data")));
        System.out.println("[stand-in] " + method + " -> " + out.get("ret_code") + " " + out.get("ret_msg").getAsString());
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
