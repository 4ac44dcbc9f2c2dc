package com.example.cameraalbumface;

import org.json.JSONObject;

/**
 * Fetches the face API's OAuth access token off the main thread and keeps it for the API calls.
 */
class AuthService {

    static final String API_KEY = "YOUR_API_KEY";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    static volatile String accessToken;

    static void getAuth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String answer = HttpUtil.send("https://aip.baidubce.com/oauth/2.0/token",
                            "grant_type=client_credentials&client_id=" + API_KEY + "&client_secret=" + SECRET_KEY);
                    accessToken = new JSONObject(answer).getString("access_token");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
