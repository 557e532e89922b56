/*
 * Stand-in for the app's API server, small and in memory. It answers only the endpoints the app
 * calls, from the state earlier requests built, in the envelope GsonRequest reads:
 * {"code":0,"msg":...,"data":...}; other codes are errors, 300001/300002 a bad or expired token.
 * Start it with ApiServer.start(0) (a free port of 127.0.0.1) or from the command line with a port.
 * H5 pages live under /h5/, uploaded files under /files/.
 */
package com.jalrelix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class ApiServer {

    /** An answer with another code than 0. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    interface Handler { JsonElement handle(Req r); }

    static final class Part { String name, filename, type; byte[] bytes; }

    /** One request: its parameters (query and form), its file parts and the user its token names. */
    final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        Store.User viewer;
        Store.Session session;
        ApiError tokenError;
        String msg = "操作成功";

        String str(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0).trim();
        }

        boolean has(String name) { return params.containsKey(name); }

        int num(String name) {
            try { return Integer.parseInt(str(name)); } catch (NumberFormatException e) { return 0; }
        }

        /** Values of a repeated field, sent as "name[]" or "name". */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (String k : new String[]{name + "[]", name}) {
                List<String> v = params.get(k);
                if (v != null) for (String s : v) if (!s.isEmpty()) out.add(s);
            }
            return out;
        }

        Store.User user() {
            if (tokenError != null) throw tokenError;
            if (viewer == null) throw new ApiError(300001, "请先登录");
            return viewer;
        }
    }

    final Store store = new Store();
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        AccountApi.register(this);
        ProjectApi.register(this);
        SocialApi.register(this);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + s.baseUrl() + " (web pages at " + s.webUrl() + ")");
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public String webUrl() { return baseUrl() + "h5/"; }

    /** Points RequestUrl (read when the app loads it) at this server. */
    public void useForApp() {
        System.setProperty("jalrelix.base_url", baseUrl());
        System.setProperty("jalrelix.base_url_web", webUrl());
    }

    public void stop() { http.stop(0); }

    // ---- hooks for tests: what no endpoint of the app may do ----

    /** The SMS code auth/captcha last "sent" to the phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            Store.Sms last = null;
            for (java.util.Map.Entry<String, Store.Sms> e : store.sms.entrySet())
                if (e.getKey().endsWith("-" + phone) && (last == null || e.getValue().time >= last.time)) last = e.getValue();
            return last == null ? null : last.code;
        }
    }

    /** The payment provider's notice that an Alipay or WeChat Pay order is paid. */
    public boolean paymentNotice(String orderNo) {
        synchronized (store) {
            for (Store.Support s : store.supports.values()) {
                if (s.tradeNo.equals(orderNo) && !s.paid) {
                    Store.Project p = store.projects.get(s.projectId);
                    if (p.status != 1 || p.isDel == 1) return false;
                    store.supportPaid(s);
                    return true;
                }
            }
            return false;
        }
    }

    /** The order number of the latest support order (what Alipay or WeChat Pay would be paying), or null. */
    public String lastOrderNo() {
        synchronized (store) {
            String no = null;
            for (Store.Support s : store.supports.values()) no = s.tradeNo;
            return no;
        }
    }

    /** An operator's review of a certification request. */
    public void reviewCert(int uid, boolean pass, String remark) {
        synchronized (store) {
            Store.Cert c = store.certs.get(uid);
            if (c == null || c.status != 2) return;
            c.status = pass ? 3 : 4;
            c.remark = remark == null ? "" : remark;
            store.message(uid, 7001, pass ? "你的认证已通过" : "你的认证未通过：" + c.remark, 0, 0);
        }
    }

    /** Moves the server's clock on (projects end, tokens expire). */
    public void advanceClock(long millis) {
        synchronized (store) { store.clockOffset += millis; }
    }

    // ---- plumbing ----

    void route(String path, Handler h) { routes.put(path, h); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("files/")) { file(ex, path.substring(6)); return; }
            if (path.startsWith("static/")) { picture(ex, path); return; }
            Req r = new Req();
            parseQuery(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/")) parseMultipart(r, body, ctype);
            else if (body.length > 0) parseQuery(r, new String(body, StandardCharsets.UTF_8));
            if (path.startsWith("h5/")) {
                String html;
                synchronized (store) {
                    store.settle();
                    identify(r, cookie(ex, "TOKEN"), cookie(ex, "UID")); // a page knows its user by the cookies the app sets
                    html = Views.page(this, path.substring(3), r);
                }
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = routes.get(path);
            JsonObject env = new JsonObject();
            if (h == null) {
                send(ex, 404, "application/json; charset=UTF-8", "{\"code\":404,\"msg\":\"no such endpoint\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                JsonElement data;
                synchronized (store) {
                    store.settle();
                    identify(r, ex.getRequestHeaders().getFirst("TOKEN"), ex.getRequestHeaders().getFirst("UID"));
                    data = h.handle(r);
                }
                env.addProperty("code", 0);
                env.addProperty("msg", r.msg);
                env.add("data", data == null ? new JsonPrimitive("") : data);
            } catch (ApiError e) {
                env.addProperty("code", e.code);
                env.addProperty("msg", e.getMessage());
                env.add("data", path.startsWith("upload/") ? new com.google.gson.JsonArray() : new JsonPrimitive(""));
            }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A token the server does not know is 300001, one past its time 300002; no token is a visitor. */
    private void identify(Req r, String token, String uid) {
        if (token == null || token.isEmpty() || token.equals("null")) return;
        Store.Session s = store.sessions.get(token);
        if (s == null || (uid != null && !uid.isEmpty() && !uid.equals(String.valueOf(s.uid)))) {
            r.tokenError = new ApiError(300001, "登录信息无效，请重新登录");
        } else if (s.expires <= store.now()) {
            r.tokenError = new ApiError(300002, "登录已过期，请重新登录");
        } else {
            r.session = s;
            r.viewer = store.users.get(s.uid);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null)
            for (String c : header.split(";\\s*")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
        return null;
    }

    private static void parseQuery(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** The parts HttpClient's MultipartEntity and commons-httpclient's FilePart write. */
    private static void parseMultipart(Req r, byte[] body, String ctype) {
        String boundary = ctype.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (l.startsWith("content-type")) {
                    p.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            p.bytes = content;
            if (p.filename != null) r.files.add(p);
            else if (p.name != null) r.params.computeIfAbsent(p.name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[; ])" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Store.FileData d;
        synchronized (store) { d = store.files.get(name); }
        if (d == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, d.type, d.bytes);
    }

    /** Banner pictures: a plain coloured PNG per name. */
    private void picture(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 750, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }
}
