/*
 * Each method builds an explicit intent for one screen and starts it from the given activity. None
 * of them finishes the caller or sets flags, so the caller stays on the back stack beneath the new
 * screen.
 */
package com.chat.android.core;

import android.app.Activity;
import android.content.Intent;

import com.chat.android.app.activity.NewHomeScreenActivty;
import com.chat.android.app.activity.ProfileInfoScreen;
import com.chat.android.app.activity.SMSVerificationScreen;
import com.chat.android.app.activity.VerifyPhoneScreen;

/**
 * Opens the screens of the sign-up flow and the home screen.
 */
public class ActivityLauncher {

    public static void launchVerifyPhoneScreen(Activity activity) {
        activity.startActivity(new Intent(activity, VerifyPhoneScreen.class));
    }

    public static void launchSMSVerificationScreen(Activity activity, String msisdn, String code,
                                                   String phone, String otp, String gcmId) {
        // The SMS screen gets msisdn, code, phone, otp and gcmId as string extras under these
        // exact keys, and it must read them back by the same names.
        Intent intent = new Intent(activity, SMSVerificationScreen.class);
        intent.putExtra("msisdn", msisdn);
        intent.putExtra("code", code);
        intent.putExtra("phone", phone);
        intent.putExtra("otp", otp);
        intent.putExtra("gcmId", gcmId);
        activity.startActivity(intent);
    }

    public static void launchProfileInfoScreen(Activity activity, String selectedImagePath) {
        Intent intent = new Intent(activity, ProfileInfoScreen.class);
        // The path may be null; the extra is then stored as null, and the profile screen must
        // allow for that.
        intent.putExtra("selectedImagePath", selectedImagePath);
        activity.startActivity(intent);
    }

    public static void launchHomeScreen(Activity activity) {
        activity.startActivity(new Intent(activity, NewHomeScreenActivty.class));
    }
}
