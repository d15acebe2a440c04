package com.chat.android.status.view.activity;

import com.chat.android.core.CoreActivity;

/**
 * The list of the user's own statuses; the status tab opens it.
 */
public class MyStatusListActivity extends CoreActivity {
}
