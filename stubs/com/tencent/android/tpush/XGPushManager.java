/*
 * In this stub every operation runs on the calling thread. The callback is answered before the
 * result broadcast, and that broadcast is limited to the app's own package. Tags and the bound
 * account live in the same preferences as XGPushConfig's settings.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push client (its server is not here). Registration needs an access id and key;
 * it makes the device's token once and keeps it with the account. Each operation changes what is
 * kept, answers its callback and broadcasts its result to the app's XGPushBaseReceiver.
 * Local notifications are posted through NotificationManager at their date/hour/min.
 */
public class XGPushManager {
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2, TYPE_SET_TAG = 3, TYPE_DELETE_TAG = 4;
    public static final int ERROR_NO_ACCESS = 10004, ERROR_NO_ACCOUNT = 10005;
    private static int s_notificationId = 0;

    public static void registerPush(Context context) {
        registerPush(context, null, null);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        long accessId = prefs.getLong("accessId", 0);
        String accessKey = prefs.getString("accessKey", "");
        Intent result = feedback(TYPE_REGISTER, 0);
        if (accessId <= 0 || accessKey.isEmpty()) {
            if (callback != null) {
                callback.onFail(null, ERROR_NO_ACCESS, "access id or access key not set");
            }
            send(context, result.putExtra("errorCode", ERROR_NO_ACCESS));
            return;
        }
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            // The token is a random UUID with its dashes removed, made here the first time and
            // reused after. The real client instead receives its token from the push server,
            // asynchronously.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        SharedPreferences.Editor editor = prefs.edit().putString("token", token);
        if (account != null) {
            editor.putString("account", account);
        }
        editor.commit();
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        send(context, result.putExtra("token", token).putExtra("accessId", accessId)
                .putExtra("account", prefs.getString("account", null)));
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove("token").remove("account").commit();
        send(context, feedback(TYPE_UNREGISTER, 0));
    }

    public static void setTag(Context context, String tagName) {
        changeTag(context, tagName, TYPE_SET_TAG);
    }

    public static void deleteTag(Context context, String tagName) {
        changeTag(context, tagName, TYPE_DELETE_TAG);
    }

    private static void changeTag(Context context, String tagName, int type) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        Set<String> tags = new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
        if (type == TYPE_SET_TAG) {
            tags.add(tagName);
        } else {
            tags.remove(tagName);
        }
        prefs.edit().putStringSet("tags", tags).commit();
        send(context, feedback(type, 0).putExtra("tagName", tagName));
    }

    public static void delAccount(Context context, String account) {
        delAccount(context, account, null);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        // The account is removed only when it equals the one stored at registration. Otherwise
        // nothing changes and the callback gets ERROR_NO_ACCOUNT.
        boolean kept = account != null && account.equals(prefs.getString("account", null));
        if (kept) {
            prefs.edit().remove("account").commit();
        }
        if (callback == null) {
            return;
        }
        if (kept) {
            callback.onSuccess(XGPushConfig.getToken(context), 0);
        } else {
            callback.onFail(null, ERROR_NO_ACCOUNT, "account not bound: " + account);
        }
    }

    public static void addLocalNotification(final Context context, final XGLocalMessage message) {
        Runnable post = new Runnable() {
            @Override
            public void run() {
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(message.title)
                        .setContentText(message.content)
                        .setAutoCancel(true)
                        .getNotification();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(++s_notificationId, notification);
            }
        };
        long delay = Math.max(0, triggerTime(message) - System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).postDelayed(post, delay);
    }

    /** The message's date (yyyyMMdd, default today), hour and minute; now when none is given. */
    private static long triggerTime(XGLocalMessage message) {
        if (message.date == null && message.hour == null && message.min == null) {
            return 0;
        }
        Calendar when = Calendar.getInstance();
        try {
            if (message.date != null) {
                Calendar day = Calendar.getInstance();
                day.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(message.date));
                when.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            }
            when.set(Calendar.HOUR_OF_DAY, message.hour == null ? 0 : Integer.parseInt(message.hour));
            when.set(Calendar.MINUTE, message.min == null ? 0 : Integer.parseInt(message.min));
        } catch (ParseException | NumberFormatException e) {
            return 0;
        }
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when.getTimeInMillis();
    }

    /**
     * Empty in this stub: starting and stopping activities records nothing.
     */
    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }

    private static Intent feedback(int type, int errorCode) {
        return new Intent(ACTION_FEEDBACK).putExtra("type", type).putExtra("errorCode", errorCode);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
