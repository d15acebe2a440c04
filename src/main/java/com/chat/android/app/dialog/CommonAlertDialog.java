/*
 * Builds and shows the alert in one call and returns it, so the caller can dismiss it later. The
 * positive label comes from the caller, while the negative button uses the platform's cancel text.
 * The given object is captured and handed back unchanged on a yes click, so one listener can serve
 * several dialogs.
 */
package com.chat.android.app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A question with a yes and a cancel button; yes hands the given object to the listener.
 */
public class CommonAlertDialog {

    public interface DialogListener {
        void onPositiveBtnClick(Object object);

        void onNegativeBtnClick();
    }

    /**
     * The listener is only used when a button is clicked, so it must be non-null by then.
     */
    public static AlertDialog show(Context context, String message, String positive, final Object object, final DialogListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveBtnClick(object);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing by back press or an outside touch fires neither button
                        // handler, so the listener hears nothing in that case.
                        listener.onNegativeBtnClick();
                    }
                })
                .show();
    }
}
