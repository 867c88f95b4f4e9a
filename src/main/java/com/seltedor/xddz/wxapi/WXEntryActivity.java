package com.seltedor.xddz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.wx.WeixinUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers auth, share, mini program and subscribe requests here, and opens the app here
 * with its own requests. Each is handed to WeixinUtils' Lua callbacks, then the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeixinUtils.getInstance().wxAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		WeixinUtils.getInstance().wxAPI.handleIntent(intent, this);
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
				String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
				WeixinUtils.getInstance().launchMiniProgramJSON = extMsg;
				WeixinUtils.getInstance().runLuaCallback(extMsg);
			} else {
				jsonData.put("transaction", resp.transaction);
				WeixinUtils.getInstance().runLuaCallback(jsonData.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
}
