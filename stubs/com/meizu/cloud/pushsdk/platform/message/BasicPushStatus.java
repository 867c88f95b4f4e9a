package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for the Meizu push service's status: a plain value with its code and message. */
public class BasicPushStatus {
    public String code;
    public String message;

    public static <T extends BasicPushStatus> T fill(T status, String code, String message) {
        status.code = code;
        status.message = message;
        return status;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
