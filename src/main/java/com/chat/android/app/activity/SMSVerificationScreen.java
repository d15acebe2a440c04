package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * The SMS-code entry screen; the loader opens it for a logged-in user whose number is not verified.
 */
public class SMSVerificationScreen extends CoreActivity {}
