package com.yunva.im.sdk.lib;

import android.app.Application;

/** Stand-in for the voice IM SDK's start-up call (not served): keeps what it is given. */
public class YvLoginInit {
    public static Application application = null;
    public static String appId = null;

    public static void initApplicationOnCreate(Application app, String id) {
        application = app;
        appId = id;
    }
}
