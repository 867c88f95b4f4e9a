/*
 * Drives AlipayUtils' pay and share entry points under Robolectric and checks what reaches Lua,
 * which toasts are shown and which intents are started toward the Alipay package. lua() lists each
 * Lua callback call and release in order, so the assertions also fix when a callback is released.
 * Share tests first install the Alipay package through the shadow package manager.
 */
package com.alipay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseResp;
import com.seltedor.xddz.GlzpTest;
import com.seltedor.xddz.apshare.ShareEntryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AlipayUtilsTest extends GlzpTest {
    private void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        // A package with Alipay's package name is enough for the share helpers' installed check.
        alipay.packageName = APAPIFactory.ALIPAY_PACKAGE;
        shadowOf(glzp.getPackageManager()).installPackage(alipay);
    }

    @Test
    public void payAndPayV2AnswerLuaWithPayTasksStatus() throws Exception {
        AlipayUtils.pay("partner=\"1\"&out_trade_no=\"2\"", "sig+n", 3);
        await(() -> !lua().isEmpty());
        AlipayUtils.payV2("app_id=1&biz_content=x", 4);
        await(() -> lua().size() > 2);
        // Lua entries 0 and 2 are the two pay answers, and each accepts any numeric status; the
        // entry between them is not checked here.
        assertTrue(lua().get(0).matches("call 3 \\{\"resultStatus\":\"\\d+\"\\}"));
        assertTrue(lua().get(2).matches("call 4 \\{\"resultStatus\":\"\\d+\"\\}"));
    }

    @Test
    public void eachPayStatusShowsItsToast() throws Exception {
        // mHandler is private, so reflection reaches it in order to deliver result messages
        // without a real payment.
        Field field = AlipayUtils.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(AlipayUtils.getInstance());
        String[][] toasts = {{"9000", "支付成功"}, {"8000", "支付宝：8000,支付结果确认中"}, {"4000", "支付宝：4000,订单支付失败"},
                {"6001", "支付取消"}, {"6002", "支付宝：6002,网络连接出错"}, {"6004", "支付宝：6004,支付结果未知，如已付款但未收到金币，请联系客服查询"},
                {"5000", "支付宝支付出错，错误代码：[5000]，请联系支付宝查询"}};
        for (String[] toast : toasts) {
            // An empty order is started before each injected status; the Lua entries after the
            // first are not asserted.
            AlipayUtils.payV2("", 5);
            Message msg = Message.obtain(handler, 1, Collections.singletonMap("resultStatus", toast[0]));
            handler.handleMessage(msg);
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("call 5 {\"resultStatus\":\"9000\"}", lua().get(0));
    }

    @Test
    public void sharesNeedAlipayAndKeepOneCallback() {
        AlipayUtils.sendText("{\"text\":\"hi\"}", 6);
        idle();
        // Without Alipay installed, the first share only shows the install prompt, and its
        // callback 6 is neither called nor released.
        assertEquals("请先安装支付宝！", ShadowToast.getTextOfLatestToast());
        installAlipay();
        AlipayUtils.sendWebByUrl("{\"wepageUrl\":\"https://example.com\",\"title\":\"T\",\"scene\":1}", 7);
        idle();
        Intent web = nextStarted();
        assertEquals(APAPIFactory.ALIPAY_PACKAGE, web.getPackage());
        assertEquals("https://example.com", web.getStringExtra("webpageUrl"));
        assertEquals(1, web.getIntExtra("scene", 0));
        assertTrue(web.getStringExtra("transaction").startsWith("WebShare"));
        AlipayUtils.sendWebByData("{\"wepageUrl\":\"https://example.com\",\"thumbFile\":\"/no/thumb.png\"}", 8);
        AlipayUtils.sendText("{\"text\":\"hi\"}", 9);
        AlipayUtils.sendPhotoByUrl("{\"imageUrl\":\"https://example.com/a.png\"}", 10);
        AlipayUtils.sendPhotoByData("{\"filepath\":\"/no/such.png\"}", 11);
        idle();
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        // Each new share releases the previously held callback, so 8, 9 and 10 release 7, 8 and 9.
        // The missing file stops 11 before it replaces 10, and only adds a toast.
        assertEquals(Arrays.asList("release 7", "release 8", "release 9"), lua());
    }

    @Test
    public void alipaysAnswerReachesTheShareCallbackAndCloses() throws Exception {
        installAlipay();
        File photo = new File(glzp.getCacheDir(), "photo.png");
        photo.createNewFile();
        AlipayUtils.sendPhotoByData("{\"filepath\":\"" + photo.getPath() + "\"}", 12);
        idle();
        // The started intent carries the photo path as imagePath, and callback 12 is now held for
        // the answer.
        assertEquals(photo.getPath(), nextStarted().getStringExtra("imagePath"));
        // ShareEntryActivity reads the app id from the share_config preferences, as the APPID
        // check below shows.
        glzp.getSharedPreferences("share_config", Context.MODE_PRIVATE).edit().putString("appId", "2021000").commit();
        Intent answer = new Intent(glzp, ShareEntryActivity.class).putExtra(BaseResp.KEY_ERR_CODE, -2)
                .putExtra(BaseResp.KEY_ERR_STR, "cancel").putExtra(BaseResp.KEY_TRANSACTION, "ImageShare1");
        Activity entry = Robolectric.buildActivity(ShareEntryActivity.class, answer).setup().get();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // A cancel (-2) shows the cancel toast, calls callback 12 with errCode, errStr and
        // transaction, and then releases it.
        assertEquals(Arrays.asList("call 12 {\"errCode\":-2,\"errStr\":\"cancel\",\"transaction\":\"ImageShare1\"}", "release 12"), lua());
        Robolectric.buildActivity(ShareEntryActivity.class, answer.putExtra(BaseResp.KEY_ERR_CODE, -3)).setup();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals("2021000", AlipayUtils.APPID);
        // APPID is static, so it is put back for later tests.
        AlipayUtils.APPID = "YOUR_ALIPAY_APP_ID";
    }
}
