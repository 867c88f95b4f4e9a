package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the push client's pass-through message, read from the broadcast's extras. */
public class XGPushTextMessage {
    final Intent extras;

    XGPushTextMessage(Intent intent) {
        extras = intent;
    }

    public String getTitle() { return extras.getStringExtra("title"); }
    public String getContent() { return extras.getStringExtra("content"); }
    public String getCustomContent() { return extras.getStringExtra("customContent"); }
}
