package com.tencent.av.wrapper;

import android.app.Activity;

/** Stand-in for the voice chat SDK's game wrapper (not served): keeps what it is given. */
public class OpensdkGameWrapper {
    public static boolean libraryLoaded = false;
    public final Activity activity;
    public boolean initialized = false;

    public static void loadSdkLibrary() {
        libraryLoaded = true;
    }

    public OpensdkGameWrapper(Activity activity) {
        this.activity = activity;
    }

    public void initOpensdk() {
        initialized = true;
    }
}
