/*
 * Connects a Cocos2d-x Lua game to the WeChat OpenSDK. Static entry points called from Lua handle
 * login, payment, sharing, mini-program launch and subscription messages: each parses a JSON
 * string, builds an SDK request and sends it on the activity's UI thread through one shared
 * IWXAPI. A lazily created singleton holds that API, the activity, the app id currently registered
 * and the pending Lua function handles. register rebuilds the API only when the requested app id
 * changes. Results come back later through runPayCallback or runLuaCallback, which call the stored
 * Lua handle once and reset it to -1.
 */
package com.seltedor.utils.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.seltedor.utils.ToolUtils;
import com.seltedor.xddz.App;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUtils {
	/**
	 * Default app id: register falls back to it for a null or empty id, and init, auth,
	 * shareMiniProgram, launchMiniProgram and subscribe register it directly.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Created on first use by init; every static entry point reaches it through getInstance, so
     * init runs on each of those calls.
     */
    private static WeixinUtils instance = null;
    /**
     * Null until the first register call, then replaced by register each time the app id changes.
     */
    public IWXAPI wxAPI = null;
    /**
     * String that Lua reads through getFromWXReqJSON; in this class it is only ever cleared, by
     * cleanFromWXReqJSON.
     */
    public String fromWXReqJSON = null;
    /**
     * Read by Lua through getLaunchMiniProgramJSON and cleared by cleanLaunchMiniProgramJSON; this
     * class does nothing else with it.
     */
    public String launchMiniProgramJSON = null;
    /**
     * Lua function handle for the one outstanding share, launch or subscribe request, with -1
     * meaning none. A new request releases the old handle before storing its own, so only the
     * newest request gets a callback.
     */
    public int shareCallback = -1;
    /**
     * App id that the current wxAPI was created for; register compares new ids against it.
     */
    private String m_currentAppId = null;

    /**
     * Activity used for runOnUiThread, Toasts and creating the API; init takes it from App.
     */
    private Cocos2dxActivity gameContext = null;
    /**
     * Lua handle awaiting the payment result, or -1 when none is pending.
     */
    private int payCallback = -1;

    //获取实例
    public static WeixinUtils getInstance() {
        // Because init runs on every call, a context that App did not have earlier is picked up on
        // a later call.
        init();
        return instance;
    }

    //初始化sdk
    public static void init() {
        System.out.println("微信sdk初始化");

        if (instance == null) {
            instance = new WeixinUtils();
        }
        // This runs once the game has set App's context. register builds the API from gameContext,
        // so the context must be assigned before register is called.
        if (instance.gameContext == null) {
            // If App returns null, gameContext stays null and wxAPI is not created, so auth and
            // pay return early until a later call finds a context.
            instance.gameContext = App.getInstance().getContext();
            // register needs the context, since createWXAPI takes gameContext, so it runs only
            // after the assignment above succeeds.
            if (instance.gameContext != null) {
                instance.register(WX_APP_ID);
            }
        }
    }

    //微信认证
    public static void authWithAppId(final int lua_callback, final String appId) {
        System.out.println("=> authWithAppId:appId = " + appId);
        // With no context or API yet, the method returns here and the Lua callback is never
        // called.
        if( (getInstance().gameContext == null) || (getInstance().wxAPI == null) ){
            System.out.println("未初始化微信sdk");
            return ;
        }
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check uses the API registered before the switch to appId below.
                if(!getInstance().wxAPI.isWXAppInstalled()) {
                    Toast.makeText(getInstance().gameContext, "请先安装微信！", Toast.LENGTH_LONG).show();
                }else {
                    // Registering on the UI thread just before sending means the request goes out
                    // under appId; a null or empty appId falls back to WX_APP_ID.
                    getInstance().register(appId);
                    try {
                        SendAuth.Req req = new SendAuth.Req();
                        JSONObject json = new JSONObject();
                        json.put("callback", lua_callback);

                        req.scope = "snsapi_userinfo";
                        req.state = json.toString();
                        System.out.println("调起微信登录");
                        getInstance().wxAPI.sendReq(req);
                    } catch(Exception e) {
                        System.out.println("微信验证异常：" + e.toString());
                    }
                }
            }
        });
    }
    
    /**
     * Login under the default app id.
     */
    public static void auth(final int lua_callback) {
    	authWithAppId(lua_callback, WX_APP_ID);
    }

    //调起微信支付
    public static void pay(final String info, final int funcId){
        if( (getInstance().gameContext == null ) || (getInstance().wxAPI == null) ){
            System.out.println("未初始化微信sdk");
            return ;
        }
        // The callback is stored before the UI-thread work, so it stays pending even when WeChat
        // is missing or the JSON fails to parse.
        getInstance().setPayCallback(funcId);
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!getInstance().wxAPI.isWXAppInstalled()) {
                    Toast.makeText(getInstance().gameContext, "请先安装微信！", Toast.LENGTH_LONG).show();
                }else {
                    System.out.println("微信支付json：" + info);
                    try {
                        JSONObject obj = new JSONObject(info);
                        // An optional newAppId switches the registration before the request is
                        // built.
                        if (obj.has("newAppId")) {
                            getInstance().register(obj.getString("newAppId"));
                        }
                        PayReq req = new PayReq();
                        req.appId = obj.getString("appid");
                        req.partnerId = obj.getString("partnerid");
                        req.prepayId = obj.getString("prepayid");
                        req.nonceStr = obj.getString("noncestr");
                        req.timeStamp = obj.getString("timestamp");
                        req.packageValue = obj.getString("package");
                        req.sign = obj.getString("sign");
                        // The same fixed extData marker is attached to every payment request.
                        req.extData = "FastPay";

                        getInstance().wxAPI.sendReq(req);
                    } catch(Exception e) {
                        System.out.println("微信支付异常：" + e.toString());
                    }
                }
            }
        });
    }

    //添加微信支付回调
    public static void addPayCallback(int funcId) {
        getInstance().setPayCallback(funcId);
    }

    //微信网站分享
    public static void shareWeb(final String info, final int funcId){
        System.out.println("微信网站分享");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(info);
                    if (obj.has("newAppId")) {
                        getInstance().register(obj.getString("newAppId"));
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = obj.optString("webpageUrl");

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = obj.optString("title");
                    msg.description = obj.optString("description");
                    // The thumbnail is decoded from a file path, not a URL.
                    Bitmap bmp = BitmapFactory.decodeFile(obj.optString("thumbFile"));
                    msg.thumbData = Util.bmpToByteArray(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;

                    // scene is read with getString, so a missing scene throws and nothing is
                    // shared. "timeline" and "session" match in any letter case; any other value,
                    // such as "fav" or "", picks favorites.
                    String scene = obj.getString("scene");
                    if (scene.equalsIgnoreCase("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else if(scene.equalsIgnoreCase("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    // This comes after every step that can throw, so a bad request leaves the
                    // earlier pending callback in place. Releasing the old handle before
                    // overwriting keeps it from being held forever.
                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(Exception e) {
                    System.out.println("微信网站分享异常: " + e.toString());
                }
            }
        });
    }

    //微信文本分享
    public static void shareText(final String info, final int funcId) {
        System.out.println("微信文本分享");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(info);
                    if (obj.has("newAppId")) {
                        getInstance().register(obj.getString("newAppId"));
                    }
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = obj.optString("text");

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = textObj.text;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("text");
                    req.message = msg;

                    String scene = obj.getString("scene");
                    if (scene.equalsIgnoreCase("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else if(scene.equalsIgnoreCase("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(Exception e) {
                    System.out.println("微信文本分享异常: " + e.toString());
                }
            }
        });
    }

    //微信图片分享
    public static void shareImage(final String info, final int funcId) {
        System.out.println("微信图片分享");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(info);
                    if (obj.has("newAppId")) {
                        getInstance().register(obj.getString("newAppId"));
                    }
                    // The stream is closed only after a successful decode; an exception before
                    // close skips it, and the catch below logs the error.
                    FileInputStream fis = new FileInputStream(obj.optString("filepath"));
                    Bitmap bmp = BitmapFactory.decodeStream(fis);
                    fis.close();
                    WXImageObject imgObj = new WXImageObject(bmp);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // getDouble throws if scale is missing or not numeric, which aborts the share.
                    double scale = obj.getDouble("scale");
                    // The (int) casts truncate: a 1080x1920 image at scale 0.1 gives a 108x192
                    // thumbnail. filter=false means no smoothing.
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scale),  (int)(bmp.getHeight() * scale), false);
                    // The scaled thumbnail is then re-encoded as JPEG to bring it under about 32
                    // KB.
                    Bitmap thumbBmp = compressImage(scaledBmp);
                    bmp.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;

                    String scene = obj.getString("scene");
                    if (scene.equalsIgnoreCase("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else if(scene.equalsIgnoreCase("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(Exception e) {
                    System.out.println("微信图片分享异常: " + e.toString());
                }
            }
        });
    }

    //微信音乐分享
    public static void shareMusic(final String info, final int funcId) {
        System.out.println("微信音乐分享");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(info);
                    if (obj.has("newAppId")) {
                        getInstance().register(obj.getString("newAppId"));
                    }
                    WXMusicObject music = new WXMusicObject();
                    music.musicUrl = obj.optString("musicUrl");

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = music;
                    msg.title = obj.optString("title");
                    msg.description = obj.optString("description");

                    Bitmap bmp = BitmapFactory.decodeFile(obj.optString("thumbFile"));
                    msg.thumbData = Util.bmpToByteArray(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("music");
                    req.message = msg;

                    String scene = obj.getString("scene");
                    if (scene.equalsIgnoreCase("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else if(scene.equalsIgnoreCase("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(Exception e) {
                    System.out.println("微信音乐分享异常: " + e.toString());
                }
            }
        });
    }

    //微信视屏分享
    public static void shareVideo(final String info, final int funcId) {
        System.out.println("微信视频分享");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(info);
                    if (obj.has("newAppId")) {
                        getInstance().register(obj.getString("newAppId"));
                    }
                    WXVideoObject video = new WXVideoObject();
                    video.videoUrl = obj.optString("videoUrl");

                    WXMediaMessage msg = new WXMediaMessage(video);
                    msg.title = obj.optString("title");
                    msg.description = obj.optString("description");

                    Bitmap bmp = BitmapFactory.decodeFile(obj.optString("thumbFile"));
                    msg.thumbData = Util.bmpToByteArray(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("video");
                    req.message = msg;

                    String scene = obj.getString("scene");
                    if (scene.equalsIgnoreCase("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else if(scene.equalsIgnoreCase("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(Exception e) {
                    System.out.println("微信视频分享异常: " + e.toString());
                }
            }
        });
    }

    //分享小程序
    public static void shareMiniProgram(final String info, final int funcId) {
        System.out.println("微信分享小程序");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().register(WX_APP_ID);
                try {
                    JSONObject obj = new JSONObject(info);
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = obj.optString("webpageUrl");
                    miniProgramObj.userName = obj.optString("userName");
                    miniProgramObj.path = obj.optString("path");
                    // optInt returns 0 for a missing key, so the release type is the default.
                    // Values 1 and 2 pick test and preview; any other number leaves the object's
                    // own default type.
                    switch (obj.optInt("miniprogramType")){
                        case 0:
                            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                            break;
                        case 1:
                            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                            break;
                        case 2:
                            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                            break;
                    }

                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = obj.optString("title");
                    msg.description = obj.optString("description");

                    // The thumbnail is optional here and is read only when thumbFile is present.
                    if(obj.has("thumbFile")){
                        Bitmap bmp = BitmapFactory.decodeFile(obj.optString("thumbFile"));
                        msg.thumbData = Util.bmpToByteArray(bmp, true);
                    }


                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("miniProgram");
                    req.message = msg;

                    String scene = obj.getString("scene");
                    if (scene.equalsIgnoreCase("timeline")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else if(scene.equalsIgnoreCase("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }

                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(JSONException e) {
                    System.out.println("微信分享小程序异常: " + e.toString());
                }
            }
        });
    }

    //拉起小程序
    public static void launchMiniProgram(final String info, final int funcId) {
        System.out.println("微信拉起小程序");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().register(WX_APP_ID);
                try {
                    JSONObject obj = new JSONObject(info);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = obj.optString("userName");
                    req.path = obj.optString("path");
                    // Same mapping as in shareMiniProgram: missing or 0 means release, 1 means
                    // test, 2 means preview.
                    switch (obj.optInt("miniprogramType")) {
                        case 0:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                            break;
                        case 1:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                            break;
                        case 2:
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                            break;
                    }

                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch(Exception e) {
                    System.out.println("微信拉起小程序异常: " + e.toString());
                }
            }
        });
    }

    //订阅消息
    public static void subscribe(final String info, final int funcId){
        System.out.println("一次性订阅消息");
        getInstance().gameContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().register(WX_APP_ID);
                try {
                    JSONObject obj = new JSONObject(info);
                    SubscribeMessage.Req req = new SubscribeMessage.Req();
                    req.scene = obj.optInt("scene");
                    req.templateID = obj.optString("templateId");
                    req.reserved = obj.optString("reserved");

                    // Uses the same single callback slot as the share and launch requests.
                    if(getInstance().shareCallback != -1){
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
                        getInstance().shareCallback = -1;
                    }
                    getInstance().shareCallback = funcId;
                    getInstance().wxAPI.sendReq(req);
                } catch (Exception e){
                    System.out.println("微信一次性订阅异常: " + e.toString());
                }
            }
        });
    }

    //查询requestJSON
    public static void getFromWXReqJSON(final int callback){
        ToolUtils.getInstance().runLuaFunc(callback, getInstance().fromWXReqJSON);
    }

    public static void cleanFromWXReqJSON() {
        getInstance().fromWXReqJSON = null;
    }

    //查询launchMiniProgramJSON
    public static void getLaunchMiniProgramJSON(final int callback) {
        ToolUtils.getInstance().runLuaFunc(callback, getInstance().launchMiniProgramJSON);
    }

    public static void cleanLaunchMiniProgramJSON(){
        getInstance().launchMiniProgramJSON = null;
    }


    //生成请求的transaction标识
    private static String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) :  type + System.currentTimeMillis();
    }

    //压缩图片大小
    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while ( baos.toByteArray().length / 1024>32) {
            options -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public void setPayCallback(int value){
        // Only handles above zero are released, so -1 (none) and 0 are never passed to
        // releaseLuaFunction.
        if( payCallback > 0 ){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
            payCallback = -1;
        }
        payCallback = value;
    }
    public int  getPayCallback(){
        return payCallback;
    }
    /**
     * Delivers a payment result once: the stored handle is called with ret, then the slot is set
     * to -1, so a later result reaches no earlier callback.
     */
    public void runPayCallback(String ret){
        Log.i("WeixinUtils","payCallback = " + payCallback);
        ToolUtils.getInstance().runLuaFunc(payCallback, ret);
        payCallback = -1;
    }
    /**
     * Chooses the app id behind every request. A null or empty id means WX_APP_ID, and a new
     * IWXAPI is created and registered only when the id differs from m_currentAppId. Registering
     * "A", then "A" again, reuses the API; then registering "B" rebuilds it. gameContext must
     * already be set, because it is passed to createWXAPI.
     */
    public void register(String appId) {
        Log.i("WeixinUtils","=> appId = " + appId);
        if( (appId == null) || (appId.isEmpty()) ){
            appId = WX_APP_ID;
        }
        Boolean isRegister = false;
        if( m_currentAppId == null ){
            m_currentAppId = appId;
            isRegister = true;
        }else if(m_currentAppId.equals(appId) == false) {
            m_currentAppId = appId;
            isRegister = true;
        }
        if (isRegister){
            Log.i("WeixinUtils","=> register new appId = " + m_currentAppId);
            //注册到微信
            wxAPI = WXAPIFactory.createWXAPI(gameContext, m_currentAppId);
            wxAPI.registerApp(m_currentAppId);
        }else{
            Log.i("WeixinUtils","=> use old appId = " + m_currentAppId);
        }

    }


    /**
     * Delivers the result of the latest share, launch or subscribe request to its Lua handle, then
     * resets the slot to -1 so the handle is called only once.
     */
    public void runLuaCallback(String strJson){
        ToolUtils.getInstance().runLuaFunc(shareCallback, strJson);
        shareCallback = -1;
    }
}
