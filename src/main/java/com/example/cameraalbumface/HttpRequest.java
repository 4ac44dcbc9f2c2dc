/*
 * Builds a signed form body for the make-up API and posts it through HttpUtil.send. Builder keeps
 * fields in a TreeMap, so the body lists them sorted by name. build then adds app_id, a time stamp
 * in seconds and a random hex nonce before signing.
 */
package com.example.cameraalbumface;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * A signed form request to the make-up API: build() adds app_id, time_stamp, nonce_str and the
 * sign, the upper-case MD5 of every field in name order followed by the app key.
 */
class HttpRequest {

    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_KEY = "YOUR_APP_KEY";

    private final String body;

    private HttpRequest(String body) {
        this.body = body;
    }

    String post(String url) throws IOException {
        return HttpUtil.send(url, body);
    }

    static class Builder {

        /**
         * Kept sorted by name, and adding a name twice keeps the last value.
         */
        private final Map<String, String> fields = new TreeMap<>();

        Builder add(String name, String value) {
            fields.put(name, value);
            return this;
        }

        HttpRequest build() throws IOException {
            add("app_id", APP_ID);
            add("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
            add("nonce_str", Long.toHexString(new Random().nextLong()));
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
            }
            // The body already ends in '&', so the signed text is, e.g., "a=1&b=2&app_key=KEY"
            // with the values URL-encoded. The sign is appended after signing and is not part of
            // its own input.
            return new HttpRequest(body + "sign=" + sign(body + "app_key=" + APP_KEY));
        }

        private static String sign(String text) throws IOException {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                    // For a byte, %02X prints two upper-case digits, with negative bytes shown as
                    // 80–FF, so the sign has 32 characters.
                    hex.append(String.format("%02X", b));
                }
                return hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                // Wrapping it means build and post report only one checked exception type.
                throw new IOException(e);
            }
        }
    }
}
