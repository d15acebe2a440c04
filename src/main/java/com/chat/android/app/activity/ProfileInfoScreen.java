package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * The profile screen; the loader opens it for a verified user whose profile is not set up.
 */
public class ProfileInfoScreen extends CoreActivity {}
