/*
 * Drives TencentUtils' QQ share functions as Lua would call them. Without QQ installed, a share
 * fails at once with a toast and an error answer. With a package of QQ's name installed, each
 * share starts an activity for result, and the test checks the extras the request carries. It then
 * feeds a result back through the activity and checks the toast and the JSON answer. In that
 * answer, result "0" is success, "1" is cancel and "2" is error, and each callback id is answered
 * once and then released.
 */
package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.seltedor.xddz.GlzpTest;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class TencentUtilsTest extends GlzpTest {
    /**
     * Installs a package under QQ's name so the share's installed check passes, and runs the
     * share. It idles so work posted to the main looper has run, then returns the activity started
     * for result. It also requires QQ's share request code, which later routes receiveResult back
     * to the share.
     */
    private ShadowActivity.IntentForResult installQQAndShare(Runnable share) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(glzp.getPackageManager()).installPackage(qq);
        share.run();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(glzp).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, started.requestCode);
        return started;
    }

    @Test
    public void shareWithoutQQShowsTheError() {
        // QQ is not installed here, so this share fails before anything is started.
        TencentUtils.shareImageText("{\"title\":\"T\"}", 3);
        idle();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("call 3 {\"result\":\"2\", \"errorDescription\":\"请先安装QQ\"}", "release 3"), lua());
    }

    @Test
    public void completedShareAnswersItsIdOnce() {
        Intent share = installQQAndShare(() -> TencentUtils.shareImageText(
                "{\"title\":\"T\",\"content\":\"S\",\"target_url\":\"https://example.com\",\"image_url\":\"https://example.com/a.png\",\"app_name\":\"xddz\",\"flag_qzone\":1}", 4)).intent;
        // The Lua keys are renamed on the way: content becomes summary, target_url becomes
        // targetUrl, image_url becomes imageUrl and flag_qzone 1 becomes cflag 1. An image-text
        // share has req_type 1.
        assertEquals(1, share.getIntExtra("req_type", 0));
        assertEquals("S", share.getStringExtra("summary"));
        assertEquals("https://example.com", share.getStringExtra("targetUrl"));
        assertEquals("https://example.com/a.png", share.getStringExtra("imageUrl"));
        assertEquals(1, share.getIntExtra("cflag", 0));
        // The same OK result is delivered twice, yet the log holds one call and one release, so
        // the callback answers only the first.
        shadowOf(glzp).receiveResult(share, Activity.RESULT_OK, new Intent());
        shadowOf(glzp).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("call 4 {\"result\":\"0\"}", "release 4"), lua());
    }

    @Test
    public void cancelAndErrorAnswers() {
        Intent music = installQQAndShare(() -> TencentUtils.shareMusic("{\"audio_url\":\"https://example.com/a.mp3\"}", 5)).intent;
        // A music share has req_type 2 and keeps audio_url under the same key.
        assertEquals(2, music.getIntExtra("req_type", 0));
        assertEquals("https://example.com/a.mp3", music.getStringExtra("audio_url"));
        // A cancelled result with no data intent gives result "1" and the cancel text as
        // errorDescription.
        shadowOf(glzp).receiveResult(music, Activity.RESULT_CANCELED, null);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("call 5 {\"result\":\"1\", \"errorDescription\":\"取消分享\"}", "release 5"), lua());

        Intent image = installQQAndShare(() -> TencentUtils.shareImage("{\"image_url\":\"/sdcard/a.png\"}", 6)).intent;
        // An image share has req_type 5, and its path goes to imageLocalUrl.
        assertEquals(5, image.getIntExtra("req_type", 0));
        assertEquals("/sdcard/a.png", image.getStringExtra("imageLocalUrl"));
        // The result code is OK, but the data carries error_code -4. So the answer is an error,
        // result "2", with error_detail's text as its description: an OK code alone does not mean
        // success.
        shadowOf(glzp).receiveResult(image, Activity.RESULT_OK, new Intent().putExtra("error_code", -4).putExtra("error_detail", "分享失败"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The log still holds the music share's call and release at positions 0 and 1, so this
        // share's two entries are at 2 and 3.
        assertEquals(Arrays.asList("call 6 {\"result\":\"2\", \"errorDescription\":\"分享失败\"}", "release 6"), lua().subList(2, 4));
    }

    @Test
    public void appAndQzoneSharesBuildTheirBundles() {
        Intent app = installQQAndShare(() -> TencentUtils.shareApp("{\"title\":\"T\"}", 7)).intent;
        // An app share has req_type 6.
        assertEquals(6, app.getIntExtra("req_type", 0));
        Intent qzone = installQQAndShare(() -> TencentUtils.shareQzone("{\"image_url\":[\"https://example.com/1.png\",\"https://example.com/2.png\"]}", 8)).intent;
        // A JSON array under image_url becomes a string list extra named imageUrl, in the same
        // order.
        assertEquals(Arrays.asList("https://example.com/1.png", "https://example.com/2.png"), qzone.getStringArrayListExtra("imageUrl"));
    }
}
