package com.seltedor.xddz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltedor.utils.wx.WeixinUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers pay requests here: the result goes to WeixinUtils' pay callback, then the
 * activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WXPayEntryActivity resp.errCode = " + resp.errCode);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("errCode", resp.errCode);
			jsonData.put("errStr", resp.errStr);
			if (resp instanceof PayResp) {
				jsonData.put("extData", ((PayResp) resp).extData);
			}
			WeixinUtils.getInstance().runPayCallback(jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
}
