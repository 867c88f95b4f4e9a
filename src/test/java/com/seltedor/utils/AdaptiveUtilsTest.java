/*
 * Checks AdaptiveUtils against a shadowed display, decor view and accelerometer, and reads through
 * lua() what reached Lua. The safe-area test fixes a 44-pixel inset that follows the rotation. The
 * immersive test fixes the exact flag set. The rotation test fixes that only the latest registered
 * callback hears changes of landscape side, once each.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import com.seltedor.xddz.GlzpTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class AdaptiveUtilsTest extends GlzpTest {
    @Test
    public void safeAreaMovesTheNotchWithTheRotation() {
        Display display = glzp.getWindowManager().getDefaultDisplay();
        // A 2340 by 1080 screen (ratio about 2.17) gets the 44 inset, while 2160 by 1080 below
        // (ratio 2.0) gets none, so the inset depends on the screen's proportions.
        shadowOf(display).setWidth(2340);
        shadowOf(display).setHeight(1080);
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        for (int rotation : rotations) {
            shadowOf(display).setRotation(rotation);
            // Callbacks 1 to 4 match rotations 0 to 3; each gets one answer and is then released.
            AdaptiveUtils.getScreenSafeArea(rotation + 1);
        }
        // A callback id of -1 yields no Lua entry.
        AdaptiveUtils.getScreenSafeArea(-1);
        // Rotation 0 puts the inset on top and 180 puts it on the bottom; both side rotations put
        // it on left and right.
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
    public void screenRotationTellsLuaEachChangeOfLandscapeSide() {
        SensorManager sensors = (SensorManager) glzp.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Registering 6 releases 5 first, so only 6 hears the turns.
        AdaptiveUtils.registerScreenRotation(5);
        AdaptiveUtils.registerScreenRotation(6);
        float[][] turns = {{-9.8f, 0, 0}, {9.8f, 0, 0}, {9.8f, 1, 0}, {-9.8f, 0, 0}}; // 90, 270, 270, 90 degrees
        for (float[] values : turns) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        }
        idle();
        AdaptiveUtils.unregisterScreenRotation();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, turns[1]).build());
        AdaptiveUtils.unregisterScreenRotation();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        // The repeated 270 reading and the event sent after unregistering add nothing, and the
        // second unregister releases nothing more.
        assertEquals(Arrays.asList("release 5", "call 6 ROTATION_270", "call 6 ROTATION_90", "release 6"), lua());
    }
}
