package com.chat.android.app.activity;

import android.os.Bundle;

import com.chat.android.app.utils.AppUtils;
import com.chat.android.core.CoreActivity;
import com.chat.android.core.socket.GDBackUpService;

/**
 * The home screen. Opening it starts the Drive backup service when it is not running; the service
 * decides from the session whether a backup is due.
 */
public class NewHomeScreenActivty extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!GDBackUpService.isServiceStarted) {
            AppUtils.startService(this, GDBackUpService.class);
        }
    }
}
