/*
 * Entry points for GET, POST and file-upload requests that return the response body as text. Each
 * call builds a request with default headers, runs it through a RequestExecutor and decodes the
 * reply with HttpBodies.readBody, which returns null when the server sent an error stream. The
 * POST and upload paths use a client with 5000 ms connect and read timeouts, while get uses the
 * executor's default settings.
 */
package com.cyroza.engine.http;

import com.cyroza.engine.body.HttpBodies;
import com.cyroza.engine.net.client.DefaultRequestExecutor;
import com.cyroza.engine.net.client.RequestExecutor;
import com.cyroza.engine.config.ConnectionConfigurer;
import com.cyroza.engine.config.ConnectionSettings;
import com.cyroza.engine.config.TimeoutSettings;
import com.cyroza.engine.net.request.GetRequest;
import com.cyroza.engine.net.request.KeyValueRequest;
import com.cyroza.engine.net.request.MapRequest;
import com.cyroza.engine.response.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class HttpRequests {

    /**
     * Stores both timeouts as 5000 ms, replacing the 3000 ms read default that
     * ConnectionConfigurer would otherwise use.
     */
    private static RequestExecutor createClient() {
        ConnectionSettings settings = new ConnectionConfigurer();
        TimeoutSettings.setConnectTimeout(settings, 5000);
        TimeoutSettings.setReadTimeout(settings, 5000);
        RequestExecutor client = new DefaultRequestExecutor(settings);
        return client;
    }

    public static String get(String url) throws IOException {
        RequestExecutor client = new DefaultRequestExecutor();
        GetRequest request = new GetRequest(url);
        request.setHeaders(defaultHeaders());
        Response response = client.execute(request);
        return HttpBodies.readBody(response);
    }

    /**
     * Appends path and a fixed query to the base host. Only device is URL-encoded, so time, sign,
     * uid and path must already be valid in a URL. For example, device "my phone" becomes
     * "my+phone".
     */
    public static String buildUrl(String path, String time, String uid, String device, String sign) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.scan-service.example");

        try {
            builder.append(path).append("?time=").append(time).append("&sign=").append(sign).
                    append("&uid=").append(uid).append("&device=").append(URLEncoder.encode(device, "utf-8")).
                    append("&lang=zh_cn").
                    append("&app=pro");
        } catch (UnsupportedEncodingException e) {
            // The call chain has already appended everything up to "&device=" before the encode
            // call runs, so in this case the URL is returned ending there.
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Encodes each entry as key=value with URLEncoder, treating a null value as an empty string,
     * and joins the entries with "&". The result is added to url after another "&"; for example,
     * {a=1, b=x y} gives url + "&a=1&b=x+y", in map iteration order. An empty map still adds a
     * trailing "&". Values must be Strings, or the cast fails.
     */
    public static String uploadFile(String url, String filename, Map params) throws IOException {
        StringBuilder paramBuilder = new StringBuilder();
        boolean first = false;
        Iterator iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry entry;
            String key = (String) (entry = (Entry) iterator.next()).getKey();
            String val = entry.getValue() == null ? "" : ((String) entry.getValue()).toString();
            // first is false only for the first entry, so no "&" is written before it.
            if (first != false) {
                paramBuilder.append('&');
            } else {
                first = true;
            }

            paramBuilder.append(URLEncoder.encode(key, "UTF-8"));
            paramBuilder.append('=');
            paramBuilder.append(URLEncoder.encode(val, "UTF-8"));
        }

        String paramStr = paramBuilder.toString();
        if (paramStr != null) {
            url = url + "&" + paramStr;
        }

        RequestExecutor client = createClient();
        Map headers = defaultHeaders();
        KeyValueRequest request = new KeyValueRequest(url);
        request.setHeaders(headers);
        // The file is sent under the parameter name "file".
        request.addParam("file", new File(filename));
        Response response = client.execute(request);
        return HttpBodies.readBody(response);
    }

    public static String post(String url, Map params) throws IOException {
        MapRequest request = new MapRequest(url);
        Map headers = defaultHeaders();
        request.setHeaders(headers);
        request.setParams(params);
        RequestExecutor client = createClient();
        Response response = client.execute(request);
        return HttpBodies.readBody(response);
    }

    /**
     * Builds a fresh map on each call, so callers may change it. User-Agent is set to an empty
     * string.
     */
    private static Map defaultHeaders() {
        Map headers = new HashMap();
        headers.put("Accept", "text/xml,text/javascript,text/html");
        headers.put("User-Agent", "");
        return headers;
    }
}
