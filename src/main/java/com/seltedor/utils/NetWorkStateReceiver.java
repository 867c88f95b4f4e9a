/*
 * Listens for Wi-Fi on/off, Wi-Fi connection and general connectivity broadcasts, and reports each
 * change to one Lua callback as a JSON string with "name" and "action" keys. register stores the
 * activity and registers a single shared receiver instance for all three actions; unregister
 * removes it and clears the activity. addCallback and delCallback manage the Lua function handle
 * in s_funcId, releasing the old handle before it is replaced or dropped. getState can be polled
 * at any time and reads Wi-Fi and mobile status through the activity stored by register.
 */
package com.seltedor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 监听网络状态
 * 
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	/**
	 * One receiver object is reused across register calls, so unregister can hand that same object
	 * back to the activity.
	 */
	private static NetWorkStateReceiver s_instance = null;
	/**
	 * Lua function handle that every broadcast is sent to; -1 means none, and only values above 0
	 * are released.
	 */
	private static int s_funcId = -1;
	/**
	 * Set by register and cleared by unregister; getState reports all-false while it is null.
	 */
	private static Activity s_activity = null;
	private static String TAG = "NetWork";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "==>> 网络状态发生变化 <<==");
		
		if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
			Log.i(TAG, "==>> Action = WIFI_STATE_CHANGED");

            // A missing extra reads as 0, which matches neither case below, so only the general
            // message is sent. States other than disabled or enabled get only that first message
            // too.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

            Log.i(TAG, "wifiState = " + wifiState);
            
            // This first message goes out for every Wi-Fi state and carries the raw number; the
            // switch then adds a second, named message for the two settled states.
            ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_CHANGED_ACTION\", \"wifiState\":"+wifiState+", \"action\":\"WIFI_STATE_CHANGED\"}");
            
            switch(wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                    {
                    	ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_DISABLED\", \"action\":\"WIFI_STATE_CHANGED\"}");
                    	break;
                    }
                    case WifiManager.WIFI_STATE_ENABLED:
                    {
                    	ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_ENABLED\", \"action\":\"WIFI_STATE_CHANGED\"}");
                        break;
                    }
            }
        }
		
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			//这个监听wifi的连接状态即是否连上了一个有效无线路由
			
			Log.i(TAG, "==>> Action = STATE_CHANGE");
			
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Without the network info extra no callback is made. Any state other than CONNECTED,
			// including CONNECTING, is reported as WIFI_STATE_INVALID.
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				boolean isConnected = state == State.CONNECTED;
				Log.i(TAG, "isConnected = " + isConnected);
				
				if (isConnected) {
					ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_VALID\", \"action\":\"STATE_CHANGE\"}");
				} else {
					ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_INVALID\", \"action\":\"STATE_CHANGE\"}");
				}
			}
		}
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			//这个监听网络连接的设置，包括wifi和移动数据的打开和关闭
			
			Log.i(TAG, "==>> Action = CONNECTIVITY_ACTION");
			
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            NetworkInfo info = manager.getActiveNetworkInfo();
 
             // A null active network and a disconnected one produce the same connected:false
             // message.
             if( info != null ){
                 // A connected network that is neither Wi-Fi nor mobile sends no callback, only
                 // the log lines below.
                 if (info.isConnected()) {

                     // info.getType(): 0=TYPE_MOBILE, 1=TYPE_WIFI
                     if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    	 Log.i(TAG, "当前WiFi连接可用 ");
                    	 ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": true, \"mobile\":false, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}");
                     } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    	 Log.i(TAG, "当前移动网络连接可用 ");
                    	 ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":true, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}");
                     }
                 }
                 else
                 {
                     Log.i(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                     ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}");
                 }
                 // These log lines run only when info is non-null.
                 Log.i(TAG, "info.getTypeName() = " + info.getTypeName());
                 Log.i(TAG, "getSubtypeName() = " + info.getSubtypeName());
                 Log.i(TAG, "getState() = " + info.getState());
                 Log.i(TAG, "getDetailedState() = " + info.getDetailedState().name());
                 Log.i(TAG, "getDetailedState() = " + info.getExtraInfo());
                 Log.i(TAG, "getType() = " + info.getType());
                 
             }else
             {
                 Log.i(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                 ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}");
             }
		}
	}
	
	/**
	 * 取得当前网络状态
	 * @return
	 */
	public static String getState() {
		
		Boolean isWifiConn = false;
		Boolean isMobileConn = false;
		
		// Each flag stays false unless its network info exists and is connected. With no activity
		// the result is {"wifi":false, "mobile":false}; with only Wi-Fi connected it is
		// {"wifi":true, "mobile":false}.
		if (s_activity != null) {
    		ConnectivityManager mConnMgr = (ConnectivityManager)s_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo networkInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
    		if (networkInfo != null) {
    			isWifiConn = networkInfo.isConnected();
    		}
    		
    		networkInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		if (networkInfo != null) {
    			isMobileConn = networkInfo.isConnected();
    		}
    	}
		
		String ret = "{\"wifi\":";
		if (isWifiConn) {
			ret += "true, \"mobile\":";
		} else {
			ret += "false, \"mobile\":";
		}
		
		if (isMobileConn) {
			ret += "true}";
		} else {
			ret += "false}";
		}
		return ret;
	}
	
	/**
	 * 注册广播监听
	 * @param activity
	 */
	public static void register(Activity activity) {
		Log.i(TAG, "注册 NetWorkStateReceiver");
		s_activity = activity;
		if (s_instance == null) {
			s_instance = new NetWorkStateReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION );
		// A second register call registers the same instance with the new activity and replaces
		// s_activity.
		activity.registerReceiver(s_instance, filter);
	}
	
	/**
	 * 注销广播监听
	 * @param activity
	 */
	public static void unregister(Activity activity) {
		Log.i(TAG, "注销 NetWorkStateReceiver");
		// s_funcId is left as it is; the Lua callback is released separately through delCallback.
		activity.unregisterReceiver(s_instance);
		s_activity = null;
	}
	
	/**
	 * 添加回调处理
	 * @param funcId
	 */
	public static void addCallback(int funcId) {
		
		Log.i(TAG, "addCallback => 1, s_funcId = " + s_funcId);
		// Only positive handles count as held, so the earlier one is released before the new id is
		// stored.
		if (s_funcId > 0) {	// 先释放上次注册的
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
			s_funcId = -1;
		}
		s_funcId = funcId;
		Log.i(TAG, "addCallback => 2, s_funcId = " + s_funcId);
	}
	
	/**
	 * 删除回调处理
	 */
	public static void delCallback() { 
		
		Log.i(TAG, "delCallback => 1, s_funcId = " + s_funcId);
		
		if (s_funcId > 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
			s_funcId = -1;
		}
		Log.i(TAG, "delCallback => 2, s_funcId = " + s_funcId);
	}
}
