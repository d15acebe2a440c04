package com.chat.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.chat.android.app.activity.IntialLoaderActivityScimbo;
import com.chat.android.core.SessionManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric. It launches the loader as the launcher does,
 * answers the permission dialogs as the user would, lets the main looper run, and prints and saves
 * (target/screen-*.png) each screen reached; once for a new user, once for a logged-in one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newUser() throws Exception {
        run("new-user");
    }

    @Test
    public void loggedInUser() throws Exception {
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SessionManager.KEY_LOGIN, true).putBoolean(SessionManager.KEY_NUMBER_VERIFIED, true)
                .putBoolean(SessionManager.KEY_PROFILE_UPDATED, true).putString(SessionManager.KEY_USER_ID, "u1")
                .putString(SessionManager.KEY_USER_NAME, "Asha").commit();
        run("logged-in-user");
    }

    private void run(String who) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, IntialLoaderActivityScimbo.class);
        Activity screen = Robolectric.buildActivity(IntialLoaderActivityScimbo.class, launch).setup().get();
        show(who, screen);
        Intent next = null;
        for (int step = 0; step < 10 && next == null; step++) {
            Intent dialog = shadowOf(screen).getNextStartedActivity();
            if (dialog != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
                next = dialog;
            } else if (dialog != null) {
                String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println(who + ": allows " + Arrays.toString(asked));
                shadowOf(app).grantPermissions(asked);
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]);
                shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, answer);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        if (next != null) {
            show(who, Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private void show(String who, Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String name = screen.getClass().getSimpleName();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480,
                root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + who + "-" + name + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(who + ": screen " + name + " -> " + file);
    }
}
