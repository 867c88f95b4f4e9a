/*
 * Bridges the Cocos2d-x Lua layer to the Alipay payment and share SDKs through one lazily built
 * singleton that holds the game activity. Payment calls store a Lua callback id, run the blocking
 * PayTask on a new thread, and post the result map to a Handler that reports the status to Lua and
 * shows a toast. Share calls switch to the UI thread, parse a JSON argument, build a
 * SendMessageToZFB request, keep the Lua callback id in the instance, and send the request.
 * runLuaCallback later delivers the share response to that callback once and releases it.
 */
package com.alipay.sdk.pay;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.seltedor.utils.ToolUtils;
import com.seltedor.xddz.App;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points read state through getInstance(), so each call first makes sure the
 * singleton and its activity context exist.
 */
public class AlipayUtils {
	/**
	 * Value of Message.what that mHandler treats as a finished payment; any other value is
	 * ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	private static AlipayUtils instance = null;
	/**
	 * Only one payment callback is held at a time: a second pay call before the first result
	 * arrives replaces it, and the first result then reaches the newer callback.
	 */
	private static int s_funcId = -1;			//记录支付结果的Lua回调id
	public static String APPID = "YOUR_ALIPAY_APP_ID";		//支付宝开放平台的appid
	/**
	 * Lua function id for the pending share, or -1 when none is held; each new share replaces it
	 * and releases the old one first.
	 */
	private int shareCallback = -1;								//记录支付宝分享回调
	
	/**
	 * Used as the Android context for PayTask, the share API and toasts, and as the activity whose
	 * UI thread runs share requests.
	 */
	private Cocos2dxActivity gameContext = null;				//游戏上下文环境
	
	public static AlipayUtils getInstance() {
		init();
		return instance;
	}

	/**
	 * Safe to call repeatedly: the instance is created once, and the context is filled from App
	 * only while it is still null, so an existing context is never replaced.
	 */
	public static void init() {
		if (instance == null)
			instance = new AlipayUtils();
		
		if (instance.gameContext == null)
			instance.gameContext = App.getInstance().getContext();
	}
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that first
	 * builds the singleton; the pay threads rely on it to bring results back to that thread for
	 * the toast and the Lua call.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The map comes from PayTask.payV2 in the pay threads.
				PayResult payResult = new PayResult((Map<String, String>) msg
						.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				
				// The status goes to Lua as a JSON object, for example a status of 6001 gives
				// {"resultStatus":"6001"}.
				ToolUtils.getInstance().runLuaFunc(s_funcId, "{\"resultStatus\":\""+resultStatus+"\"}");
				// Reset after the call so a later result cannot reach the same callback again.
				s_funcId = -1;
				
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Status 9000 alone is reported as success; every other status falls to the
					// branches below.
					Toast.makeText(instance.gameContext, "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Prefix for the error toasts, for example "支付宝：4000,"; the 6001 cancel toast
					// and the fallback toast do not use it.
					String errStr = "支付宝：" + resultStatus.toString() + ",";
					if (TextUtils.equals(resultStatus, "8000"))
						Toast.makeText(instance.gameContext,
								errStr + "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					else if (TextUtils.equals(resultStatus, "4000"))
						Toast.makeText(instance.gameContext,
								errStr + "订单支付失败", Toast.LENGTH_SHORT)
								.show();
					else if (TextUtils.equals(resultStatus, "6001"))
						Toast.makeText(instance.gameContext, "支付取消",
								Toast.LENGTH_SHORT).show();
					else if (TextUtils.equals(resultStatus, "6002"))
						Toast.makeText(instance.gameContext,
								errStr + "网络连接出错", Toast.LENGTH_SHORT)
								.show();
					else if (TextUtils.equals(resultStatus, "6004"))
						Toast.makeText(
								instance.gameContext,
								errStr + "支付结果未知，如已付款但未收到金币，请联系客服查询",
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(
								instance.gameContext,
								"支付宝支付出错，错误代码：[" + resultStatus
										+ "]，请联系支付宝查询", Toast.LENGTH_LONG)
								.show();
				}

				break;
			}
			default:
				break;
			}
		};
	};
	
	

	/**
	 * Builds the order string from a separate signature and launches the payment; the result
	 * arrives later through mHandler.
	 */
	public static void pay(String strOrderInfo, String strSign, int funcId) {
		
		try {
			// If encoding throws, the raw signature is used unchanged.
			strSign = URLEncoder.encode(strSign, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		s_funcId = funcId;
		
		// For order "a=1" and signature "x+y" this gives a=1&sign="x%2By"&sign_type="RSA".
		final String payInfo = strOrderInfo + "&sign=" + "\"" + strSign+ "\"" + "&"
				+ "sign_type=\"RSA\"";

		// PayTask.payV2 blocks until the payment ends, so it runs on its own thread rather than
		// the caller's.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AlipayUtils.getInstance().gameContext);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result map to mHandler, which handles it on its own looper thread.
				AlipayUtils.getInstance().mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Same flow as pay, but the order string is passed to the SDK as is, so it must already carry
	 * its signature.
	 */
	public static void payV2(final String strOrderInfo, int funcId){
		s_funcId = funcId;
		
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AlipayUtils.getInstance().gameContext);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(strOrderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				AlipayUtils.getInstance().mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	//分享返回回调
		public void runLuaCallback(final String strJson)
		{
			// Does nothing when no share callback is held, so a second response for the same share
			// is dropped.
			if( shareCallback != -1 )
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareCallback, strJson);
				// The callback runs once and is then released and cleared.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(shareCallback);
				shareCallback = -1;
			}
		}
		
		/**
		 * Shares a web page whose thumbnail is given by URL; info is a JSON object with wepageUrl,
		 * title, desc, thumbUrl and scene.
		 */
		public static void sendWebByUrl(final String info, final int funcId)
		{
			System.out.println("alipayUtils sendWebByUrl");
			
			// getInstance() here makes sure instance is set before the runnable reads it directly.
			AlipayUtils.getInstance().gameContext.runOnUiThread(new Runnable() {	
				@Override
				public void run() {		
					IAPApi api = APAPIFactory.createZFBApi(instance.gameContext, APPID, false);
					// Returns before storing funcId, so when Alipay is not installed the previous
					// share callback stays in place.
					if(api.isZFBAppInstalled() == false)
					{
						Toast.makeText(instance.gameContext, "请先安装支付宝！", Toast.LENGTH_LONG).show();
						return;
					}
					try
					{
						JSONObject obj = new JSONObject(info);
												
						APWebPageObject webPageObject = new APWebPageObject();				
						// optString gives an empty string for a missing key, so only text that is
						// not valid JSON reaches the catch below.
						webPageObject.webpageUrl = obj.optString("wepageUrl");
						
						APMediaMessage webMessage = new APMediaMessage();
						webMessage.mediaObject = webPageObject;
						webMessage.title = obj.optString("title");
						webMessage.description = obj.optString("desc");
						webMessage.thumbUrl = obj.optString("thumbUrl");
						
						SendMessageToZFB.Req webReq = new SendMessageToZFB.Req();
						webReq.message = webMessage;
						// Tags the request with the current time in milliseconds, for example
						// "WebShare12345".
						webReq.transaction = "WebShare" + String.valueOf(System.currentTimeMillis());
						// Scene is 1 only when the JSON scene is exactly 1; a missing key gives
						// optInt 0, so scene 0.
						if( obj.optInt("scene") == 1 )
							webReq.scene = 1;
						else
							webReq.scene = 0;
						
						// Releases the earlier Lua function before it is overwritten, so only the
						// newest share keeps a live callback.
						if( AlipayUtils.getInstance().shareCallback != -1 )
						{
							Cocos2dxLuaJavaBridge.releaseLuaFunction(AlipayUtils.getInstance().shareCallback);
							AlipayUtils.getInstance().shareCallback = -1;
						}								
						AlipayUtils.getInstance().shareCallback = funcId;		
						
						// The callback is stored before sending, so it is already set when the
						// response reaches runLuaCallback.
						api.sendReq(webReq);
					}catch(JSONException ex)
					{
						ex.printStackTrace();
					}							
				}
			});	
		}
		
		/**
		 * Same as sendWebByUrl, but the thumbnail is decoded from the local file named by
		 * thumbFile.
		 */
		public static void sendWebByData(final String info, final int funcId)
		{
			System.out.println("alipayUtils sendWebByData");
			
			AlipayUtils.getInstance().gameContext.runOnUiThread(new Runnable() {			
				@Override
				public void run() {			
					IAPApi api = APAPIFactory.createZFBApi(instance.gameContext, APPID, false);
					if(api.isZFBAppInstalled() == false)
					{
						Toast.makeText(instance.gameContext, "请先安装支付宝！", Toast.LENGTH_LONG).show();
						return;
					}
					try
					{
						JSONObject obj = new JSONObject(info);
						
						APWebPageObject webPageObject = new APWebPageObject();			
						webPageObject.webpageUrl = obj.optString("wepageUrl");
						
						APMediaMessage webMessage = new APMediaMessage();
						webMessage.mediaObject = webPageObject;
						webMessage.title = obj.optString("title");
						webMessage.description = obj.optString("desc");
						
						// BitmapFactory.decodeFile returns null when the path cannot be decoded,
						// for example an empty thumbFile.
						Bitmap thumbBitmap = BitmapFactory.decodeFile(obj.optString("thumbFile"));
						webMessage.setThumbImage(thumbBitmap);
						
						SendMessageToZFB.Req webReq = new SendMessageToZFB.Req();
						webReq.message = webMessage;
						webReq.transaction = "WebShare" + String.valueOf(System.currentTimeMillis());
						
						if( obj.optInt("scene") == 1 )
							webReq.scene = 1;
						else
							webReq.scene = 0;
						
						
						if( AlipayUtils.getInstance().shareCallback != -1 )
						{
							Cocos2dxLuaJavaBridge.releaseLuaFunction(AlipayUtils.getInstance().shareCallback);
							AlipayUtils.getInstance().shareCallback = -1;
						}								
						AlipayUtils.getInstance().shareCallback = funcId;	
						
						api.sendReq(webReq);
					}catch(JSONException ex)
					{
						ex.printStackTrace();
					}			
				}				
			});			

		}

		/**
		 * Shares the plain text given under the JSON key text.
		 */
		public static void sendText(final String info, final int funcId)
		{
			System.out.println("alipayUtils sendText");
			
			AlipayUtils.getInstance().gameContext.runOnUiThread(new Runnable() {			
				@Override
				public void run() {			
					IAPApi api = APAPIFactory.createZFBApi(instance.gameContext, APPID, false);
					if(api.isZFBAppInstalled() == false)
					{
						Toast.makeText(instance.gameContext, "请先安装支付宝！", Toast.LENGTH_LONG).show();
						return;
					}
					try
					{
						JSONObject obj = new JSONObject(info);
						APTextObject textObject = new APTextObject();
						textObject.text = obj.optString("text");
						
						APMediaMessage mediaMessage = new APMediaMessage();
						mediaMessage.mediaObject = textObject;
						
						SendMessageToZFB.Req req = new SendMessageToZFB.Req();
						req.message = mediaMessage;
						// Text shares always use scene 0 and, unlike the other shares, set no
						// transaction.
						req.scene = 0;
						
						if( AlipayUtils.getInstance().shareCallback != -1 )
						{
							Cocos2dxLuaJavaBridge.releaseLuaFunction(AlipayUtils.getInstance().shareCallback);
							AlipayUtils.getInstance().shareCallback = -1;
						}								
						AlipayUtils.getInstance().shareCallback = funcId;	
						
						api.sendReq(req);
					}catch(JSONException ex)
					{
						ex.printStackTrace();
					}			
				}				
			});	
		}
		
		/**
		 * Shares a local image named by the JSON key filepath.
		 */
		public static void sendPhotoByData(final String info, final int funcId)
		{
			System.out.println("alipayUtils sendPhotoByData");
			
			AlipayUtils.getInstance().gameContext.runOnUiThread(new Runnable() {			
				@Override
				public void run() {			
					IAPApi api = APAPIFactory.createZFBApi(instance.gameContext, APPID, false);
					if(api.isZFBAppInstalled() == false)
					{
						Toast.makeText(instance.gameContext, "请先安装支付宝！", Toast.LENGTH_LONG).show();
						return;
					}
					
					try
					{
						JSONObject obj = new JSONObject(info);
											
						String path = obj.optString("filepath");
						File file = new File(path);
						// A missing file shows a toast and returns before the callback is stored,
						// so the earlier share callback is kept.
						if (!file.exists()) 
						{
							Toast.makeText(instance.gameContext, "图片不存在", Toast.LENGTH_LONG).show();
							return;
						}
						
						APImageObject imageObject = new APImageObject();
						imageObject.setImagePath(path);
						
						APMediaMessage mediaMessage = new APMediaMessage();
						mediaMessage.mediaObject = imageObject;
						
						SendMessageToZFB.Req req = new SendMessageToZFB.Req();
						req.message = mediaMessage;
						// Same time-based tag as the web shares, with the prefix ImageShare.
						req.transaction = "ImageShare" + String.valueOf(System.currentTimeMillis());
						
						if( AlipayUtils.getInstance().shareCallback != -1 )
						{
							Cocos2dxLuaJavaBridge.releaseLuaFunction(AlipayUtils.getInstance().shareCallback);
							AlipayUtils.getInstance().shareCallback = -1;
						}								
						AlipayUtils.getInstance().shareCallback = funcId;	
							
						api.sendReq(req);
					}catch(JSONException ex)
					{
						ex.printStackTrace();
					}			
				}				
			});	
		}
		
		/**
		 * Shares an image by URL taken from the JSON key imageUrl.
		 */
		public static void sendPhotoByUrl(final String info, final int funcId)
		{	
			System.out.println("alipayUtils sendPhotoByUrl");
			AlipayUtils.getInstance().gameContext.runOnUiThread(new Runnable() {			
				@Override
				public void run() {			
					IAPApi api = APAPIFactory.createZFBApi(instance.gameContext, APPID, false);
					if(api.isZFBAppInstalled() == false)
					{
						Toast.makeText(instance.gameContext, "请先安装支付宝！", Toast.LENGTH_LONG).show();
						return;
					}
					
					try
					{
						JSONObject obj = new JSONObject(info);
						String imageUrl = obj.optString("imageUrl");
											
						APImageObject imageObject = new APImageObject();
						imageObject.imageUrl = imageUrl;  //必须是联网url地址
						
						APMediaMessage mediaMessage = new APMediaMessage();
						mediaMessage.mediaObject = imageObject;
						
						SendMessageToZFB.Req req = new SendMessageToZFB.Req();
						req.message = mediaMessage;
						req.transaction = "ImageShare" + String.valueOf(System.currentTimeMillis());
						
						// Same callback swap as the other shares: release the old id, then store
						// funcId before sending.
						if( AlipayUtils.getInstance().shareCallback != -1 )
						{
							Cocos2dxLuaJavaBridge.releaseLuaFunction(AlipayUtils.getInstance().shareCallback);
							AlipayUtils.getInstance().shareCallback = -1;
						}								
						AlipayUtils.getInstance().shareCallback = funcId;	
							
						api.sendReq(req);
					}catch(JSONException ex)
					{
						ex.printStackTrace();
					}			
				}				
			});	
		}
}
