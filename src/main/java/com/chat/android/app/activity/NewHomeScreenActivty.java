package com.chat.android.app.activity;

import com.chat.android.core.CoreActivity;

/**
 * The home screen.
 */
public class NewHomeScreenActivty extends CoreActivity {
}
