package com.chat.android.status.view.activity;

import com.chat.android.core.CoreActivity;

/**
 * The status viewer; the status tab opens it on a tapped status.
 */
public class StatusViewActivity extends CoreActivity {
}
