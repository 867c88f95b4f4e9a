/*
 * In this stub, settings are only stored in the private "XGPushConfig" preferences, which
 * XGPushManager reads when registering. getToken gives null until registerPush has stored a token.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push client's settings (the push SDK and server are not here): each setting is
 * kept in SharedPreferences, and getToken returns the token that registration made.
 */
public class XGPushConfig {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("accessId", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        put(context, "accessKey", accessKey);
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, "miPushAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, "miPushAppKey", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        put(context, "mzPushAppId", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        put(context, "mzPushAppKey", appKey);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }
}
