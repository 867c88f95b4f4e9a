package org.cocos2dx.utils;

import android.app.Activity;

/** Stand-in for the engine's native helper: keeps the activity and answers its package name. */
public class PSNative {
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getPackageName() {
        return sActivity.getPackageName();
    }
}
