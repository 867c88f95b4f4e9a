/*
 * In this stub, feedback broadcasts are dispatched by their int extra "type" and message
 * broadcasts by their extra "kind". Other types, kinds and actions are ignored, and a missing
 * errorCode reads as 0.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push client's receiver: dispatches the client's result broadcasts and the
 * server's messages (extra "kind": text, showed or clicked) to the abstract callbacks.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String KIND_TEXT = "text", KIND_SHOWED = "showed", KIND_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("errorCode", 0);
            String tagName = intent.getStringExtra("tagName");
            switch (intent.getIntExtra("type", 0)) {
                case XGPushManager.TYPE_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
                    break;
                case XGPushManager.TYPE_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case XGPushManager.TYPE_SET_TAG:
                    onSetTagResult(context, errorCode, tagName);
                    break;
                case XGPushManager.TYPE_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, tagName);
                    break;
            }
        } else if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            String kind = intent.getStringExtra("kind");
            if (KIND_TEXT.equals(kind)) {
                onTextMessage(context, new XGPushTextMessage(intent));
            } else if (KIND_SHOWED.equals(kind)) {
                onNotifactionShowedResult(context, new XGPushShowedResult(intent));
            } else if (KIND_CLICKED.equals(kind)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(intent));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
