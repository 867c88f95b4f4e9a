package com.tencent.imsdk;

/**
 * Stand-in for the instant-messaging service's client (not served): keeps the offline push token
 * that the app hands it.
 */
public class TIMManager {
    private static final TIMManager s_instance = new TIMManager();
    private String offlinePushToken = null;

    public static TIMManager getInstance() {
        return s_instance;
    }

    public void setOfflinePushToken(String token) {
        offlinePushToken = token;
    }

    public String getOfflinePushToken() {
        return offlinePushToken;
    }
}
