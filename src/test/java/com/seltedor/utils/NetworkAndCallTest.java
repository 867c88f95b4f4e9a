/*
 * Exercises NetWorkStateReceiver, NetWorkUtils and CallPhoneUtils through broadcasts, shadowed
 * connectivity and telephony managers, and direct listener calls, checking each JSON string that
 * reaches Lua. The helpers set one NetworkInfo both as the active network and as the network for
 * its type. The tests fix the receiver's JSON field order and spacing, signal reports sent once
 * per level, the mapping of mobile types, and the call-state codes.
 */
package com.seltedor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.seltedor.xddz.GlzpTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

public class NetworkAndCallTest extends GlzpTest {
    private NetworkInfo network(int type, boolean connected) {
        // The same connected flag drives both the detailed state and the coarse state; the subtype
        // is 0 and the network is marked available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private void connect(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) glzp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(type, connected));
        shadowOf(cm).setNetworkInfo(type, network(type, connected));
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) glzp.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void networkBroadcastsReachTheCallback() {
        NetWorkStateReceiver.addCallback(3);
        // WIFI_STATE_CHANGED with state 3 yields two Lua calls: the raw change, then
        // WIFI_STATE_ENABLED.
        glzp.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // A connected network info on the network-state broadcast is reported as WIFI_STATE_VALID.
        glzp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI, true)));
        connect(ConnectivityManager.TYPE_WIFI, true);
        glzp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Only the disconnected mobile network is now active, and the second report shows wifi,
        // mobile and connected all false.
        connect(ConnectivityManager.TYPE_MOBILE, false);
        glzp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        NetWorkStateReceiver.delCallback();
        assertEquals(Arrays.asList(
                "call 3 {\"name\":\"WIFI_STATE_CHANGED_ACTION\", \"wifiState\":3, \"action\":\"WIFI_STATE_CHANGED\"}",
                "call 3 {\"name\":\"WIFI_STATE_ENABLED\", \"action\":\"WIFI_STATE_CHANGED\"}",
                "call 3 {\"name\":\"WIFI_STATE_VALID\", \"action\":\"STATE_CHANGE\"}",
                "call 3 {\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": true, \"mobile\":false, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}",
                "call 3 {\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}",
                "release 3"), lua());
        // getState reads wifi as true here, although the last broadcast reported false.
        assertEquals("{\"wifi\":true, \"mobile\":false}", NetWorkStateReceiver.getState());
    }

    @Test
    public void signalChangesReachTheCallbackOncePerLevel() {
        connect(ConnectivityManager.TYPE_WIFI, true);
        NetWorkUtils.addCallback(4);
        // With no GSM reading (LTE, CDMA) its strength is 99, unknown: no level from it.
        NetWorkUtils.mListener.onSignalStrengthsChanged(Shadow.newInstanceOf(SignalStrength.class));
        SignalStrength signal = SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build();
        NetWorkUtils.mListener.onSignalStrengthsChanged(signal);
        // The same reading sent twice yields one Lua call, since the level has not changed.
        NetWorkUtils.mListener.onSignalStrengthsChanged(signal);
        // An RSSI of -83 dBm gives GSM strength (-83 + 113) / 2 = 15; the evdo and cdma values are
        // whatever the built SignalStrength reports, and name follows the active wifi network.
        assertEquals(Arrays.asList("call 4 {\"dbm\":-83,\"evdoDbm\":" + signal.getEvdoDbm() + ",\"cdmaDbm\":" + signal.getCdmaDbm()
                + ",\"sigLevel\":-8,\"gsmSignalStrength\":15,\"name\":\"WIFI\"}"), lua());
    }

    @Test
    public void networkTypes() {
        // No active network at all counts as NETWORK_NONE.
        shadowOf((ConnectivityManager) glzp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(NetWorkUtils.NETWORK_NONE, NetWorkUtils.getNetworkState(glzp));
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(NetWorkUtils.NETWORK_WIFI, NetWorkUtils.getNetworkState(glzp));
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, true);
        int[][] types = {{TelephonyManager.NETWORK_TYPE_LTE, NetWorkUtils.NETWORK_4G}, {TelephonyManager.NETWORK_TYPE_HSPA, NetWorkUtils.NETWORK_3G},
                {TelephonyManager.NETWORK_TYPE_EDGE, NetWorkUtils.NETWORK_2G}, {TelephonyManager.NETWORK_TYPE_NR, NetWorkUtils.NETWORK_MOBILE}};
        for (int[] type : types) {
            shadowOf(telephony()).setNetworkType(type[0]);
            assertEquals(type[1], NetWorkUtils.getNetworkState(glzp));
        }
    }

    @Test
    public void callsReachTheCallback() {
        CallPhoneUtils.addCallback(5);
        // The outgoing-call broadcast reports DIALING with state 1.
        glzp.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        glzp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        // phoneCallState answers callback 6 once, with NULL and state 0, and releases it at once,
        // while callback 5 stays held.
        CallPhoneUtils.phoneCallState(6);
        CallPhoneUtils.callPhone("10010");
        // callPhone starts an intent whose data is the tel: URI of the number.
        assertEquals("tel:10010", nextStarted().getDataString());
        idle();
        CallPhoneUtils.delCallback();
        // Listening starts with the current state, idle.
        assertEquals(Arrays.asList("call 5 {\"call\":\"DIALING\",\"state\":1}", "call 5 {\"call\":\"DISCONNECTED\",\"state\":4}",
                "call 5 {\"call\":\"INCOMING\",\"state\":2}",
                "call 5 {\"call\":\"DISCONNECTED\",\"state\":4}", "call 6 {\"call\":\"NULL\",\"state\":0}", "release 6", "release 5"), lua());
        glzp.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        // After delCallback, an outgoing call, here without a number, adds nothing to Lua.
        assertEquals(7, lua().size());
    }
}
