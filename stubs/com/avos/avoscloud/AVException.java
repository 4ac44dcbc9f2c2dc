/* Stand-in for the cloud SDK's AVException: an error with the SDK's code and message. */
package com.avos.avoscloud;

public class AVException extends Exception {

    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
