/*
 * Receives push-service callbacks and turns each one into a small JSON string, which it stores in
 * the static field PushManager.s_customJson. Every callback writes a "receiverType" key naming the
 * event, plus that event's own fields. Each write replaces the one before, so only the most recent
 * event is held until it is read. Tag and unregister results are built with String.format; the
 * others are built with JSONObject.
 */
package com.seltedor.utils;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	// 删除某个标签的回调函数
	public void onDeleteTagResult(Context context, int errorCode, String customContent) {
		// The tag name goes between quotes as given; for example errorCode 0 and tag "vip" yield {
		// "receiverType": "onDeleteTagResult", "errorCode": 0, "tagName": "vip" }.
		PushManager.s_customJson = String.format("{ \"receiverType\": \"onDeleteTagResult\", \"errorCode\": %d, \"tagName\": \"%s\" }", errorCode, customContent);
	}

	@Override
	// 统计点击的回调函数
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("receiverType", "onNotifactionClickedResult");
			json.put("activityName", message.getActivityName());
			json.put("actionType", message.getActionType()); 
			json.put("content", message.getContent());
			json.put("customContent", message.getCustomContent());
			json.put("msgId", message.getMsgId());
			json.put("notificationActionType", message.getNotificationActionType());
			json.put("title", message.getTitle());
			// The field is assigned only after every put has succeeded; if one throws
			// JSONException, the catch logs it and s_customJson keeps the previous event's text.
			PushManager.s_customJson = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	// 统计显示的回调函数
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("receiverType", "onNotifactionShowedResult");
			json.put("activity", notifiShowedRlt.getActivity());
			json.put("content", notifiShowedRlt.getContent());
			json.put("customContent", notifiShowedRlt.getCustomContent());
			json.put("msgId", notifiShowedRlt.getMsgId());
			json.put("notificationId", notifiShowedRlt.getNotifactionId());
			json.put("notificationActionType", notifiShowedRlt.getNotificationActionType());
			json.put("title", notifiShowedRlt.getTitle());
			// This follows the click handler, except that "notificationId" comes from
			// getNotifactionId and the key "activity" takes the place of "activityName".
			PushManager.s_customJson = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	// 注册推送服务的回调函数
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage) {

		JSONObject json = new JSONObject();
		try {
			json.put("receiverType", "onRegisterResult");
			json.put("errorCode", errorCode);
			json.put("token", registerMessage.getToken());
			json.put("accessId", registerMessage.getAccessId());
			json.put("account", registerMessage.getAccount());
			json.put("ticket", registerMessage.getTicket());
			json.put("ticketType", registerMessage.getTicketType());
			
			// The error code, the registration token and the account details all go into the one
			// JSON string, so a reader of s_customJson gets them as a single value.
			PushManager.s_customJson = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}	
	
	@Override
	// 设置标签的回调函数
	public void onSetTagResult(Context context, int errorCode, String customContent) {
		PushManager.s_customJson = String.format("{ \"receiverType\": \"onSetTagResult\", \"errorCode\": %d, \"tagName\": \"%s\" }", errorCode, customContent);
	}
	
	@Override
	// 透传消息回调函数
	public void onTextMessage(Context context, XGPushTextMessage message) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("receiverType", "onTextMessage");
			json.put("content", message.getContent());
			json.put("customContent", message.getCustomContent());
			json.put("title", message.getTitle());
			PushManager.s_customJson = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	// 注销推送服务的回调函数
	public void onUnregisterResult(Context context, int errorCode) {
		// Only the error code is reported, so this JSON has just two keys.
		PushManager.s_customJson = String.format("{ \"receiverType\": \"onUnregisterResult\", \"errorCode\": %d }", errorCode);
	}
}
