/*
 * Exercises PushManager's registration, tags and message receivers, its local notifications,
 * PushService's timed notifications and the Meizu receiver's token hand-off. Results that are not
 * callback answers are kept as a JSON string in PushManager.s_customJson, which kept() parses
 * after idle(); notifications() lists what the shadowed NotificationManager holds. The tests fix
 * the JSON texts, the error codes for missing keys and unbound accounts, and that the same service
 * key replaces or cancels its timer.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.seltedor.xddz.Glzp;
import com.seltedor.xddz.GlzpTest;
import com.seltedor.xddz.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.imsdk.TIMManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends GlzpTest {
    private JSONObject kept() throws Exception {
        idle();
        return new JSONObject(PushManager.s_customJson);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) glzp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registrationNeedsAccessIdAndKeyAndKeepsTheToken() throws Exception {
        PushManager.registerPush(3);
        // Without an access id and key, registration fails with 10004 and releases the callback at
        // once.
        assertEquals(Arrays.asList("call 3 {\"result\": false, \"errCode\": 10004, \"msg\": \"access id or access key not set\"}", "release 3"), lua());
        PushManager.setAccessId("2100001");
        PushManager.setAccessKey("AKEY");
        PushManager.registerPush("player1", 4);
        String token = PushManager.getToken();
        // Entry 2 follows call 3 and release 3; a success carries the token and flag 0.
        assertEquals("call 4 {\"result\": true, \"token\":\"" + token + "\", \"flag\":0}", lua().get(2));
        JSONObject result = kept();
        assertEquals("onRegisterResult", result.getString("receiverType"));
        assertEquals(token, result.getString("token"));
        assertEquals("player1", result.getString("account"));
        // The kept accessId is a number, read back as 2100001 from the string given to
        // setAccessId.
        assertEquals(2100001, result.getLong("accessId"));
        // Registering again without a callback keeps the same token and switches the kept account.
        PushManager.registerPush();
        PushManager.registerPush("player2");
        assertEquals(token, kept().getString("token"));
        assertEquals("player2", kept().getString("account"));

        PushManager.delAccount("player2", 5);
        // Removing the same account twice fails the second time with 10005, account not bound.
        PushManager.delAccount("player2", 6);
        assertEquals(Arrays.asList("call 5 {\"result\": true, \"token\":\"" + token + "\", \"flag\":0}", "release 5",
                "call 6 {\"result\": false, \"errCode\": 10005, \"msg\": \"account not bound: player2\"}", "release 6"), lua().subList(4, 8));
        PushManager.unregisterPush();
        idle();
        assertEquals("{ \"receiverType\": \"onUnregisterResult\", \"errorCode\": 0 }", PushManager.s_customJson);
        // Unregistering clears the token and keeps an onUnregisterResult record with error code 0.
        assertNull(PushManager.getToken());
    }

    @Test
    public void tagsAndMessagesAreKeptForLua() throws Exception {
        PushManager.setTag("vip");
        idle();
        assertEquals("{ \"receiverType\": \"onSetTagResult\", \"errorCode\": 0, \"tagName\": \"vip\" }", PushManager.s_customJson);
        PushManager.deleteTag("vip");
        assertEquals("onDeleteTagResult", kept().getString("receiverType"));
        glzp.sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).setPackage(glzp.getPackageName())
                .putExtra("kind", XGPushBaseReceiver.KIND_TEXT).putExtra("title", "T").putExtra("content", "C").putExtra("customContent", "{\"room\":1}"));
        // A text message keeps content, custom content and title, with the custom content as an
        // escaped string.
        assertEquals("{\"receiverType\":\"onTextMessage\",\"content\":\"C\",\"customContent\":\"{\\\"room\\\":1}\",\"title\":\"T\"}", kept().toString());
        // false reads the kept record and leaves it in place, while TRUE reads it and clears it,
        // so callback 9 gets an empty payload; entries 0, 2 and 4 are the three calls.
        PushManager.getCustomJson("false", 7);
        PushManager.getCustomJson("TRUE", 8);
        PushManager.getCustomJson("false", 9);
        List<String> calls = lua();
        assertEquals(calls.get(0).substring(7), calls.get(2).substring(7));
        assertEquals("call 9 ", calls.get(4));
        // The notification-shown and clicked broadcasts are recorded too; the clicked one keeps
        // the activity name under onNotifactionClickedResult.
        glzp.sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).putExtra("kind", XGPushBaseReceiver.KIND_SHOWED).putExtra("msgId", 12L).putExtra("notificationId", 4));
        assertEquals(4, kept().getInt("notificationId"));
        glzp.sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).putExtra("kind", XGPushBaseReceiver.KIND_CLICKED).putExtra("activity", "Glzp").putExtra("actionType", 2L));
        assertEquals("onNotifactionClickedResult", kept().getString("receiverType"));
        assertEquals("Glzp", kept().getString("activityName"));
    }

    @Test
    public void localNotificationIsPostedAtItsTime() throws Exception {
        PushManager.enableDebug(true);
        // enableDebug is stored as debug in the XGPushConfig preferences.
        assertTrue(glzp.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE).getBoolean("debug", false));
        // With no date or time, the notification is posted right away.
        PushManager.addLocalNotification("{\"title\":\"Daily\",\"content\":\"Come back\"}");
        idle();
        assertEquals(1, notifications().size());
        assertEquals("Daily", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.HOUR_OF_DAY, 2);
        // A date, hour and minute two hours ahead schedule the second notification, which appears
        // only once the main looper's clock passes that time.
        PushManager.addLocalNotification("{\"title\":\"Later\",\"date\":\"" + new java.text.SimpleDateFormat("yyyyMMdd").format(later.getTime())
                + "\",\"hour\":\"" + later.get(java.util.Calendar.HOUR_OF_DAY) + "\",\"min\":\"" + later.get(java.util.Calendar.MINUTE) + "\"}");
        idle();
        assertEquals(1, notifications().size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertEquals(2, notifications().size());
    }

    @Test
    public void pushServicePostsTimedNotificationsUntilCleaned() throws Exception {
        // Adding only starts the service with an intent; the built service's timer posts the
        // notifications, and the test waits until at least two arrive.
        PushService.addNotificationWithPeriod(0, 20, "tick", "Title", "Text", "energy");
        Intent started = shadowOf(glzp.getApplication()).getNextStartedService();
        PushService service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
        await(() -> notifications().size() >= 2);
        Notification first = notifications().get(0);
        assertEquals("Title", first.extras.getString(Notification.EXTRA_TITLE));
        // The notifications use the app icon and open the Glzp activity.
        assertEquals(R.drawable.icon, first.getSmallIcon().getResId());
        assertEquals(Glzp.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same key again replaces its timer; a service made anew still cancels it by that key.
        service.onStartCommand(started, 0, 2);
        service.onDestroy();
        service = Robolectric.buildService(PushService.class).create().get();
        // Cleaning is also started through the service, so it takes effect only once this new
        // instance runs the next started intent.
        PushService.cleanNotificationWithKey("energy");
        service.onStartCommand(shadowOf(glzp.getApplication()).getNextStartedService(), 0, 3);
        Thread.sleep(50);
        // A tick can land between the clean's cancelAll and the timer's cancel; a live timer would tick again below.
        ((NotificationManager) glzp.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PushService.addNotification(0, "tick", "Once", "Text", "");
        // A one-off notification posts exactly once; the sleep gives any stray second post time to
        // appear.
        service.onStartCommand(shadowOf(glzp.getApplication()).getNextStartedService(), 0, 4);
        await(() -> notifications().size() == 1);
        Thread.sleep(100);
        assertEquals(Arrays.asList("Once"), Arrays.asList(notifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(1, notifications().size());
        // cleanAllNotification, delivered the same way, removes every posted notification.
        PushService.cleanAllNotification();
        service.onStartCommand(shadowOf(glzp.getApplication()).getNextStartedService(), 0, 5);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void meizuRegistrationHandsThePushIdToTheMessagingClient() {
        glzp.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).putExtra("method", "register_status").putExtra("pushId", "MZ-1"));
        idle();
        // A register_status message's pushId becomes the messaging client's offline push token.
        assertEquals("MZ-1", TIMManager.getInstance().getOfflinePushToken());
    }
}
