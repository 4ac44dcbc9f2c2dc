/*
 * Stand-in for the cloud SDK's AVUser. Sign-in is a plain stand-in: the first login of a name
 * creates that user, a later one must give the same password, and the user logged in is current.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AVUser extends AVObject {

    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static AVUser currentUser;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    public String getUsername() {
        return getString("username");
    }

    public static void logInInBackground(final String username, final String password, final LogInCallback<AVUser> callback) {
        later(new Runnable() {
            @Override
            public void run() {
                try {
                    AVUser user = new AVUser();
                    // A name not yet known is signed up here, while the SDK's login fails for an
                    // unknown user.
                    if (!PASSWORDS.containsKey(username)) {
                        user.put("username", username);
                        user.save();
                        PASSWORDS.put(username, password);
                    } else if (PASSWORDS.get(username).equals(password)) {
                        for (Map.Entry<String, Map<String, Object>> row : table("_User").entrySet()) {
                            if (username.equals(row.getValue().get("username"))) {
                                user.objectId = row.getKey();
                                user.fill(row.getValue(), new HashSet<String>());
                            }
                        }
                    } else {
                        throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
                    }
                    currentUser = user;
                    callback.done(user, null);
                } catch (AVException e) {
                    callback.done(null, e);
                }
            }
        });
    }
}
