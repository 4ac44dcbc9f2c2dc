package com.example.cameraalbumface;

import android.util.Base64;

/**
 * Base64 text of image bytes, as the face and make-up APIs take them.
 */
class Base64Util {

    static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
