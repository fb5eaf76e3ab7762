// Small working replacement of xUtils 2's HttpUtils: sends a request through HttpURLConnection on a
// background thread and posts every callback to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    private static final String UTF_8 = "UTF-8";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * onStart, then onLoading while a body is written, then onSuccess with the body text for a 2xx
     * answer, else onFailure. The connection uses the JVM's proxy settings.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    final ResponseInfo<T> responseInfo = new ResponseInfo<T>();
                    responseInfo.result = (T) request(method, url, params, callBack);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(responseInfo);
                        }
                    });
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(e.getMessage(), e));
                } catch (HttpException e) {
                    postFailure(callBack, e);
                }
            }
        }).start();
    }

    private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private <T> String request(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) throws IOException, HttpException {
        String query = encode(params.getQueryStringParams());
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                writeBody(conn, params, callBack);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString(UTF_8);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Multipart/form-data when a file is among the body parameters, else a urlencoded form. */
    private <T> void writeBody(HttpURLConnection conn, RequestParams params, final RequestCallBack<T> callBack)
            throws IOException {
        boolean multipart = false;
        for (Map.Entry<String, Object> param : params.getBodyParams()) {
            multipart |= param.getValue() instanceof File;
        }
        List<Object> pieces = new ArrayList<>(); // byte[] or File, sent in this order
        if (multipart) {
            String boundary = "----FormBoundary" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, Object> param : params.getBodyParams()) {
                Object value = param.getValue();
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"";
                if (value instanceof File) {
                    head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
                }
                pieces.add((head + "\r\n\r\n").getBytes(UTF_8));
                pieces.add(value instanceof File ? value : text(value).getBytes(UTF_8));
                pieces.add("\r\n".getBytes(UTF_8));
            }
            pieces.add(("--" + boundary + "--\r\n").getBytes(UTF_8));
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            pieces.add(encode(params.getBodyParams()).getBytes(UTF_8));
        }
        long total = 0;
        for (Object piece : pieces) {
            total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        try {
            long current = 0;
            byte[] buffer = new byte[4096];
            for (Object piece : pieces) {
                InputStream in = piece instanceof File ? new FileInputStream((File) piece)
                        : new ByteArrayInputStream((byte[]) piece);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        final long sent = current;
                        final long length = total;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(length, sent, true);
                            }
                        });
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }

    private static String encode(List<? extends Map.Entry<String, ?>> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), UTF_8)).append('=')
                    .append(URLEncoder.encode(text(param.getValue()), UTF_8));
        }
        return sb.toString();
    }

    /** A null value is sent as an empty text. */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
