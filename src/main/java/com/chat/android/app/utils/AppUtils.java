/*
 * Stateless static helpers over a Context. Each call asks a system service, a resource or the
 * session afresh, so the result reflects the moment of the call and callers need no setup or
 * order.
 */
package com.chat.android.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.android.R;
import com.chat.android.core.SessionManager;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

/**
 * Small helpers shared by screens and services.
 */
public class AppUtils {

    public static void startService(Context context, Class<?> serviceClass) {
        // The explicit intent targets a class of this app. Calling again while the service runs
        // delivers another start command to the same instance, not a second one.
        context.startService(new Intent(context, serviceClass));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no default connection, so flight mode or no signal
        // gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Asks the system whether a service of this class runs in this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name with each running service the system reports; on newer
        // platform versions only the caller's own services are reported, which is all this check
        // needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether chats are end-to-end encrypted in this build, so contacts' security codes are kept.
     */
    public static boolean isEncryptionEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.is_encryption_enabled);
    }

    public static LinearLayoutManager getDefaultLayoutManger(Context context) {
        return new LinearLayoutManager(context);
    }

    /**
     * The time of a status, such as "10:30", or with its day, "Today, 10:30".
     */
    public static String getStatusTime(Context context, long time, boolean withDay) {
        // The clock text uses the default locale's short time style, for example "10:30 AM".
        String clock = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
        if (!withDay) {
            return clock;
        }
        DateFormat date = DateFormat.getDateInstance();
        // The day is chosen by comparing formatted dates. A status posted earlier today matches
        // today's date and gets "Today"; any other date, even one several days old, gets the
        // yesterday string.
        boolean today = date.format(new Date(time)).equals(date.format(new Date()));
        String day = context.getString(today ? R.string.today : R.string.yesterday);
        return day + ", " + clock;
    }

    /**
     * Shows the user's profile picture, or the default person picture when there is none.
     */
    public static void loadProfilePic(Context context, ImageView imageView) {
        String picture = SessionManager.getInstance(context).getUserProfilePic();
        // Empty is the session's default when no picture was saved. A picture URL that fails to
        // load also ends on the default image through error().
        if (picture.isEmpty()) {
            imageView.setImageResource(R.drawable.personprofile);
        } else {
            Picasso.with(context).load(picture).error(R.drawable.personprofile).into(imageView);
        }
    }
}
