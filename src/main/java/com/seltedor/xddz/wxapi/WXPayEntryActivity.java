/*
 * Replaces the parent's answer handling for pay answers. errCode, errStr and, for a PayResp,
 * extData go as JSON to the pay callback, not the general one. Intent handling and onReq come from
 * WXEntryActivity, and the activity finishes either way.
 */
package com.seltedor.xddz.wxapi;

import com.seltedor.utils.wx.WeixinUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers pay requests here: the result goes to WeixinUtils' pay callback, then the
 * activity closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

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
