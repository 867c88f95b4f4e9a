/*
 * Robolectric tests for WeixinUtils in which the test itself plays WeChat. installWeChat registers
 * a package signed with the certificate the WeChat SDK expects, along with a launcher activity and
 * a build-info provider. The game's requests are read back from the last started intent with
 * sent(). WeChat's answers are delivered with answer(), which lets the SDK's own channel build the
 * intent to the game's entry activity. lua() then shows which callback receives each answer and
 * which earlier callbacks are released without one. One test also clears static instances to
 * imitate a fresh process started from WeChat.
 */
package com.seltedor.utils.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.seltedor.xddz.App;
import com.seltedor.xddz.Glzp;
import com.seltedor.xddz.GlzpTest;
import com.seltedor.xddz.wxapi.WXEntryActivity;
import com.seltedor.xddz.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeixinUtilsTest extends GlzpTest {
    /** WeChat, signed with the certificate that the SDK checks it by. */
    private void installWeChat() throws Exception {
        // The signature string is read from the SDK's private field by reflection, so the fake
        // package's certificate matches whatever the SDK compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        // The application info carries the package name and a meta-data bundle. The pay entry
        // class name is placed there for the pay test.
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(glzp.getPackageManager()).installPackage(wechat);
        // A MAIN/LAUNCHER activity makes WeChat resolvable as a launchable app. The provider
        // registered under its authority answers build-info queries.
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.Launcher");
        shadowOf(glzp.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(glzp.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Robolectric.setupContentProvider(WeChatBuildInfo.class, "com.tencent.mm.sdk.plugin.provider");
    }

    /** WeChat's provider of its build, which the SDK asks before pay and mini program requests. */
    public static class WeChatBuildInfo extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its URI, projection or selection, returns one row. Its value
            // is Build.SDK_INT from the opensdk constants class, not the Android platform level.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "key", "type", "value"});
            cursor.addRow(new Object[] {1, "_build_info_sdk_int_", 1, String.valueOf(Build.SDK_INT)});
            return cursor;
        }

        /**
         * The remaining provider methods are inert: creation succeeds, and type, insert, delete
         * and update report nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The request WeChat was started with, read back by the SDK's own Req class. */
    private Bundle sent() {
        // idle() lets pending starts happen first. Every started intent is then drained and only
        // the newest one's extras are returned, so each call leaves the queue empty. A null result
        // means nothing was started.
        idle();
        Intent last = null;
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            last = intent;
        }
        return last == null ? null : last.getExtras();
    }

    /** WeChat answers: the SDK's own channel builds the intent to the entry activity, WeChat adds its token. */
    private Activity answer(Class<? extends Activity> entry, Object message) {
        Bundle bundle = new Bundle();
        // Responses are serialized through BaseResp.toBundle. Anything else must be a
        // ShowMessageFromWX.Req, or the cast fails.
        if (message instanceof BaseResp) {
            ((BaseResp) message).toBundle(bundle);
        } else {
            ((ShowMessageFromWX.Req) message).toBundle(bundle);
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = glzp.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the intent the channel starts appears to
        // come from WeChat. That intent is taken from the queue, given the token extra, and used
        // to build the entry activity and run it through setup.
        MMessageActV2.send(new ContextWrapper(glzp) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent intent = nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    @Test
    public void authAnswersTheIdInItsState() throws Exception {
        // Before WeChat is installed, auth only shows a toast, and callback 3 never appears in the
        // Lua list.
        WeixinUtils.auth(3);
        idle();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        installWeChat();
        WeixinUtils.authWithAppId(4, "wx_other");
        // The request read back has the userinfo scope. Its state, which the Lua payload shows as
        // {"callback":4}, is echoed back unchanged in the answer.
        SendAuth.Req req = new SendAuth.Req(sent());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        resp.state = req.state;
        Activity entry = answer(WXEntryActivity.class, resp);
        // The entry activity is finishing after it has passed the answer on.
        assertTrue(entry.isFinishing());
        assertEquals(Arrays.asList("call 4 {\"errCode\":0,\"code\":\"CODE1\",\"state\":\"{\\\"callback\\\":4}\"}", "release 4"), lua());
    }

    @Test
    public void payBuildsThePayReqAndItsAnswerReachesThePayCallback() throws Exception {
        installWeChat();
        // Pay JSON that has only the appid starts nothing and releases callback 5 without a call.
        WeixinUtils.pay("{\"appid\":\"wx1\"}", 5);
        assertNull(sent());
        WeixinUtils.pay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}", 6);
        // With every field present, the request read back carries the prepay id "pp" and the
        // extData "FastPay".
        PayReq req = new PayReq();
        req.fromBundle(sent());
        assertEquals("pp", req.prepayId);
        assertEquals("FastPay", req.extData);
        // Callback 6 is released without a call, and the answer goes to callback 7, which is added
        // afterwards. The errCode -2 and the extData pass through as given.
        WeixinUtils.addPayCallback(7);
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.extData = "FastPay";
        answer(WXPayEntryActivity.class, resp);
        assertEquals(Arrays.asList("release 5", "release 6", "call 7 {\"errCode\":-2,\"extData\":\"FastPay\"}", "release 7"), lua());
    }

    @Test
    public void sharesKeepOneCallbackAndItsAnswerReachesIt() throws Exception {
        installWeChat();
        // Scene strings map to SDK scenes: "session", "timeline" and "favorite" give
        // WXSceneSession, WXSceneTimeline and WXSceneFavorite.
        WeixinUtils.shareText("{\"text\":\"hello\",\"scene\":\"session\"}", 8);
        SendMessageToWX.Req text = new SendMessageToWX.Req(sent());
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        File thumb = new File(glzp.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The shared JSON prefix names the PNG thumb file written just above, and the web share
        // loads that file into thumbData.
        String media = "{\"title\":\"T\",\"thumbFile\":\"" + thumb.getPath() + "\",";
        WeixinUtils.shareWeb(media + "\"scene\":\"timeline\",\"webpageUrl\":\"https://example.com\"}", 9);
        SendMessageToWX.Req web = new SendMessageToWX.Req(sent());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, web.scene);
        assertNotNull(web.message.thumbData);
        // sent() keeps only the newest intent, so after the music and video shares it checks the
        // video request's favorite scene.
        WeixinUtils.shareMusic(media + "\"scene\":\"session\",\"musicUrl\":\"https://example.com/a.mp3\"}", 10);
        WeixinUtils.shareVideo(media + "\"scene\":\"favorite\",\"videoUrl\":\"https://example.com/a.mp4\"}", 11);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, new SendMessageToWX.Req(sent()).scene);
        WeixinUtils.shareMiniProgram("{\"userName\":\"gh_1\",\"scene\":\"session\"}", 12);
        WeixinUtils.subscribe("{\"scene\":1,\"templateId\":\"t\"}", 13);
        // Each new share releases the callback before it. Callbacks 8 to 13 are therefore released
        // without a call, and only 14, the last one, gets the answer with its transaction.
        WeixinUtils.shareImage("{\"filepath\":\"" + thumb.getPath() + "\",\"scale\":0.5,\"scene\":\"session\"}", 14);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = "img1";
        answer(WXEntryActivity.class, resp);
        assertEquals(Arrays.asList("release 8", "release 9", "release 10", "release 11", "release 12", "release 13",
                "call 14 {\"errCode\":0,\"transaction\":\"img1\"}", "release 14"), lua());
    }

    @Test
    public void miniProgramAndWeChatRequestsAreKeptForLua() throws Exception {
        installWeChat();
        WeixinUtils.launchMiniProgram("{\"userName\":\"gh_1\",\"path\":\"/p\",\"miniprogramType\":1}", 15);
        idle();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"gift\":1}";
        // The mini program answer's extMsg reaches callback 15 and is also kept: callback 16 reads
        // it back, and after cleaning, callback 17 gets null.
        answer(WXEntryActivity.class, resp);
        WeixinUtils.getLaunchMiniProgramJSON(16);
        WeixinUtils.cleanLaunchMiniProgramJSON();
        WeixinUtils.getLaunchMiniProgramJSON(17);

        // A request from WeChat is likewise kept for Lua as JSON with its type and messageExt
        // until it is cleaned, after which callback 19 gets null.
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage();
        show.message.messageExt = "room=9";
        answer(WXEntryActivity.class, show);
        WeixinUtils.getFromWXReqJSON(18);
        WeixinUtils.cleanFromWXReqJSON();
        WeixinUtils.getFromWXReqJSON(19);
        assertEquals(Arrays.asList("call 15 {\"gift\":1}", "release 15", "call 16 {\"gift\":1}", "release 16", "call 17 null", "release 17",
                "call 18 {\"type\":4,\"messageExt\":\"room=9\"}", "release 18", "call 19 null", "release 19"), lua());
    }

    @Test
    public void subscribeAnswerCarriesTheUsersChoice() throws Exception {
        installWeChat();
        String[] actions = {"confirm", "cancel"};
        // Each pass makes a subscribe request for callback 20 or 21. sent() drains that request,
        // so the nextStarted() inside answer() picks up the answer's own intent rather than the
        // request.
        for (int i = 0; i < actions.length; i++) {
            WeixinUtils.subscribe("{\"scene\":1,\"templateId\":\"t\"}", 20 + i);
            sent();
            ShowMessageFromWX.Req answer = new ShowMessageFromWX.Req(); // the SDK reads it into a SubscribeMessage.Resp
            answer.message = new WXMediaMessage();
            // The subscribe answer travels as a messageExt query string. Its openid, template_id,
            // scene and action fields appear as openId, templateID, scene and action, so
            // action=cancel gives "action":"cancel" to callback 21.
            answer.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage&openid=o1&template_id=t&scene=1&action=" + actions[i];
            answer(WXEntryActivity.class, answer);
        }
        String resp = "{\"errCode\":0,\"openId\":\"o1\",\"templateID\":\"t\",\"scene\":1,\"action\":";
        assertEquals(Arrays.asList("call 20 " + resp + "\"confirm\"}", "release 20",
                "call 21 " + resp + "\"cancel\"}", "release 21"), lua());
    }

    @Test
    public void weChatRequestOpensTheGameWhenItIsNotRunning() throws Exception {
        installWeChat();
        // With the activity destroyed and both statics set to null, the request arrives as it
        // would in a new process.
        controller.pause().stop().destroy();
        set(App.class, "s_instance", null); // a new process: no game yet, WeChat not registered
        set(WeixinUtils.class, "instance", null);
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage();
        show.message.messageExt = "room=9";
        // Here the request starts the game activity instead. Once that activity is built from the
        // launch intent, the kept request reaches callback 22 and auth works again.
        answer(WXEntryActivity.class, show);
        Intent launch = nextStarted();
        assertEquals(Glzp.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(Glzp.class, launch).setup();
        WeixinUtils.getFromWXReqJSON(22);
        WeixinUtils.auth(23);
        assertEquals("snsapi_userinfo", new SendAuth.Req(sent()).scope);
        // Callback 23 gets no answer, so the Lua list holds only the two entries for 22.
        assertEquals(Arrays.asList("call 22 {\"type\":4,\"messageExt\":\"room=9\"}", "release 22"), lua());
    }
}
