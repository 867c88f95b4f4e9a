/*
 * In this stub, broadcasts are dispatched by their string extra "method". A missing method becomes
 * the text "null" and, like any unknown method, calls no callback.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for the Meizu push receiver (the push service is not here): dispatches the service's
 * broadcasts, by their extra "method", to the abstract callbacks.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = String.valueOf(intent.getStringExtra("method"));
        String code = intent.getStringExtra("code");
        String message = intent.getStringExtra("message");
        String pushId = intent.getStringExtra("pushId");
        switch (method) {
            case "register": onRegister(context, pushId); break;
            case "register_status":
                onRegisterStatus(context, new RegisterStatus(code, message, pushId, intent.getIntExtra("expireTime", 0)));
                break;
            case "unregister": onUnRegister(context, intent.getBooleanExtra("success", false)); break;
            case "unregister_status": onUnRegisterStatus(context, BasicPushStatus.fill(new UnRegisterStatus(), code, message)); break;
            case "push_status": onPushStatus(context, BasicPushStatus.fill(new PushSwitchStatus(), code, message)); break;
            case "sub_tags": onSubTagsStatus(context, BasicPushStatus.fill(new SubTagsStatus(), code, message)); break;
            case "sub_alias": onSubAliasStatus(context, BasicPushStatus.fill(new SubAliasStatus(), code, message)); break;
            case "message": onMessage(context, message); break;
        }
    }

    public abstract void onRegister(Context context, String pushid);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onMessage(Context context, String message);
}
