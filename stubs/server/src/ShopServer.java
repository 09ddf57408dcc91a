// Stands in for the shop server the app calls: HTTPS, routes on the path only, keeps its data in memory (Data).
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    interface Api { Object call(Req r) throws Exception; }

    /** A reply other than the JSON envelope (a page, a picture). */
    static class Raw {
        final String type; final byte[] body;
        Raw(String type, byte[] body) { this.type = type; this.body = body; }
    }

    /** Ends a call with respCode/respMsg. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    static class Req {
        String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String p(String name) { return p.get(name); }
        String p(String name, String def) { String v = p.get(name); return v == null || v.isEmpty() ? def : v; }
        String need(String name) {
            String v = p.get(name);
            if (v == null || v.isEmpty()) throw new Fail("0", "缺少参数" + name);
            return v;
        }
        /** The caller, known by the loginToken field; an unknown token ends the call with "-1". */
        Data.Account user() {
            Data.Account a = Data.tokens.get(p("loginToken", ""));
            if (a == null) throw new Fail("-1", "登录超时");
            return a;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Map<String, Api> ROUTES = new HashMap<>();

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> ok(String msg, Object data) { return map("respCode", "1", "respMsg", msg, "dataResult", data); }
    static Map<String, Object> ok(Object data) { return ok("操作成功", data); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String dir = System.getProperty("shop.dir", "target");
        Data.dir = dir;
        Data.seed();
        AccountApi.register(ROUTES);
        GoodsApi.register(ROUTES);
        MainApi.register(ROUTES);
        ClientApi.register(ROUTES);
        StaffApi.register(ROUTES);
        ShituApi.register(ROUTES);
        RukuApi.register(ROUTES);
        MineApi.register(ROUTES);
        OrderApi.register(ROUTES);
        AliOrderApi.register(ROUTES);
        WuliuApi.register(ROUTES);
        ReportApi.register(ROUTES);

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir + "/server.p12")) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("shop.bind", "0.0.0.0"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ShopServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("shop server on port " + port);
    }

    static void handle(HttpExchange ex) {
        int status = 200;
        Object reply;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            else parseForm(new String(body, StandardCharsets.ISO_8859_1), r);

            Api api = ROUTES.get(r.path);
            if (api == null && r.path.startsWith("/upload/")) api = AccountApi::file;
            if (api == null) {
                status = 404;
                reply = map("respCode", "0", "respMsg", "未知接口");
            } else {
                synchronized (Data.class) { reply = api.call(r); }
            }
        } catch (Fail f) {
            reply = map("respCode", f.code, "respMsg", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = map("respCode", "0", "respMsg", "服务器错误");
        }
        try {
            Raw raw = reply instanceof Raw ? (Raw) reply
                    : new Raw("application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            if (raw.body == null) status = 404;
            byte[] out = raw.body == null ? new byte[0] : raw.body;
            System.out.println(r.method + " " + r.path + " -> " + status + " "
                    + (reply instanceof Map ? ((Map<?, ?>) reply).get("respCode") : raw.type));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** key=value&... in bytes read as ISO-8859-1; values are UTF-8 percent-encoded. */
    static void parseForm(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) { r.files.put(name, bytes); r.fileNames.put(name, file); }
            else r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
