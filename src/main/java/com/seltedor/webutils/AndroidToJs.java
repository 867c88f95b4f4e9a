/*
 * Passes messages from page JavaScript to Lua: each bridge method hops to the activity's UI thread
 * and calls WebUtils.runLuaFunc with a fixed event name, sending the text either Base64-encoded or
 * unchanged.
 */
package com.seltedor.webutils;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

public class AndroidToJs {
    private Activity m_mainActivity = null;
    public AndroidToJs(Activity activity) {
        m_mainActivity = activity;
    }
    @JavascriptInterface
    public void tellToLua(String msg) {
        // NO_WRAP keeps the encoded text on one line, and getBytes uses the platform default
        // charset.
        final String strBase64 = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebUtils.getInstance().runLuaFunc("JavaScriptMessage", strBase64);
            }
        });
    }

    @JavascriptInterface
    public void tellToLuaRaw(String msg) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebUtils.getInstance().runLuaFunc("JavaScriptMessageRaw", msg);
            }
        });
    }
}
