package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * A plain screen: its own work is not part of these files.
 */
public class VerifyPhoneScreen extends CoreActivity {

    /**
     * When true, an unverified number goes back to phone entry instead of the SMS code screen.
     */
    public static boolean SKIP_OTP_VERIFICATION = false;
}
