/*
 * Wraps the XG push library for the Lua side of a cocos2d-x game: every static call gets a lazily
 * built singleton, takes the application context of its stored activity and forwards to
 * XGPushManager or XGPushConfig. Each registerPush overload first runs initPush, so the extra push
 * channels are configured before registration. Overloads taking a funcId report the outcome
 * asynchronously by formatting a small JSON string and handing it to ToolUtils.runLuaFunc. Local
 * notifications are built from a JSON description, and the string held in s_customJson is passed
 * to Lua on demand and optionally cleared.
 */
package com.seltedor.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.seltedor.xddz.App;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	/**
	 * Created on the first getInstance call; its activity field is filled from App whenever it is
	 * still null at that point.
	 */
	private static PushManager s_instance = null;
	
    public static String s_token = null; // 保存token
    /**
     * Read, and optionally reset, by getCustomJson; Lua receives an empty string while it is null.
     */
    public static String s_customJson = null; // 保存通知传过来的自定义json 
	
	private Cocos2dxActivity m_mainActivity = null;
	
	
	
	/**
	 * 注册推送
	 */
	public static void registerPush() {
		PushManager.initPush();
		
		// 注册接口
		XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext());
	}
	
	/**
	 * 注册推送，结果通过lua回调返回
	 */
	public static void registerPush(final int funcId) {
		// The push library invokes the callback once registration succeeds or fails, so funcId
		// must still be valid on the Lua side at that later time.
		PushManager.initPush();
		
		// 注册接口
		XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext(), new XGIOperateCallback() {

			@Override
			@SuppressLint("DefaultLocale")
			public void onSuccess(Object data, int flag) {
				// Lua receives {"result": true, "token": "...", "flag": N} on success and
				// {"result": false, "errCode": N, "msg": "..."} on failure. The token is inserted
				// as-is; the message is quoted as JSON.
				String resultInfo = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":%d}", (String)data, flag);
				ToolUtils.getInstance().runLuaFunc(funcId, resultInfo); // 执行lua回调
			}

			@Override
			@SuppressLint("DefaultLocale")
			public void onFail(Object data, int errCode, String msg) {
				// JSONObject.quote escapes quotes and backslashes in the message and wraps it in
				// quotes, so the result stays valid JSON.
				String resultInfo = String.format("{\"result\": false, \"errCode\": %d, \"msg\": %s}", errCode, JSONObject.quote(msg));
				ToolUtils.getInstance().runLuaFunc(funcId, resultInfo); // 执行lua回调
			}
		});
	}
	
	/**
	 * 以帐号注册推送
	 */
	public static void registerPush(String account) {
		PushManager.initPush();
		
		// 注册接口
		XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext(), account);
	}
	
	/**
	 * 以帐号注册推送，结果通过lua回调返回
	 */
	public static void registerPush(String account, final int funcId) {
		// Same flow as the funcId overload, but the token is bound to the given account and both
		// outcomes are also logged.
		PushManager.initPush();
		
		// 注册接口
		XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext(), account, new XGIOperateCallback() {

			@Override
			@SuppressLint("DefaultLocale")
			public void onSuccess(Object data, int flag) {
				Log.i("PushManager", "==>> 注册成功");
				String resultInfo = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":%d}", (String)data, flag);
				ToolUtils.getInstance().runLuaFunc(funcId, resultInfo); // 执行lua回调
			}

			@Override
			@SuppressLint("DefaultLocale")
			public void onFail(Object data, int errCode, String msg) {
				Log.i("PushManager", "==>> 注册失败，错误码：" + errCode + ",错误信息：" + msg);
				String resultInfo = String.format("{\"result\": false, \"errCode\": %d, \"msg\": %s}", errCode, JSONObject.quote(msg));
				ToolUtils.getInstance().runLuaFunc(funcId, resultInfo); // 执行lua回调
			}
		});
	}
	

	
	
	/**
	 * 注销推送
	 */
	public static void unregisterPush() {
		XGPushManager.unregisterPush(getInstance().m_mainActivity.getApplicationContext());
	}
	
	/**
	 * 设置标签
	 */
	public static void setTag(String tagName) {
		XGPushManager.setTag(getInstance().m_mainActivity.getApplicationContext(), tagName);
	}
	
	/**
	 * 删除标签
	 */
	public static void deleteTag(String tagName) {
		XGPushManager.deleteTag(getInstance().m_mainActivity.getApplicationContext(), tagName);
	}
	
	/**
	 * 删除帐号
	 */
	public static void delAccount(String account) {
		XGPushManager.delAccount(getInstance().m_mainActivity.getApplicationContext(), account);
	}
	
	/**
	 * 删除帐号
	 */
	public static void delAccount(String account, final int funcId) {
		XGPushManager.delAccount(getInstance().m_mainActivity.getApplicationContext(), account, new XGIOperateCallback() {

			@Override
			@SuppressLint("DefaultLocale")
			public void onSuccess(Object data, int flag) {
				// The delete callback reuses the registration format, so Lua sees the callback
				// data under "token"; success with flag 0 gives {"result": true, "token":"<data>",
				// "flag":0}.
				String resultInfo = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":%d}", (String)data, flag);
				ToolUtils.getInstance().runLuaFunc(funcId, resultInfo); // 执行lua回调
			}

			@Override
			@SuppressLint("DefaultLocale")
			public void onFail(Object data, int errCode, String msg) {
				String resultInfo = String.format("{\"result\": false, \"errCode\": %d, \"msg\": %s}", errCode, JSONObject.quote(msg));
				ToolUtils.getInstance().runLuaFunc(funcId, resultInfo); // 执行lua回调
			}
		});
	}
	
	/**
     * 添加本地推送通知
     * @param jsonstr 通知参数的json字符串
     */
    public static void addLocalNotification(String jsonstr) {
    	
    	XGLocalMessage localMessage = new XGLocalMessage();
        
    	try {
    		// A malformed string throws JSONException here, which is only printed, so no
    		// notification is added.
    		JSONObject json = new JSONObject(jsonstr);
    		// Missing keys fall back to the defaults shown; optString yields an empty string for a
    		// missing title or content.
    		localMessage.setType(json.optInt("type", 1)); // 默认1
    		localMessage.setTitle(json.optString("title"));
    		localMessage.setContent(json.optString("content"));
    		
    		// 设置触发通知的日期
    		if (json.has("date")) {
    			// Date, hour, minute and the other optional fields are set only when their key is
    			// present, leaving the library's own values otherwise.
    			localMessage.setDate(json.optString("date"));
    		}
    		
    		// 设置触发通知的小时时分钟
    		if (json.has("hour")) {
    			localMessage.setHour(json.optString("hour"));
    		}
    		
    		if (json.has("min")) {
    			localMessage.setMin(json.optString("min"));
    		}
    		
    		localMessage.setBuilderId(json.optInt("builderId", 0)); // 默认0
    		 
    		localMessage.setAction_type(json.optInt("actionType", 1)); // 默认1
    		if (json.has("activity")) {
    			localMessage.setActivity(json.optString("activity"));
    		}
    		
    		if (json.has("url")) {
    			localMessage.setUrl(json.optString("url"));
    		}
    		
    		if (json.has("intent")) {
    			localMessage.setIntent(json.optString("intent"));
    		}

    		localMessage.setStyle_id(json.optInt("styleId", 1)); // 默认1
    		
    		if (json.has("ringRaw")) {
    			localMessage.setRing_raw(json.optString("ringRaw"));
    		}
    		
    		if (json.has("customContent")) {
    			HashMap<String, Object> custom = new HashMap<String, Object>(); 
    			JSONObject jo = json.optJSONObject("customContent");
    			Iterator<String> keys = jo.keys();
    			while(keys.hasNext()) {
    				String key = keys.next();
    				// Each custom value is stored in its string form, so numbers and nested
    				// objects arrive as text; {"level":3} is stored as "level" to "3".
    				custom.put(key, jo.optString(key));
    			}
        		localMessage.setCustomContent(custom); // 自定义字段
    		}
    		
    		if (json.has("packageDownloadUrl")) {
    			localMessage.setPackageDownloadUrl(json.optString("packageDownloadUrl"));
    		}
    		
            // Only reached when every step above parsed without a JSONException.
            XGPushManager.addLocalNotification(getInstance().m_mainActivity.getApplicationContext(), localMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
    }
	
	/**
	 * 设置真机调试
	 */
	public static void enableDebug(boolean bEnable) {
		// Unlike the other wrappers this passes the activity itself rather than its application
		// context.
		XGPushConfig.enableDebug(getInstance().m_mainActivity, bEnable);
	}
	
	/**
	 * 设置AccessId
	 */
	public static void setAccessId(String strAccessId) {
		// The id arrives from Lua as text; a non-numeric string makes Long.parseLong throw
		// NumberFormatException to the caller.
		XGPushConfig.setAccessId(getInstance().m_mainActivity.getApplicationContext(), Long.parseLong(strAccessId));
	}
	
	/**
	 * 设置AccessKey
	 */
	public static void setAccessKey(String strAccessKey) {
		XGPushConfig.setAccessKey(getInstance().m_mainActivity.getApplicationContext(), strAccessKey);
	}
	
	/**
	 * 获取Token
	 */
	public static String getToken() {
		return XGPushConfig.getToken(getInstance().m_mainActivity.getApplicationContext());
	}
	
	/**
	 * 获取通知的自定义json
	 */
	public static void getCustomJson(String isClean, int callback) {
		// The value is taken before any clearing so this call still delivers it; only "true" in
		// any letter case clears it, so "TRUE" clears and "yes" keeps it.
		String tempJson = s_customJson;
		
		if (isClean.equalsIgnoreCase("true")) {
			s_customJson = null;
		}
		
		if (tempJson == null) {
			tempJson = "";
		}
		
		ToolUtils.getInstance().runLuaFunc(callback, tempJson);
	}
	
	/**
	 * 初始化推送
	 */
	public static void initPush() {
		// Enables delivery through other push channels, then sets the app id and key for each of
		// them.
		XGPushConfig.enableOtherPush(getInstance().m_mainActivity.getApplicationContext(), true);
		
		// 小米配置
		PushManager.initXiaomi();
		
		// 魅族推送配置
		PushManager.initMeizu();
		
	}
	
	/**
	 * 初始化小米推送
	 */
	public static void initXiaomi() {
		XGPushConfig.setMiPushAppId(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MIPUSH_APP_ID");      
		XGPushConfig.setMiPushAppKey(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MIPUSH_APP_KEY"); 
	}
	
	/**
	 * 初始化魅族推送
	 */
	public static void initMeizu() {
		XGPushConfig.setMzPushAppId(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MZPUSH_APP_ID");      
		XGPushConfig.setMzPushAppKey(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MZPUSH_APP_KEY"); 
	}
	
	/**
	 * Runs init on every call, so an instance built before App had a context picks it up on a
	 * later call.
	 */
	public static PushManager getInstance() {
		PushManager.init();
		return PushManager.s_instance;
	}
	
	/**
	 * Creates the single instance once and copies App's context into it; once set, the field is
	 * never refreshed.
	 */
	public static void init() {
		if (PushManager.s_instance == null) {
			PushManager.s_instance = new PushManager();
		}
		
		if (PushManager.s_instance.m_mainActivity == null) {
			PushManager.s_instance.m_mainActivity = App.getInstance().getContext();
		}
	}
}
