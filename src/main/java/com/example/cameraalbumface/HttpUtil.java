package com.example.cameraalbumface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form bodies to the face and make-up APIs and returns the answer's text.
 */
class HttpUtil {

    /**
     * When this system property is set (for example to http://127.0.0.1:8080), every API call goes
     * to that server instead of the real hosts, keeping the path.
     */
    static final String API_SERVER_PROPERTY = "cameraalbumface.api";

    static String route(String url) {
        String server = System.getProperty(API_SERVER_PROPERTY);
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    static String post(String url, String accessToken, String params) throws IOException {
        return send(url + "?access_token=" + accessToken, params);
    }

    static String send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            answer.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return answer.toString("UTF-8");
    }
}
