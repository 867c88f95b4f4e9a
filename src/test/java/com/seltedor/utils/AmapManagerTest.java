/*
 * Runs AmapManager's position requests and checks the JSON each one sends to Lua, the
 * authorization status it leaves and the release of callbacks. getLocationAuthorizationStatus
 * reads 1 before any answer and 0 after a successful one; a permission error turns
 * isLocationAuthorizationOpen false.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.seltedor.xddz.GlzpTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The Amap client starts here, but with no Amap server it gives no answer: the test hands its
 * listener the location as the client does.
 */
public class AmapManagerTest extends GlzpTest {
    @Test
    public void devicePositionReachesTheCallback() throws Exception {
        assertEquals(1, AmapManager.getLocationAuthorizationStatus());
        AmapManager.getDevicePos(3);
        AMapLocationClient client = AmapManager.getInstance().mLocationClient;
        assertNotNull(client);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        location.setAddress("湖北省武汉市");
        AmapManager.getInstance().onLocationChanged(location);
        // The Lua payload follows the "call 3 " prefix, so it is parsed as JSON after that prefix.
        JSONObject json = new JSONObject(lua().get(0).substring("call 3 ".length()));
        assertEquals("success", json.getString("result"));
        assertEquals(30.5, json.getDouble("latitude"), 0);
        assertEquals(114.25, json.getDouble("longitude"), 0);
        assertEquals("湖北省武汉市", json.getString("address"));
        assertEquals(0, AmapManager.getLocationAuthorizationStatus());
        assertTrue(AmapManager.isLocationAuthorizationOpen());

        AmapManager.getDevicePos(4);
        // A new request builds a new client and releases callback 3 before callback 4 is answered.
        assertNotSame(client, AmapManager.getInstance().mLocationClient);
        location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        location.setErrorInfo("no permission");
        AmapManager.getInstance().onLocationChanged(location);
        assertEquals("release 3", lua().get(1));
        // ERROR_CODE_FAILURE_LOCATION_PERMISSION shows up as ErrCode:12 in the failure message,
        // which is checked only by its prefix.
        assertTrue(lua().get(2).startsWith("call 4 {\"result\":\"failed\", \"err\":\"location Error, ErrCode:12, errInfo:no permission"));
        assertFalse(AmapManager.isLocationAuthorizationOpen());
        // stopManager drops the client and releases the held callback 4.
        AmapManager.stopManager();
        assertNull(AmapManager.getInstance().mLocationClient);
        assertEquals("release 4", lua().get(3));
    }

    @Test
    public void destroyLetsTheClientAndCallbackGo() {
        AmapManager.getDevicePos(5);
        // destoryManager likewise drops the client and releases the pending callback, without
        // calling Lua.
        AmapManager.destoryManager();
        assertNull(AmapManager.getInstance().mLocationClient);
        assertEquals(Arrays.asList("release 5"), lua());
    }
}
