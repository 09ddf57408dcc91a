// Stands in for xUtils 2 (com.lidroid.xutils): query and body parameters of a request, and how they are sent.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {
    private final String charset;
    private final List<Map.Entry<String, String>> queryParams = new ArrayList<>();
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new SimpleEntry<>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new SimpleEntry<>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new SimpleEntry<>(name, file));
    }

    /** The url with the query parameters (and, for a GET, the string body parameters) appended. */
    public String appendToUrl(String url, boolean withBody) throws IOException {
        List<Map.Entry<String, ?>> all = new ArrayList<>(queryParams);
        if (withBody) {
            for (Map.Entry<String, Object> e : bodyParams) {
                if (!(e.getValue() instanceof File)) {
                    all.add(e);
                }
            }
        }
        if (all.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(all);
    }

    public boolean hasBody() {
        return !bodyParams.isEmpty();
    }

    /** Writes the body: form-urlencoded, or multipart/form-data once a file was added. */
    public void writeBody(HttpURLConnection conn) throws IOException {
        // xUtils' RequestParams turns its body parameters into an Apache HttpEntity, while this
        // stub writes them straight to the HttpURLConnection, as a urlencoded form or, when any
        // File is present, as multipart.
        boolean multipart = false;
        for (Map.Entry<String, Object> e : bodyParams) {
            multipart |= e.getValue() instanceof File;
        }
        conn.setDoOutput(true);
        if (!multipart) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(encode(new ArrayList<Map.Entry<String, ?>>(bodyParams)).getBytes(charset));
            }
            return;
        }
        String boundary = UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (Map.Entry<String, Object> e : bodyParams) {
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append('"');
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                            .append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
                    out.write(head.toString().getBytes(charset));
                    Files.copy(file.toPath(), out);
                } else {
                    head.append("\r\n\r\n");
                    out.write(head.toString().getBytes(charset));
                    if (e.getValue() != null) {
                        out.write(((String) e.getValue()).getBytes(charset));
                    }
                }
                out.write("\r\n".getBytes(charset));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(charset));
        }
    }

    private String encode(List<Map.Entry<String, ?>> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), charset)).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode((String) e.getValue(), charset));
            }
        }
        return sb.toString();
    }
}
