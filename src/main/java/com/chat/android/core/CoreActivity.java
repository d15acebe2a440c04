/*
 * Lazily creates one progress dialog per activity and reuses it, so repeated showpDialog calls
 * show the same dialog. hidepDialog does nothing if the dialog was never created or is already
 * hidden.
 */
package com.chat.android.core;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen of the app: holds the progress dialog that screens show while they load.
 */
public class CoreActivity extends AppCompatActivity {

    private ProgressDialog pDialog;

    public void showpDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            // Back press cannot dismiss it, so each show must be matched by a hidepDialog call.
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    public void hidepDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
