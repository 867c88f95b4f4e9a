package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.Surface;
import android.view.View;

import com.seltedor.xddz.GlzpTest;

import java.util.Arrays;

import org.junit.Test;

public class AdaptiveUtilsTest extends GlzpTest {
    @Test
    public void safeAreaMovesTheNotchWithTheRotation() {
        Display display = glzp.getWindowManager().getDefaultDisplay();
        shadowOf(display).setWidth(2340);
        shadowOf(display).setHeight(1080);
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        for (int rotation : rotations) {
            shadowOf(display).setRotation(rotation);
            AdaptiveUtils.getScreenSafeArea(rotation + 1);
        }
        AdaptiveUtils.getScreenSafeArea(-1);
        assertEquals(Arrays.asList(
                "call 1 {\"left\":0,\"right\":0,\"top\":44,\"bottom\":0}", "release 1",
                "call 2 {\"left\":44,\"right\":44,\"top\":0,\"bottom\":0}", "release 2",
                "call 3 {\"left\":0,\"right\":0,\"top\":0,\"bottom\":44}", "release 3",
                "call 4 {\"left\":44,\"right\":44,\"top\":0,\"bottom\":0}", "release 4"), lua());
        shadowOf(display).setWidth(2160);
        AdaptiveUtils.getScreenSafeArea(5);
        assertEquals("call 5 {\"left\":0,\"right\":0,\"top\":0,\"bottom\":0}", lua().get(8));
    }

    @Test
    public void hideBottomUIMenuSetsStickyImmersiveFlags() {
        View decor = glzp.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        AdaptiveUtils.hideBottomUIMenu();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
    }

    @Test
    public void screenRotationKeepsOneCallback() {
        AdaptiveUtils.registerScreenRotation(5);
        AdaptiveUtils.registerScreenRotation(6);
        AdaptiveUtils.unregisterScreenRotation();
        AdaptiveUtils.unregisterScreenRotation();
        assertEquals(Arrays.asList("release 5", "release 6"), lua());
    }
}
