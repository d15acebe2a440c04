/*
 * Fills the whole content area with a new status fragment, shows the base activity's progress
 * dialog, and starts the backup service only while its static started flag is false. onPostResume
 * uses the fragment field that onCreate assigns, so onCreate must run first.
 */
package com.chat.android.app.activity;

import android.os.Bundle;

import com.chat.android.app.utils.AppUtils;
import com.chat.android.core.CoreActivity;
import com.chat.android.core.socket.GDBackUpService;
import com.chat.android.status.view.StatusHomeFragment;

/**
 * The home screen, showing the status tab while it loads its lists. Opening it starts the Drive
 * backup service when it is not running; the service decides from the session whether a backup is
 * due.
 */
public class NewHomeScreenActivty extends CoreActivity {

    private StatusHomeFragment statusTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusTab = new StatusHomeFragment();
        // Replacing android.R.id.content puts the fragment in the activity's root view, so no
        // layout is inflated; commit is queued and attaches the fragment after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, statusTab).commit();
        showpDialog();
        if (!GDBackUpService.isServiceStarted) {
            AppUtils.startService(this, GDBackUpService.class);
        }
    }

    /**
     * The status tab is the visible tab whenever the home screen is shown.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        statusTab.setMenuVisibility(true);
    }
}
