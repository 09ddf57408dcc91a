// Stands in for xUtils 2 (com.lidroid.xutils): sends requests with HttpURLConnection on a background thread, keeps cookies, and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private CookieStore cookieStore = new BasicCookieStore();

    public void configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, so a request cannot be cancelled, and makes a single attempt; xUtils' send
     * returns an HttpHandler and retries failed requests.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        start(main, callBack);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = open(method, url, params);
                if (!check(conn, main, callBack)) {
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    copy(in, body, -1, 0, main, callBack);
                }
                String result = new String(body.toByteArray(), StandardCharsets.UTF_8);
                post(main, callBack, () -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (IOException e) {
                fail(main, callBack, e);
            }
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, false, callBack);
    }

    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        start(main, callBack);
        EXECUTOR.execute(() -> {
            try {
                File file = new File(target);
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                prepare(conn, "GET");
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                if (!check(conn, main, callBack)) {
                    return;
                }
                boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                long start = append ? have : 0;
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : start + length;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    copy(in, out, total, start, main, callBack);
                }
                String disposition = conn.getHeaderField("Content-Disposition");
                if (autoRename && disposition != null && disposition.contains("filename=")) {
                    String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                    File renamed = new File(file.getParentFile(), name);
                    if (file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
                final File result = file;
                post(main, callBack, () -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (IOException e) {
                fail(main, callBack, e);
            }
        });
    }

    private HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
        boolean get = method == HttpMethod.GET;
        String fullUrl = params == null ? url : params.appendToUrl(url, get);
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        prepare(conn, method.name());
        if (!get && params != null && params.hasBody()) {
            params.writeBody(conn);
        }
        return conn;
    }

    private void prepare(HttpURLConnection conn, String method) throws IOException {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        String host = conn.getURL().getHost();
        StringBuilder cookies = new StringBuilder();
        cookieStore.clearExpired(new Date());
        for (Cookie c : cookieStore.getCookies()) {
            // Cookies are matched by domain only. Path, secure flag and port are not checked as
            // the HttpClient cookie spec would check them.
            if (matches(host, c.getDomain())) {
                cookies.append(cookies.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
            }
        }
        if (cookies.length() > 0) {
            conn.setRequestProperty("Cookie", cookies.toString());
        }
    }

    /** Reads the status and stores the cookies; on a status of 300 or more reports the failure and answers false. */
    private boolean check(HttpURLConnection conn, Handler main, RequestCallBack<?> callBack) throws IOException {
        int code = conn.getResponseCode();
        String host = conn.getURL().getHost();
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
                continue;
            }
            for (String value : h.getValue()) {
                try {
                    for (HttpCookie hc : HttpCookie.parse(value)) {
                        BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
                        String domain = hc.getDomain();
                        c.setDomain(domain == null ? host : domain.startsWith(".") ? domain.substring(1) : domain);
                        c.setPath(hc.getPath() == null ? "/" : hc.getPath());
                        if (hc.getMaxAge() >= 0) {
                            c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
                        }
                        cookieStore.addCookie(c);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        if (code >= 300) {
            String msg = conn.getResponseMessage();
            post(main, callBack, () -> callBack.onFailure(new HttpException(code + " " + msg), msg));
            return false;
        }
        return true;
    }

    private static boolean matches(String host, String domain) {
        if (domain == null) {
            return true;
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase());
    }

    private static void copy(InputStream in, OutputStream out, long total, long current, Handler main,
                             RequestCallBack<?> callBack) throws IOException {
        byte[] buf = new byte[8192];
        long lastReport = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (total > 0 && (now - lastReport >= 200 || current == total)) {
                lastReport = now;
                final long done = current;
                // isUploading is always false, because writing the request body reports no
                // progress, unlike xUtils.
                post(main, callBack, () -> callBack.onLoading(total, done, false));
            }
        }
    }

    private static void start(Handler main, RequestCallBack<?> callBack) {
        post(main, callBack, callBack == null ? null : callBack::onStart);
    }

    private static void fail(Handler main, RequestCallBack<?> callBack, IOException e) {
        post(main, callBack, () -> callBack.onFailure(new HttpException(e), e.getMessage()));
    }

    private static void post(Handler main, RequestCallBack<?> callBack, Runnable r) {
        if (callBack != null) {
            main.post(r);
        }
    }
}
