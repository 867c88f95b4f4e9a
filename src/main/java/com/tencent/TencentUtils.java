/*
 * Bridges Lua share requests to the QQ SDK. Each public share method parses a JSON string from Lua
 * into a Bundle with a req_type and its fields. It then stores the Lua function id in the
 * singleton and passes the bundle to doShareToQQ, which calls shareToQQ on the main handler. The
 * singleton is also the SDK listener: each callback shows a toast and sends a JSON result to the
 * stored Lua function, then clears it. Only one callback id is held, so a new share overwrites any
 * pending one.
 */
package com.tencent;

import android.os.Bundle;
import android.widget.Toast;

import com.seltedor.xddz.App;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentUtils implements IUiListener 
{
	private static TencentUtils s_instance = null;
	private Cocos2dxActivity m_activity = null;
	
	private Tencent m_tencent = null;
	/**
	 * Lua function handle from the bridge; 0 means no result is waiting to be delivered.
	 */
	private int m_callback = 0;
	
	/**
	 * Creates the singleton lazily; later calls rebuild the activity and Tencent client only while
	 * either field is still null.
	 */
	public static void init() 
	{
		if (s_instance == null) 
			s_instance = new TencentUtils();
		
		if (s_instance.m_activity == null || s_instance.m_tencent == null) 
		{
			s_instance.m_activity = App.getInstance().getContext();
			s_instance.m_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", s_instance.m_activity.getApplicationContext());
		}
	}
	
	public static TencentUtils getInstance() 
	{
		init(); 
		return s_instance;
	}
	
	// QQ图文分享
		public static void shareImageText(String info, int funcId) 
		{
			System.out.println("QQ 图文分享");
			final Bundle params = new Bundle();
			JSONObject obj;
			try 
			{
				// If info is not valid JSON, the stack trace is printed and the share still runs
				// with whatever keys were put before the failure, possibly none.
				obj = new JSONObject(info);
				params.putInt("req_type", 1);
				params.putString("title", obj.optString("title", ""));
				params.putString("summary", obj.optString("content", ""));
				params.putString("targetUrl", obj.optString("target_url", ""));
				params.putString("imageUrl", obj.optString("image_url", ""));
				params.putString("appName", obj.optString("app_name", ""));
				// cflag is set only when flag_qzone is present; 2 is used if the key exists but
				// its value is not a number.
				if (obj.has("flag_qzone"))
					params.putInt("cflag", obj.optInt("flag_qzone", 2));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			// Stored before the share starts so the listener callbacks can hand the result to this
			// Lua function.
			TencentUtils.getInstance().m_callback = funcId;
			doShareToQQ(params);
		}
		
		public static void shareImage(String info, int funcId)
		{
			System.out.println("QQ 图片分享");
			final Bundle params = new Bundle();
			try 
			{
				JSONObject obj = new JSONObject(info);
				// Image-only shares send image_url under imageLocalUrl rather than imageUrl, and
				// carry no title or summary.
				params.putInt("req_type", 5);
				if (obj.optString("image_url") != null)
					params.putString("imageLocalUrl", obj.optString("image_url"));
				params.putString("appName", obj.optString("app_name", ""));
				if (obj.has("flag_qzone"))
					params.putInt("cflag", obj.optInt("flag_qzone", 2));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			TencentUtils.getInstance().m_callback = funcId;
			doShareToQQ(params);
		}
		
		public static void shareMusic(String info, int funcId)
		{
			System.out.println("QQ 音乐分享");
			final Bundle params = new Bundle();
			JSONObject obj;
			try 
			{
				obj = new JSONObject(info);
				params.putInt("req_type", 2);
				params.putString("title", obj.optString("title", ""));
				params.putString("summary", obj.optString("content", ""));
				params.putString("targetUrl", obj.optString("target_url", ""));
				params.putString("imageUrl", obj.optString("image_url", ""));
				// Same fields as the image-text share, plus audio_url.
				params.putString("audio_url", obj.optString("audio_url", ""));
				params.putString("appName", obj.optString("app_name", ""));
				if (obj.has("flag_qzone"))
					params.putInt("cflag", obj.optInt("flag_qzone", 2));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			TencentUtils.getInstance().m_callback = funcId;
			doShareToQQ(params);
		}
		
		public static void shareApp(String info, int funcId)
		{
			System.out.println("QQ 应用分享");
			final Bundle params = new Bundle();
			JSONObject obj;
			try 
			{
				obj = new JSONObject(info);
				// App shares put no targetUrl.
				params.putInt("req_type", 6);
				params.putString("title", obj.optString("title", ""));
				params.putString("summary", obj.optString("content", ""));
				params.putString("imageUrl", obj.optString("image_url", ""));
				params.putString("appName", obj.optString("app_name", ""));
				if (obj.has("flag_qzone"))
					params.putInt("cflag", obj.optInt("flag_qzone", 2));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			TencentUtils.getInstance().m_callback = funcId;
			doShareToQQ(params);
		}
		
		public static void shareQzone(String info, int funcId){
			System.out.println("QQ 空间分享");
			final Bundle params = new Bundle();
			JSONObject obj;
			try 
			{
				obj = new JSONObject(info);
				params.putInt("req_type", 1);
				params.putString("title", obj.optString("title", ""));
				params.putString("summary", obj.optString("content", ""));
				params.putString("targetUrl", obj.optString("target_url", ""));
				// Here image_url must be a JSON array. A missing or non-array value leaves the
				// list empty, and the empty list is still put. No cflag is read for this share.
				JSONArray jsonArray = obj.optJSONArray("image_url");
				ArrayList<String> list = new ArrayList<String>();
				if (jsonArray != null) {
					for(int i = 0;i<jsonArray.length();i++){
						list.add(jsonArray.getString(i));
					}
				}
				params.putStringArrayList("imageUrl", list);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			TencentUtils.getInstance().m_callback = funcId;
			doShareToQQ(params);
		}

	private static void doShareToQQ(final Bundle params)
	{
		// Makes sure s_instance exists before the posted Runnable dereferences it.
		init();
		
		// The SDK call is posted to the main handler. s_instance is passed as the listener, so its
		// onComplete, onCancel or onError reports the result to Lua.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// If the client could not be created, the share is silently skipped and no Lua
				// callback fires.
				if (s_instance.m_tencent != null) {
					s_instance.m_tencent.shareToQQ(s_instance.m_activity, params, s_instance);
				}
			}
		});
		
	}
	
	public void runLuaCallback(String strJson)
	{
		System.out.println("==>> runLuaCallback, m_callback = " + m_callback);
		if (m_callback != 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_callback, strJson);
			// The handle is released and zeroed after one call, so a second SDK callback for the
			// same share does nothing instead of calling a released function.
			Cocos2dxLuaJavaBridge.releaseLuaFunction(m_callback);
			m_callback = 0;
		}
	}
	
	@Override
	public void onCancel() 
	{
		Toast.makeText(m_activity, "取消分享", Toast.LENGTH_SHORT).show();
		// Lua reads result "1" as cancelled, "0" as success and "2" as failed.
		runLuaCallback("{\"result\":\"1\", \"errorDescription\":\"取消分享\"}");
	}

	@Override
	public void onComplete(Object response) 
	{
		Toast.makeText(m_activity, "分享成功", Toast.LENGTH_SHORT).show();
		// The response object is ignored; Lua only gets the success code.
		runLuaCallback("{\"result\":\"0\"}");
	}

	@Override
	public void onError(UiError error) 
	{		
		Toast.makeText(m_activity, error.errorDetail, Toast.LENGTH_SHORT).show();
		// quote escapes the detail so the JSON stays valid; for example, bad "x" becomes "bad
		// \"x\"".
		runLuaCallback("{\"result\":\"2\", \"errorDescription\":" + JSONObject.quote(error.errorDetail) + "}");
	}
}
