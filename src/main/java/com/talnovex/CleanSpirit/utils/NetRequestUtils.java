/*
 * Small HTTP helpers over HttpURLConnection. getArgs builds a URL-encoded query or form body;
 * getHttp wraps a GET plus Gson parsing in a cold RxJava Observable; sendPost sends a form body
 * synchronously. Both request paths end in read, which decodes the whole response as UTF-8 and
 * disconnects. Connect and read timeouts are 10 seconds each.
 */
package com.talnovex.CleanSpirit.utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;

public class NetRequestUtils {
    private static final String TAG = "WClean - NetRequestUtils";

    /** 键值对拼成url参数：getArgs("k1", v1, "k2", v2) -> k1=v1&k2=v2 */
    public static String getArgs(String... keyValues) {
        StringBuilder args = new StringBuilder();
        try {
            // Walks the arguments in pairs, and an odd trailing key is dropped because i + 1 must
            // be in range: ("a", "1 2", "b") gives "a=1+2", with URLEncoder turning the space into
            // '+'. A null value is sent as the text "null".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (i > 0)
                    args.append('&');
                args.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return args.toString();
    }

    /** GET 请求，返回的json解析为 clazz */
    public static <T> Observable<T> getHttp(final String url, final Class<T> clazz) {
        // Nothing runs until subscription, and each subscriber opens its own connection; call runs
        // on the subscribing thread unless a scheduler is applied, so callers pick one for network
        // work.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    subscriber.onNext(new Gson().fromJson(read(conn), clazz));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /** 同步 POST 表单，返回响应内容，失败返回 null */
    public static String sendPost(String url, String param) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // The inner finally closes the output even when the write fails; the outer catch then
            // disconnects and rethrows, so the failure is logged and null is returned below.
            try {
                try {
                    out.write(param.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                conn.disconnect();
                throw e;
            }
            // Any IOException while reading the response, such as one from an error status, also
            // ends in the null return.
            return read(conn);
        } catch (IOException e) {
            WLog.d(TAG, "sendPost error " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the whole body into memory and decodes it as UTF-8. The finally closes the stream and
     * disconnects whether or not reading succeeded, so each connection serves one request.
     */
    private static String read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
