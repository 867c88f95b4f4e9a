/*
 * Checks PermissionUtils' Lua-facing requests and checks through the shadowed activity's
 * permission requests and grants. Answers come back as JSON keyed by the short names CAMERA,
 * VOICE, MAP and STORAGE, with 1 for each granted permission and denied ones left out; the checks
 * answer with result 0 or 1.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.seltedor.utils.permission.PermissionUtils;
import com.seltedor.xddz.GlzpTest;

import java.util.Arrays;

import org.junit.Test;

public class PermissionUtilsTest extends GlzpTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    private String[] requested() {
        return shadowOf(glzp).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void requestForLuaAnswersWithTheGrantedKeys() {
        PermissionUtils.requestPermissionsForLua(Manifest.permission.CAMERA, 3);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, requested());
        // Request code 1 is the code the helper's request uses, so this result goes back to
        // callback 3.
        glzp.onRequestPermissionsResult(1, requested(), new int[] {GRANTED});
        assertEquals(Arrays.asList("call 3 {\"CAMERA\":1}"), lua());
    }

    @Test
    public void emptyRequestAsksTheThreeDefaultsAndAPartialGrantKeepsOnlyTheGrantedKeys() {
        PermissionUtils.requestPermissionsForLua("", 4);
        String[] defaults = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(defaults, requested());
        glzp.onRequestPermissionsResult(1, defaults, new int[] {GRANTED, DENIED, GRANTED});
        // RECORD_AUDIO answers as VOICE and ACCESS_FINE_LOCATION as MAP; READ_PHONE_STATE is
        // denied and so is absent.
        assertEquals(Arrays.asList("call 4 {\"VOICE\":1,\"MAP\":1}"), lua());
        // Another request code is not this helper's; the held permissions go straight to Lua.
        glzp.onRequestPermissionsResult(2, defaults, new int[] {GRANTED, GRANTED, GRANTED});
        shadowOf(glzp.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.requestPermissionsForLua(Manifest.permission.WRITE_EXTERNAL_STORAGE, 5);
        // The already-held permission is answered at once, as entry 1, with STORAGE.
        assertEquals("call 5 {\"STORAGE\":1}", lua().get(1));
    }

    @Test
    public void permissionChecksAnswerLua() {
        PermissionUtils.hasPermissionForLua(Manifest.permission.CAMERA, 6);
        // Granting on the application changes the second check's answer from 0 to 1.
        shadowOf(glzp.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtils.hasPermissionForLua(Manifest.permission.CAMERA, 6);
        // The install permission follows the package manager's canRequestPackageInstalls flag: 0
        // before it is set, 1 after.
        PermissionUtils.hasInstallUnKnownApkPermission(7);
        shadowOf(glzp.getPackageManager()).setCanRequestPackageInstalls(true);
        PermissionUtils.hasInstallUnKnownApkPermission(7);
        assertEquals(Arrays.asList("call 6 {\"result\":0}", "call 6 {\"result\":1}", "call 7 {\"result\":0}", "call 7 {\"result\":1}"), lua());
    }
}
