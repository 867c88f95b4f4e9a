/*
 * Checks Glzp's lifecycle wiring under Robolectric. It covers the broadcast receivers registered
 * on resume and the network one dropped on pause, and a deep link delivered through onNewIntent
 * that is parsed into game, room and extend values for the Lua open-url callback. It also covers
 * orientation requests that answer their Lua callback. Each test begins with GlzpTest's freshly
 * set-up activity and an empty Lua log, and reads results through lua(), which first runs work
 * posted to the main looper. Log entries read "call <id> <text>" when a callback is answered and
 * "release <id>" when it is let go.
 */
package com.seltedor.xddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.seltedor.utils.NetWorkStateReceiver;
import com.seltedor.utils.ToolUtils;

import java.util.Arrays;

import org.junit.Test;

public class GlzpLifecycleTest extends GlzpTest {
    /**
     * Counts the receivers registered at run time in the shadowed application whose filters match
     * an intent carrying only this action.
     */
    private int receivers(String action) {
        return shadowOf(glzp.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void resumeRegistersReceiversAndPauseDropsTheNetworkOne() {
        // App's static context must be this test's activity; GlzpTest clears such static fields
        // before building it, so a stale earlier activity would fail here.
        assertEquals(glzp, App.getInstance().getContext());
        // Exactly one: a second registration of the connectivity receiver during setup's create,
        // start and resume would make this 2.
        assertEquals(1, receivers(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(receivers(Intent.ACTION_BATTERY_CHANGED) > 0);
        controller.pause();
        assertEquals(0, receivers(ConnectivityManager.CONNECTIVITY_ACTION));
        // After pause, getState reports both links off, in this exact text with a space after the
        // comma.
        assertEquals("{\"wifi\":false, \"mobile\":false}", NetWorkStateReceiver.getState());
    }

    @Test
    public void deepLinkIsReadAndReachesTheOpenUrlCallback() {
        ToolUtils.addOpenUrlCallback(4);
        // The link arrives as Android delivers one to a running activity: paused, handed the new
        // intent, then resumed.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("comlkgamexddz://open?game=G&roomid=R&extend=E"))).resume();
        // The callback is answered once with the three query values as JSON and is not released
        // yet; the release only comes from delOpenUrlCallback below.
        assertEquals(Arrays.asList("call 4 {\"game\":\"G\",\"roomid\":\"R\",\"extend\":\"E\"}"), lua());
        assertEquals("G", ToolUtils.getUriName());
        assertEquals("R", ToolUtils.getUriRoomId());
        assertEquals("E", ToolUtils.getUriExtend());

        // An http link clears the stored name and extend to "" instead of keeping G and E. The
        // log's second entry below is the release, so this link made no Lua call.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://open?game=X"))).resume();
        assertEquals("", ToolUtils.getUriName());
        assertEquals("", ToolUtils.getUriExtend());
        ToolUtils.delOpenUrlCallback();
        assertEquals("release 4", lua().get(1));
    }

    @Test
    public void orientationChangeAnswersItsCallbackOnce() {
        ToolUtils.changeOrientationToLandscape(6);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, glzp.getRequestedOrientation());
        Configuration landscape = new Configuration(glzp.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same change is delivered twice, yet the log holds one call followed by the release,
        // so the callback is dropped after its first answer.
        glzp.onConfigurationChanged(landscape);
        glzp.onConfigurationChanged(landscape);
        assertEquals(Arrays.asList("call 6 ORIENTATION_LANDSCAPE", "release 6"), lua());

        // "LandscapeLeft" maps to reverse landscape. Callback 8 is answered with an empty text
        // even though no configuration change is delivered for it.
        ToolUtils.fixLandscape("LandscapeLeft", 8);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, glzp.getRequestedOrientation());
        assertTrue(lua().contains("call 8 "));
    }
}
