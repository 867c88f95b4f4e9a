/*
 * Only the registration-status callback acts in this push receiver. It keeps the reported push id
 * in a static field and passes it to TIMManager as the offline push token. All other callbacks,
 * including onRegister, ignore their input. registerToTIM can be called again to resend the stored
 * token; if no status has arrived yet, it passes null.
 */
package com.seltedor.xddz;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.tencent.imsdk.TIMManager;

/**
 * 魅族推送
 *
 */
public class MZPushMessageReceiver extends MzPushMessageReceiver {
	
    /**
     * The pushid given here is not stored; the token comes only from onRegisterStatus.
     */
    @Override
    public void onRegister(Context context, String pushid) {
    }

    /**
     * 检查通知栏和透传消息开关状态回调
     *
     * @param context
     * @param pushSwitchStatus 通知栏和透传消息开关状态
     *
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    	
    }

    /**
     * 查询注册状态回调
     *
     * @param context
     * @param registerStatus 注册状态
     *
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    	// 查询注册状态回调
        String str = "pushId: " + registerStatus.getPushId()
                + "|Expiretime: " + registerStatus.getExpireTime()
                + "|str: " + registerStatus.toString();
        Log.i("MzPushMessageReceiver", str);
        // Each status callback replaces any earlier token, so the most recent id is the one sent.
        s_token = registerStatus.getPushId();
        registerToTIM();
    }

    public static void registerToTIM()
    {
        // Reads the shared static field, so it sends whatever the latest status callback stored,
        // or null if none has run.
        TIMManager.getInstance().setOfflinePushToken(s_token);
    }

    /**
     * 查询分区状态回调
     *
     * @param context
     * @param subTagsStatus 回调状态
     *
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    	// 查询分区状态回调
    }

    /**
     * 查询别名状态回调
     *
     * @param context
     * @param subAliasStatus 回调状态
     *
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    	// 查询别名状态回调
    }

    /**
     * 反注册回调
     *
     * @param context
     * @param b 回调状态
     *
     */
    @Override
    public void onUnRegister(Context context, boolean b) {
    	// 反注册回调
    }

    @Override
    public void onMessage(Context context, String s) {
        // 接收服务器推送的透传消息
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        // 反注册状态回调
    }

    /**
     * Static, so every receiver instance and the static registerToTIM see the same value; it stays
     * null until the first registration status arrives.
     */
    private static String s_token = null;
}
