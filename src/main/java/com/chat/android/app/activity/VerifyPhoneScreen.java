package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * The phone-number entry screen; the loader opens it for a new user, and logout returns to it.
 */
public class VerifyPhoneScreen extends CoreActivity {

    /**
     * When true, an unverified number goes back to phone entry instead of the SMS code screen.
     */
    public static boolean SKIP_OTP_VERIFICATION = false;
}
