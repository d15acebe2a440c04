package com.chat.android.status.view.activity;

import com.chat.android.core.CoreActivity;

/**
 * The status privacy settings; the status tab's "Status privacy" menu item opens it.
 */
public class StatusPrivacyActivity extends CoreActivity {
}
