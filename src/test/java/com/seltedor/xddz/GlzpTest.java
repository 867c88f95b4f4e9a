package com.seltedor.xddz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.pay.AlipayUtils;
import com.seltedor.utils.AmapManager;
import com.seltedor.utils.CallPhoneUtils;
import com.seltedor.utils.NetWorkStateReceiver;
import com.seltedor.utils.NetWorkUtils;
import com.seltedor.utils.PushManager;
import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.permission.PermissionUtils;
import com.seltedor.utils.wx.WeixinUtils;
import com.seltedor.webutils.WebUtils;
import com.tencent.TencentUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Glzp for each test as Android starts it, from the manifest's launcher intent. Robolectric
 * keeps the app's singletons across tests, bound to an earlier test's activity: they are let go
 * first, so that this test's Glzp binds them again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GlzpTest {
    private static final Class<?>[] SINGLETONS = {App.class, ToolUtils.class, AmapManager.class, NetWorkUtils.class,
            NetWorkStateReceiver.class, CallPhoneUtils.class, PushManager.class, PermissionUtils.class,
            WeixinUtils.class, AlipayUtils.class, WebUtils.class, TencentUtils.class};
    protected ActivityController<Glzp> controller;
    protected Glzp glzp;

    @Before
    public void startGlzp() throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || Activity.class.isAssignableFrom(f.getType()))) {
                    set(c, f.getName(), null);
                }
            }
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seltedor.xddz");
        controller = Robolectric.buildActivity(Glzp.class, launch).setup();
        glzp = controller.get();
        set(PermissionUtils.class, "m_activity", glzp); // which it reads once, as its class loads
        set(PermissionUtils.class, "jsonData", new org.json.JSONObject());
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    protected static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs what the app posted to the main looper (and so to the GL thread). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that a helper thread posts. */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected Intent nextStarted() {
        return shadowOf(glzp.getApplication()).getNextStartedActivity();
    }

    /** The Lua calls and releases made since the test began. */
    protected static List<String> lua() {
        idle();
        return new ArrayList<String>(Cocos2dxLuaJavaBridge.calls);
    }
}
