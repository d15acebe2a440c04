package com.chat.android.status.view.activity;

import com.chat.android.core.CoreActivity;

/**
 * A plain screen: its own work is not part of these files.
 */
public class StatusAddActivity extends CoreActivity {
}
