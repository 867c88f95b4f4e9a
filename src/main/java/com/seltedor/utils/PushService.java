/*
 * Schedules and clears local notifications from inside an Android Service, with one
 * java.util.Timer per notification. The public static methods build Intents and deliver them
 * through startService, and onStartCommand reads their extras to cancel every timer, cancel one by
 * tag, or start a new one. Timers live in a static map keyed by tag, or by a generated key when no
 * tag is given, so they outlast any single service instance. Each firing posts a notification that
 * opens Glzp.
 */
package com.seltedor.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.seltedor.xddz.Glzp;
import com.seltedor.xddz.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PushService extends Service {

	// 自动增加key
	static long autoKey = 0;
	
	// 管理所有定时器的容器
	static HashMap<String, Timer> timers = null;

	/**
	 * 清除所有local_notification
	 */
	public static void cleanAllNotification() {

		Log.i("PushService", "==========>>>>>>>> cleanAllNotification");

		NotificationManager mn = (NotificationManager) Glzp.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mn.cancelAll(); // 清除所有已经发出的通告

		Intent intent = new Intent(Glzp.getContext(), PushService.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 告诉PushService取消所有计时器
		intent.putExtra("clean", true);
		// Cancelling goes through the service, so the timer map is changed only in onCreate and
		// onStartCommand, both on the main thread.
		Glzp.getContext().startService(intent);
	}

	/**
	 * 清除指定key的local_notification
	 * 
	 * @param tag
	 *            :指定的key
	 */
	public static void cleanNotificationWithKey(String tag) {
		Log.i("PushService", "==========>>>>>>>> cleanNotificationWithKey: key = " + tag);

		NotificationManager mn = (NotificationManager) Glzp.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mn.cancelAll(); // 清除所有的通告

		Intent intent = new Intent(Glzp.getContext(), PushService.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 告诉PushService取消指定tag的计时器
		intent.putExtra("cleanWithKey", true);
		intent.putExtra("tag", tag);
		Glzp.getContext().startService(intent);
	}

	/**
	 * 添加一个定时local_notification
	 * 
	 * @param delayTime
	 *            :延迟通知的时间
	 * @param period
	 *            :通知的间隔
	 * @param tickerText
	 *            :要通知的tickerText(可以为null)
	 * @param contentTitle
	 *            :要通知的contentTitle
	 * @param contentText
	 *            :要通知的contentText
	 * @param tag
	 *            :local_notification的唯一标识(可以为null)
	 */
	public static void addNotificationWithPeriod(float delayTime, float period,
			String tickerText, String contentTitle, String contentText,
			String tag) {
		Log.i("PushService", "==========>>>>>>>> addNotificationWithPeriod");
		// Casts truncate: delayTime 1500.9 becomes 1500 and period 60000.5 becomes 60000, both in
		// milliseconds as Timer expects.
		Intent intent = createIntent((int) delayTime, (long) period, tickerText,
				contentTitle, contentText, tag);
		Glzp.getContext().startService(intent);
	}

	/**
	 * 添加一个定时local_notification
	 * 
	 * @param delayTime
	 *            :延迟通知的时间
	 * @param tickerText
	 *            :要通知的tickerText(可以为null)
	 * @param contentTitle
	 *            :要通知的contentTitle
	 * @param contentText
	 *            :要通知的contentText
	 * @param tag
	 *            :local_notification的唯一标识(可以为null)
	 */
	public static void addNotification(float delayTime, String tickerText,
			String contentTitle, String contentText, String tag) {
		Log.i("PushService", "==========>>>>>>>> addNotification");
		// A period of -1 marks a one-shot notification in onStartCommand.
		Intent intent = createIntent((int) delayTime, -1, tickerText,
				contentTitle, contentText, tag);
		Glzp.getContext().startService(intent);
	}

	@Override
	public void onCreate() {
		Log.i("addNotification", "=========== create ===========");
		// Timers outlive a service that is made anew in the same process: they stay cancellable.
		if (timers == null) {
			timers = new HashMap<String, Timer>();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// A null intent carries no command, so nothing is scheduled or cancelled.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		boolean clean = intent.getBooleanExtra("clean", false);
		boolean cleanWithKey = intent.getBooleanExtra("cleanWithKey", false);

		if (timers == null) {
			timers = new HashMap<String, Timer>();
		}

		// 去掉所有计时器
		if (clean) {
			Log.i("PushService", "cancel all timers, current size = " + timers.size());
			// Cancelling a one-shot timer that has already fired has no effect, so every stored
			// timer can be cancelled alike.
			for (Timer t : timers.values()) {
				t.cancel();
			}
			timers.clear();
			return super.onStartCommand(intent, flags, startId);
		}

		// 去掉指定key的计时器
		if (cleanWithKey) {
			// A null or unknown tag finds nothing, since untagged timers are stored under
			// generated keys.
			Timer timer = timers.remove(intent.getStringExtra("tag"));
			if (timer != null) {
				timer.cancel();
			}
			Log.i("PushService", "cleanWithKey cancel timer, current size = " + timers.size());
			return super.onStartCommand(intent, flags, startId);
		}

		// -1 is also the fallback when the extra is absent; any other period of zero or below, or
		// a negative delay, makes Timer.schedule throw IllegalArgumentException.
		final long period = intent.getLongExtra("period", -1);
		int delay = intent.getIntExtra("delayTime", 0);
		String tag = intent.getStringExtra("tag");

		// Each request gets its own Timer and background thread, so cancelling it stops only this
		// notification.
		final Timer timer = new Timer();
		// 处理本地推送
		if (period != -1) {
			// 延迟delay, 每间隔period时间发送一次
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The captured intent is reused on every firing, so a repeating notification
					// always shows the same ticker, title and text.
					sendNotification(intent);
				}
			}, delay, period);
		} else {
			// 一次性任务
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					sendNotification(intent);
					// Cancelling from inside the task ends the timer's thread after the single
					// send; its map entry stays until a clean request removes it.
					timer.cancel();
				}
			}, delay);
		}

		// An empty tag is treated like a missing one, so such a timer can only be stopped by a
		// clean-all request.
		if (tag != null && !tag.equals("")) {
			// A timer already kept under this tag is cancelled: the new one takes its place.
			Timer old = timers.put(tag, timer);
			if (old != null) {
				old.cancel();
			}
		} else {
			// Untagged timers get keys such as "______0______" and then "______1______" from the
			// counter.
			timers.put("______"+autoKey+"______", timer);
			autoKey++;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e("addNotification", "=========== destroy ===========");
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void sendNotification(Intent intent) {
		NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// builder
		Notification.Builder builder = new Notification.Builder(this);

		Intent notificationIntent = new Intent(this, Glzp.class);
		// Request code 0 and flags 0 are used for every notification, so all of them open Glzp
		// through an equivalent PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		builder.setContentIntent(contentIntent);

		builder.setSmallIcon(R.drawable.icon);
		builder.setTicker(intent.getStringExtra("tickerText"));
		builder.setContentText(intent.getStringExtra("contentText"));
		builder.setContentTitle(intent.getStringExtra("contentTitle"));
		builder.setAutoCancel(true);

		builder.setDefaults(Notification.DEFAULT_ALL);

		Notification notification = builder.getNotification();
		// The id comes from the current time cast to int, so repeated firings normally post
		// separate notifications instead of replacing one another.
		mn.notify((int) (System.currentTimeMillis()), notification);
	}

	private static Intent createIntent(int delayTime, long period,
			String tickerText, String contentTitle, String contentText,
			String tag) {
		// Sets every extra that onStartCommand and sendNotification read; the tag may be null, in
		// which case the timer goes under a generated key.
		final Intent intent = new Intent(Glzp.getContext(), PushService.class);
		intent.putExtra("delayTime", delayTime);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("contentText", contentText);
		intent.putExtra("period", period);
		intent.putExtra("tag", tag);
		intent.setAction("android.intent.action.MAIN");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
