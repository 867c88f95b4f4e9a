package org.cocos2dx.utils;

import android.app.Activity;

/** Stand-in for the engine's network helper: keeps the activity it is given. */
public class PSNetwork {
    static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
