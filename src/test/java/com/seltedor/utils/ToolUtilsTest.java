/*
 * Robolectric tests for the static ToolUtils helpers, run against the game activity glzp that
 * GlzpTest provides. A test calls a helper, lets pending work run with idle() or await() where
 * needed, and then checks the result through shadows: toasts, started intents taken one at a time
 * with nextStarted(), content-resolver inserts, or the Lua traffic that lua() returns as "call N
 * payload" and "release N" strings. The lua() list grows over the course of a test, so later
 * checks index past earlier entries. Permission flows are finished by calling the activity's
 * onRequestPermissionsResult by hand with request code 1.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.ActivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.seltedor.xddz.GlzpTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ToolUtilsTest extends GlzpTest {
    @Test
    public void toastShowsTheText() {
        ToolUtils.showTextbox("你好");
        // idle() runs the posted work first, because the toast is read only after that work has
        // run.
        idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiedTextReachesTheClipCallback() throws Exception {
        // While the clipboard is still empty, asking for its text makes no Lua entry within the 50
        // ms wait, and callback 2 is not released either.
        ToolUtils.getClipText(2);
        Thread.sleep(50);
        assertTrue(lua().isEmpty());
        // The copy is waited for, not assumed, so the test polls hasPrimaryClip before reading
        // back. Callback 3 then gets the text in a single call and is released after it.
        ToolUtils.copyText("room 42");
        ClipboardManager cm = (ClipboardManager) glzp.getSystemService(Context.CLIPBOARD_SERVICE);
        await(() -> cm.hasPrimaryClip());
        ToolUtils.getClipText(3);
        await(() -> !lua().isEmpty());
        assertEquals(Arrays.asList("call 3 room 42", "release 3"), lua());
    }

    @Test
    public void savePictureFromDataAndFromPath() throws Exception {
        // A 4x4 ARGB bitmap compressed to PNG and Base64-encoded gives savePicWithData real image
        // data. It answers callback 5 at once with an empty payload and inserts one row through
        // the content resolver.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        ToolUtils.savePicWithData(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), 5);
        assertEquals(Arrays.asList("call 5 ", "release 5"), lua());
        assertEquals(1, shadowOf(glzp.getContentResolver()).getInsertStatements().size());

        // Saving from a path first asks for READ_EXTERNAL_STORAGE. Answering request code 1 with a
        // denial shows the toast instead of calling Lua.
        ToolUtils.savePicWithPath("/no/such.png", 6);
        glzp.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请先授权以使用保存图片功能", ShadowToast.getTextOfLatestToast());
        // After a grant, the missing file still yields {"result":false}. contains is used because
        // the Lua list also holds the earlier entries.
        ToolUtils.savePicWithPath("/no/such.png", 7);
        glzp.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(lua().contains("call 7 {\"result\":false}"));
    }

    @Test
    public void storagePathsFollowTheMountStateAndDeviceFacts() {
        // Before the storage state is set to mounted, both path helpers return an empty string.
        // Once it is mounted, both return the same absolute external directory.
        assertEquals("", ToolUtils.getExternalStorageDirectory());
        assertEquals("", ToolUtils.getSystemSdcardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(sd, ToolUtils.getExternalStorageDirectory());
        assertEquals(sd, ToolUtils.getSystemSdcardPath());
        assertEquals("35", ToolUtils.getSystemVersion());
        assertEquals(Build.BRAND, ToolUtils.getDeviceBrand());
    }

    @Test
    public void batteryBroadcastsReachLevelStateAndTheCallback() {
        // Before any battery broadcast, the state is the literal "UnKnow". Callback 8 is
        // registered to hear later changes.
        assertEquals("UnKnow", ToolUtils.getBatteryState());
        ToolUtils.onBatteryChanged(8);
        idle();
        // Level 45 on scale 100 reads back as 0.45f, and the charging status reads back as
        // "Charging".
        Intent charging = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING);
        // Android hands the broadcast to the receivers on the main thread; Lua hears it on the GL thread.
        for (BroadcastReceiver receiver : shadowOf(glzp.getApplication()).getReceiversForIntent(charging)) {
            receiver.onReceive(glzp, charging);
        }
        // Right after onReceive the bridge has recorded nothing yet. lua() then yields exactly one
        // entry, the call 8 payload that starts with the level and scale.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
        List<String> calls = lua();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("call 8 {\"level\":45,\"scale\":100,"));
        assertEquals(0.45f, ToolUtils.getBatteryLevel(), 1e-6);
        assertEquals("Charging", ToolUtils.getBatteryState());
        // A discharging broadcast with no level extras still moves the state to "Unplugged" and
        // adds a second call 8 entry to the list.
        glzp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals("Unplugged", ToolUtils.getBatteryState());

        // Paused, the game stops its battery receiver; Lua may ask for the changes again.
        controller.pause();
        ToolUtils.onBatteryChanged(9);
        idle();
        glzp.sendBroadcast(charging);
        // Index 2 comes right after the two call 8 entries, so the call 9 answer to the charging
        // broadcast is the first entry after pausing.
        assertTrue(lua().get(2).startsWith("call 9 {\"level\":45,"));
    }

    @Test
    public void installPackageUsesTheFileProvider() throws Exception {
        // installPackage addresses the APK by a content URI under the app's file provider rather
        // than by its file path. It also sets the flag that grants the installer read access to
        // that URI.
        File apk = new File(glzp.getCacheDir(), "game.apk");
        apk.createNewFile();
        ToolUtils.installPackage(apk.getPath());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.seltedor.xddz.fileprovider/cache/game.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // openInstallUnKnownApk opens the unknown-sources settings screen and points it at this
        // package through a package: URI.
        ToolUtils.openInstallUnKnownApk();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.seltedor.xddz", settings.getDataString());
    }

    @Test
    public void otherAppsAreFoundAndLaunched() {
        // Without a launchable activity for the package, isInstalled is false and launchApp starts
        // nothing. openThirdApp then shows a toast that names the app by its second argument.
        assertFalse(ToolUtils.isInstalled("com.other.game"));
        ToolUtils.launchApp("com.other.game");
        assertNull(nextStarted());
        ToolUtils.openThirdApp("com.other.game", "Other");
        assertEquals("nothing to open, 请先安装Other！", ShadowToast.getTextOfLatestToast());
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // In this setup, registering one activity with a MAIN/LAUNCHER filter is enough for
        // isInstalled to turn true and for both launch helpers to start that component.
        shadowOf(glzp.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(glzp.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(ToolUtils.isInstalled("com.other.game"));
        ToolUtils.launchApp("com.other.game");
        assertEquals(main, nextStarted().getComponent());
        ToolUtils.openThirdApp("com.other.game", "Other");
        assertEquals(main, nextStarted().getComponent());
    }

    @Test
    public void settingsByNameOrAction() {
        // A lowercase name such as "action_wifi_settings" becomes the matching Settings action.
        // Any other string is used verbatim as the intent action.
        ToolUtils.openSettins("action_wifi_settings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        ToolUtils.openSettins("my.settings.ACTION");
        assertEquals("my.settings.ACTION", nextStarted().getAction());
    }

    @Test
    public void callPhoneNeedsItsPermission() {
        // Without CALL_PHONE, the first call starts only the permission request. A denial then
        // starts nothing more and shows the toast.
        ToolUtils.callPhone("10086");
        glzp.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        assertEquals("请先授权以使用拨打电话功能", ShadowToast.getTextOfLatestToast());
        // Once the permission is granted, the same number is dialled directly with ACTION_CALL and
        // a tel: URI.
        shadowOf(glzp.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ToolUtils.callPhone("10086");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    /** Robolectric has no process memory: each pid gets an empty Debug.MemoryInfo. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Returns one fresh entry per pid, in the same order, so the array length matches the
         * request and no slot is null.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void memoryInfoReachesTheCallbackWithTheProcessInfo() throws Exception {
        // The payload after the "call 9 " prefix is parsed as JSON. "memoryInfo.availMem" is a
        // flat key that contains a dot, not a nested object.
        ToolUtils.getMemoryInfo(9);
        List<String> calls = lua();
        JSONObject json = new JSONObject(calls.get(0).substring("call 9 ".length()));
        assertEquals("com.seltedor.xddz", json.getJSONObject("processInfo").getString("processName"));
        assertEquals(Runtime.getRuntime().maxMemory(), json.getLong("maxMemory"));
        assertTrue(json.has("memoryInfo.availMem"));
        // used comes out as 0, which matches the empty MemoryInfo that the shadow hands back for
        // the process.
        assertEquals(0, json.getLong("used"));
        assertEquals("release 9", calls.get(1));
    }
}
