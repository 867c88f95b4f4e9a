package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the push client's shown-notification result, read from the broadcast's extras. */
public class XGPushShowedResult extends XGPushTextMessage {
    XGPushShowedResult(Intent intent) {
        super(intent);
    }

    public long getMsgId() { return extras.getLongExtra("msgId", 0); }
    public String getActivity() { return extras.getStringExtra("activity"); }
    public int getNotifactionId() { return extras.getIntExtra("notificationId", 0); }
    public int getNotificationActionType() { return extras.getIntExtra("notificationActionType", 0); }
}
