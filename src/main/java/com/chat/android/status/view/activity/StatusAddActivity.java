package com.chat.android.status.view.activity;

import com.chat.android.core.CoreActivity;

/**
 * The screen that adds a media status; the status tab opens it.
 */
public class StatusAddActivity extends CoreActivity {
}
