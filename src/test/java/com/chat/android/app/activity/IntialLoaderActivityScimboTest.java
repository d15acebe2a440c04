/*
 * Drives the loader activity through its launch branches: a logged-in session, an unverified
 * number, a fresh start with and without permissions, and no network. Each test seeds shared
 * preferences or shadow permissions and launches through launchController. It then reads the
 * activity and service starts that the shadow application recorded. The offline test keeps the
 * controller so it can tear the activity down and check that the retries stop.
 */
package com.chat.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.chat.android.MyFirebaseInstanceIDService;
import com.chat.android.R;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.socket.MessageService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntialLoaderActivityScimboTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns just the activity, for tests that don't drive its lifecycle any further.
     */
    private IntialLoaderActivityScimbo launch() {
        return launchController().get();
    }

    private ActivityController<IntialLoaderActivityScimbo> launchController() {
        ActivityController<IntialLoaderActivityScimbo> loader = Robolectric.buildActivity(IntialLoaderActivityScimbo.class).setup();
        // After setup the main looper is advanced 700 ms, and the assertions that follow expect
        // the loader's next start to have happened within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return loader;
    }

    /**
     * Unlike Waits.logIn, this also marks the backup as restored and lets the caller choose
     * whether the number counts as verified; no phone number or country code is stored.
     */
    private void logIn(boolean verified) {
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SessionManager.KEY_LOGIN, true).putBoolean(SessionManager.KEY_NUMBER_VERIFIED, verified)
                .putBoolean(SessionManager.KEY_PROFILE_UPDATED, true).putBoolean(SessionManager.KEY_BACKUP_RESTORED, true)
                .putString(SessionManager.KEY_USER_ID, "u1").commit();
    }

    private String nextScreen() {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the
        // following start, or null when nothing else was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedInUserGoesHomeAndStartsMessaging() {
        logIn(true);
        launch();
        assertEquals(NewHomeScreenActivty.class.getName(), nextScreen());
        // Only the next started service is checked, so the messaging service must be the first
        // service this launch starts.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unverifiedNumberOpensSmsCodeScreenWithPushToken() {
        // Running the instance-ID service first gives the app a push token, which the verification
        // screen must receive as a non-empty gcmId extra.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        logIn(false);
        launch();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SMSVerificationScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(MyFirebaseInstanceIDService.getFCMToken(app), next.getStringExtra("gcmId"));
        assertFalse(next.getStringExtra("gcmId").isEmpty());
    }

    @Test
    public void newUserWithPermissionsStartsMessagingThenVerifiesPhone() {
        // All four permissions are granted up front, so the loader asks for none and goes on to
        // its new-user path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        launch();
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The phone-verification screen is started only after a further 700 ms, after the
        // messaging service has already started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(VerifyPhoneScreen.class.getName(), nextScreen());
    }

    @Test
    public void deniedPermissionClosesLoader() {
        IntialLoaderActivityScimbo loader = launch();
        // The first launch asks through the plain permission request, with write-external-storage
        // first, and denying it under request code 111 must make the loader finish.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(loader).getLastRequestedPermission().requestedPermissions[0]);
        loader.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(loader.isFinishing());

        // With CoreController.isRaad set, the loader asks through the permission dialog activity
        // instead, where write-external-storage is at index 2; the finally block resets the static
        // flag so later tests see the default.
        CoreController.isRaad = true;
        try {
            loader = launch();
            Intent dialog = shadowOf(loader).getNextStartedActivity();
            String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[2]);
            // A new int array is all zeros, which is PERMISSION_GRANTED, so only index 2 is
            // reported as denied.
            int[] results = new int[asked.length];
            results[2] = PackageManager.PERMISSION_DENIED;
            shadowOf(loader).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            assertTrue(loader.isFinishing());
        } finally {
            CoreController.isRaad = false;
        }
    }

    @Test
    public void offlineShowsNetworkErrorAndRetriesUntilLeft() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the earlier info is kept so it can
        // be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<IntialLoaderActivityScimbo> loader = launchController();
        // One toast at launch and a second within the next 3000 ms show that the loader retries
        // while offline without starting a next screen.
        assertEquals(app.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, nextScreen());

        // The activity is destroyed before the network returns, and the following 6000 ms must
        // bring no further toast or navigation.
        loader.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, nextScreen());
    }
}
