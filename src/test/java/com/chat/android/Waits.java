/*
 * Test helpers shared by the suites: logIn writes a finished login straight into the app's shared
 * preferences, and until polls a condition while advancing the main looper, so that socket
 * callbacks posted to the main thread get to run between checks.
 */
package com.chat.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.chat.android.core.SessionManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a logged-in session, and waiting for the socket while the main looper runs.
 */
public class Waits {

    /**
     * Uses commit rather than apply, so the values are on disk before the caller creates any
     * service or activity that reads them.
     */
    public static void logIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SessionManager.KEY_LOGIN, true).putBoolean(SessionManager.KEY_NUMBER_VERIFIED, true)
                .putBoolean(SessionManager.KEY_PROFILE_UPDATED, true).putString(SessionManager.KEY_USER_ID, userId)
                .putString(SessionManager.KEY_PHONE_NUMBER, "+15550000001").putString(SessionManager.KEY_COUNTRY_CODE, "+1")
                .commit();
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms of looper time plus 50 ms of real sleep, about ten seconds
        // in all; the real sleep lets background socket threads make progress.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition that never held fails with the given
        // message.
        assertTrue(what, condition.getAsBoolean());
    }
}
