/*
 * Receives WeChat's callbacks through the SDK's intent handler and turns each into JSON for the
 * game's Lua side. handleIntent routes both the first launch and a reused instance's new intent
 * into IWXAPI.handleIntent, which calls back onReq for requests WeChat starts and onResp for
 * answers to the app's own requests. Requests are stored in WeixinUtils for Lua to fetch later.
 * Answers go straight to a Lua callback, and the auth callback is chosen from the state string.
 * Both paths end with finish(), so the activity does not stay on screen.
 */
package com.seltedor.xddz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.wx.WeixinUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers auth, share, mini program and subscribe requests here, and opens the app here
 * with its own requests. Each is handed to WeixinUtils' Lua callbacks, then the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the intent now being handled, for any later
		// reader.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * With the game not running WeixinUtils has no API yet: an API made from this activity reads
	 * WeChat's intent, and the game is opened.
	 */
	private void handleIntent(Intent intent) {
		IWXAPI api = WeixinUtils.getInstance().wxAPI;
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, WeixinUtils.WX_APP_ID);
			// Brings the game's launcher activity up alongside; the fallback API still handles
			// this intent below.
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		}
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("type", req.getType());
			jsonData.put("transaction", req.transaction);
			jsonData.put("openId", req.openId);
			if (req instanceof ShowMessageFromWX.Req) {
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
				jsonData.put("lang", showReq.lang);
				jsonData.put("country", showReq.country);
				jsonData.put("title", showReq.message.title);
				jsonData.put("description", showReq.message.description);
				jsonData.put("messageExt", showReq.message.messageExt);
			}
			// Kept until Lua reads it with getFromWXReqJSON.
			WeixinUtils.getInstance().fromWXReqJSON = jsonData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// finish runs even when building the JSON fails, so a bad request still closes the
		// activity, and the stored JSON then keeps its previous value.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WXEntryActivity resp.errCode = " + resp.errCode);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("errCode", resp.errCode);
			jsonData.put("errStr", resp.errStr);
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				jsonData.put("code", authResp.code);
				jsonData.put("state", authResp.state);
				jsonData.put("lang", authResp.lang);
				jsonData.put("country", authResp.country);
				// authWithAppId sent the Lua callback in the state as {"callback":id}.
				int callback = new JSONObject(authResp.state).getInt("callback");
				ToolUtils.getInstance().runLuaFunc(callback, jsonData.toString());
			} else if (resp instanceof WXLaunchMiniProgram.Resp) {
				// The mini program's extMsg is passed through unchanged, both stored and sent,
				// rather than wrapped in the errCode JSON.
				String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
				WeixinUtils.getInstance().launchMiniProgramJSON = extMsg;
				WeixinUtils.getInstance().runLuaCallback(extMsg);
			} else if (resp instanceof SubscribeMessage.Resp) {
				SubscribeMessage.Resp subscribeResp = (SubscribeMessage.Resp) resp;
				jsonData.put("openId", subscribeResp.openId);
				jsonData.put("templateID", subscribeResp.templateID);
				jsonData.put("scene", subscribeResp.scene);
				jsonData.put("action", subscribeResp.action);
				jsonData.put("reserved", subscribeResp.reserved);
				WeixinUtils.getInstance().runLuaCallback(jsonData.toString());
			} else {
				// Any other answer, such as a share, carries only errCode, errStr and transaction.
				jsonData.put("transaction", resp.transaction);
				WeixinUtils.getInstance().runLuaCallback(jsonData.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
}
