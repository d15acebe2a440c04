/*
 * Checks ConnectivityReceiver by sending connectivity broadcasts that carry a fabricated Wi-Fi
 * NetworkInfo, and recording what its static listener hears. Each broadcast idles the main looper,
 * so the receiver has run before the next one is sent. The test expects CONNECTING to be dropped,
 * the other two states to map to true and false, and isConnected to report false when no active
 * network is set.
 */
package com.chat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(NetworkInfo.DetailedState state) {
        // The coarse State is derived from the detailed one: CONNECTED and CONNECTING map to their
        // own states, and everything else maps to DISCONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                        : state == NetworkInfo.DetailedState.CONNECTING ? NetworkInfo.State.CONNECTING : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyConnectedAndDisconnectedReachListener() {
        List<Boolean> heard = new ArrayList<>();
        // Assigned through the class, so it replaces any listener set elsewhere in the process.
        ConnectivityReceiver.connectivityReceiverListener = heard::add;
        broadcast(NetworkInfo.DetailedState.CONNECTED);
        broadcast(NetworkInfo.DetailedState.CONNECTING);
        broadcast(NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(List.of(true, false), heard);

        // With no active network, isConnected is expected to be false whatever the earlier
        // broadcasts said.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConnectivityReceiver.isConnected());
    }
}
