/*
 * Resolves a phone number to a display name through the contacts database the Application holds.
 * It falls back to the number itself when no row matches or the name is NULL.
 */
package com.chat.android.app.utils;

import android.content.Context;

import com.chat.android.core.CoreController;

/**
 * Names a sender for display: the contact's name on this device, else the number itself.
 */
public class Getcontactname {

    private final Context context;

    public Getcontactname(Context context) {
        this.context = context;
    }

    public String getSendername(String msisdn) {
        String name = CoreController.getContactSqliteDBintstance(context).getNameByMsisdn(msisdn);
        return name != null ? name : msisdn;
    }
}
