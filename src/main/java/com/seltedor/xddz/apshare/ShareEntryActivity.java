/*
 * Receives share results from the Alipay share SDK. onCreate takes the app id from saved
 * preferences, builds the API object with it and hands over the launch intent. Later intents go
 * through the same object. onResp shows a toast for the outcome, sends errCode, errStr and
 * transaction as JSON to a Lua callback, then closes the activity.
 */
package com.seltedor.xddz.apshare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.pay.AlipayUtils;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {
	private IAPApi api;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化AppId
		initAppId();
		// initAppId must run first, since the api is built with AlipayUtils.APPID.
		api = APAPIFactory.createZFBApi(this, AlipayUtils.APPID, false);

		Intent intent = getIntent();
		api.handleIntent(intent, this);
	}

	private void initAppId() {
		SharedPreferences preferences = getSharedPreferences("share_config", Activity.MODE_PRIVATE);
		// The current APPID is the default, so when no "appId" is stored the value stays the same.
		AlipayUtils.APPID = preferences.getString("appId",AlipayUtils.APPID);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		// Reuses the api made in onCreate, which runs before any onNewIntent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("baseResp.errCode = " + resp.errCode);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("errCode", resp.errCode);
			jsonData.put("errStr", resp.errStr);
			jsonData.put("transaction", resp.transaction);
			// Example: errCode -2 shows the cancel toast; -3, -4 and any other value except 0 show
			// the failure toast.
			switch (resp.errCode) {
			case 0:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
				break;
			case -3:
			case -4:
			default:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				break;
			}
			
			// Sent for every errCode, not only success. If any put above throws, neither the toast
			// nor this callback happens.
			AlipayUtils.getInstance().runLuaCallback(jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Outside the try, so the activity closes even when building the JSON fails.
		finish();
	}
}
