/*
 * Reports phone call activity to a Lua function as JSON of the form {"call": label, "state":
 * number}. addCallback registers the single receiver for phone-state and outgoing-call broadcasts
 * and stores the Lua id. An outgoing call is reported at once as DIALING (1), while a phone-state
 * broadcast attaches a call-state listener that reports INCOMING (2), CONNECTED (3) or
 * DISCONNECTED (4). phoneCallState answers a one-off query to a separate Lua id, using NULL (0)
 * for idle; callPhone places a call, and it and delCallback reuse the activity saved by register.
 */
package com.seltedor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.seltedor.xddz.App;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听来电去电
 */
public class CallPhoneUtils extends BroadcastReceiver {
    private static String          TAG    = "CallPhoneUtils";
    /**
     * Saved by register; callPhone and delCallback both use it, so both need register to have run.
     */
    private static Activity        s_activity;
    /**
     * The one receiver registered with the activity; created on the first register.
     */
    private static CallPhoneUtils  s_instance = null;
    
    /**
     * -1 when no Lua function is held.
     */
    private static int s_funcId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialed number is only printed; Lua receives just the label and state 1.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            System.out.println(TAG + "call OUT:" + phoneNumber);
            JSONObject jsonData = new JSONObject();
            try {
				jsonData.put("call", "DIALING");
				jsonData.put("state", 1);
				ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, jsonData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
            // 来电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Every other action the filter admits, the phone-state change, attaches
            // stateListener, which then reports through onCallStateChanged.
            tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    // 来电 去电 监听
    PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            JSONObject jsonData = new JSONObject();
            // A state not matched below leaves jsonData empty, so Lua then receives "{}".
            switch (state) {
                // Idle is reported here as DISCONNECTED with 4, unlike phoneCallState, which
                // reports idle as NULL with 0.
                case TelephonyManager.CALL_STATE_IDLE: // 空闲
                    System.out.println(TAG + "DISCONNECTED :" + incomingNumber);
                    try {
						jsonData.put("call", "DISCONNECTED");
						jsonData.put("state", 4);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                	System.out.println(TAG + "INCOMING :" + incomingNumber);
                	try {
						jsonData.put("call", "INCOMING");
						jsonData.put("state", 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话
                	System.out.println(TAG + "CONNECTED :" + incomingNumber);
                	try {
						jsonData.put("call", "CONNECTED");
						jsonData.put("state", 3);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
            }
            // Uses whatever s_funcId holds at this moment, through runLuaFuncNoRemove as the
            // outgoing-call report does.
            ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, jsonData.toString());
        }
    };

    public static void addCallback(int nId) {
        Log.i("callPhone", "==>> change CallPhoneUtils.register");
        // Registers before swapping ids; a previously held positive id is released, so only the
        // newest Lua function gets events.
        CallPhoneUtils.register(App.getInstance().getContext());
        if (s_funcId > 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
			s_funcId = -1;
		}
        s_funcId = nId;
    }

    public static void delCallback() {
        // Releases the id first, then unregisters the receiver from the activity saved by
        // register.
        if (s_funcId > 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
			s_funcId = -1;
		}
        CallPhoneUtils.unregister(s_activity);
    }
    
    
	/************************************************************/
	/* 不要使用此函数处理其他动作
	 * 此函数也不处理筛选逻辑、数据转换、数据清理
	 * 只处理传入此函数的参数，其他一切必要工作由调用方自己准备好
	 */
	public static void callPhone(String phoneNum) {
		// Intent.ACTION_CALL dials directly, without the dialer's confirmation, and needs the
		// CALL_PHONE permission; for example, "123" becomes the URI tel:123.
		Intent iPhone = new Intent(Intent.ACTION_CALL);
		Uri dataPhone = Uri.parse("tel:" + phoneNum);
		iPhone.setData(dataPhone);
		s_activity.startActivity(iPhone);
	}
	
	/* 查询当前通话状态并回调 lua 函数 */
	public static void phoneCallState(int func_id) {
        TelephonyManager tm = (TelephonyManager) App.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the current state once; the result goes to func_id through runLuaFunc, not to
        // s_funcId.
        int callState = tm.getCallState();
        JSONObject jsonData = new JSONObject();
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE: // 0
                System.out.println(TAG + "查询电话状： CALL_STATE_IDLE（无状态） :");
                try {
					jsonData.put("call", "NULL");
					jsonData.put("state", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
            case TelephonyManager.CALL_STATE_RINGING: // 1 响铃
            	System.out.println(TAG + "查询电话状： CALL_STATE_RINGING（来电） :");
            	try {
					jsonData.put("call", "INCOMING");
					jsonData.put("state", 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 2
            	System.out.println(TAG + "查询电话状： CALL_STATE_OFFHOOK（接通） :");
            	try {
					jsonData.put("call", "CONNECTED");
					jsonData.put("state", 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
        }
        
        // 进行回调lua函数
        ToolUtils.getInstance().runLuaFunc(func_id, jsonData.toString());
    }

    public static void register(Activity activity) {
    	Log.i(TAG, "注册 CallPhoneUtils");
    	
        // On the first registration the passed activity is replaced by the App's context; later
        // calls keep the caller's activity.
        if (null == s_instance) {
        	s_instance = new CallPhoneUtils();
        	activity = App.getInstance().getContext();
		}
        // Saved for unregister and callPhone.
        s_activity = activity;

		IntentFilter intentFilter = new IntentFilter();
		// Both actions reach onReceive, which treats anything other than an outgoing call as a
		// phone-state change.
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		activity.registerReceiver(s_instance, intentFilter);
    }

    public static void unregister(Activity activity) {
		// Needs the activity the receiver was registered with; delCallback passes s_activity for
		// that reason.
		activity.unregisterReceiver(s_instance);
    }
}
