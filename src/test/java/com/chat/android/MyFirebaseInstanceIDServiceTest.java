/*
 * Verifies that starting MyFirebaseInstanceIDService produces a token, stores it under regId in
 * the ah_firebase preferences, and broadcasts it once locally on registrationComplete. The
 * receiver is registered first so the broadcast cannot be missed. getFCMToken is expected to
 * return an empty string, not null, before the service has run.
 */
package com.chat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshStoresAndBroadcastsToken() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));
        assertEquals("", MyFirebaseInstanceIDService.getFCMToken(app));

        // Creates the service and delivers a start command with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        String token = MyFirebaseInstanceIDService.getFCMToken(app);
        assertFalse(token.isEmpty());
        assertEquals(token, app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        // Exactly one broadcast, carrying the same token that was stored.
        assertEquals(List.of(token), broadcast);
    }
}
