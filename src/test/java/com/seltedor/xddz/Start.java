package com.seltedor.xddz;

import android.content.Intent;
import android.net.Uri;

import com.seltedor.utils.ToolUtils;

import org.junit.Test;

/**
 * The start (mvn -q test -Dtest=Start): Glzp is built from the launcher intent through create,
 * start and resume, then handed a deep link through onNewIntent and resume, with the game's
 * open-url callback (Lua id 1) set. Prints what the app read from the link and its Lua calls.
 */
public class Start extends GlzpTest {
    @Test
    public void start() {
        System.out.println("started and resumed " + glzp.getComponentName());
        ToolUtils.addOpenUrlCallback(1);
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("comlkgamexddz://open?game=G&roomid=R&extend=E"))).resume();
        System.out.println("game=" + ToolUtils.getUriName() + " roomid=" + ToolUtils.getUriRoomId()
                + " extend=" + ToolUtils.getUriExtend());
        System.out.println("Lua calls: " + lua());
    }
}
