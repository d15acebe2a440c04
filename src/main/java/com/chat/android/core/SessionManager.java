/*
 * Wraps one private preference file that holds the sign-up flags, the user's identity and token,
 * backup settings and the last contact revision. Getters return false, "" or 0 for a key that was
 * never written. Setters use apply, so the write reaches disk in the background while reads right
 * after already see the new value.
 */
package com.chat.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in the app's own preference file PREF_NAME.
 */
public class SessionManager {

    /**
     * Renaming the file or any key below makes the stored values unreadable, so existing users
     * would read as logged out.
     */
    public static final String PREF_NAME = "ChatSession";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_NUMBER_VERIFIED = "numberVerified";
    public static final String KEY_PROFILE_UPDATED = "profileUpdated";
    public static final String KEY_BACKUP_RESTORED = "backupRestored";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_PROFILE_PIC = "userProfilePic";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_SECURITY_TOKEN = "securityToken";
    public static final String KEY_BACKUP_OVER = "backUpOver";
    public static final String KEY_BACKUP_DURATION = "backUpDuration";
    public static final String KEY_BACKUP_MAIL = "backUpMailAccount";
    public static final String KEY_BACKUP_STARTED_AT = "backUpServiceStartedAt";
    public static final String KEY_CONTACT_REVISION = "contactSavedRevision";

    private final SharedPreferences pref;

    private SessionManager(Context context) {
        // The application context is used so a SessionManager never holds an activity.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform caches the preference file, so each call is cheap and reads the same values.
     */
    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public boolean getlogin() {
        return pref.getBoolean(KEY_LOGIN, false);
    }

    public boolean getnumberVerified() {
        return pref.getBoolean(KEY_NUMBER_VERIFIED, false);
    }

    public boolean getIsprofileUpdate() {
        return pref.getBoolean(KEY_PROFILE_UPDATED, false);
    }

    public boolean getBackupRestored() {
        return pref.getBoolean(KEY_BACKUP_RESTORED, false);
    }

    public String getCurrentUserID() {
        return pref.getString(KEY_USER_ID, "");
    }

    public String getnameOfCurrentUser() {
        return pref.getString(KEY_USER_NAME, "");
    }

    public String getUserProfilePic() {
        return pref.getString(KEY_PROFILE_PIC, "");
    }

    public String getPhoneNumberOfCurrentUser() {
        return pref.getString(KEY_PHONE_NUMBER, "");
    }

    public String getCountryCodeOfCurrentUser() {
        return pref.getString(KEY_COUNTRY_CODE, "");
    }

    public String getSecurityToken() {
        return pref.getString(KEY_SECURITY_TOKEN, "");
    }

    /**
     * This and the next two backup getters return "" when unset, so callers must treat the empty
     * string as no setting.
     */
    public String getBackUpOver() {
        return pref.getString(KEY_BACKUP_OVER, "");
    }

    public String getBackUpDuration() {
        return pref.getString(KEY_BACKUP_DURATION, "");
    }

    public String getBackMailAccount() {
        return pref.getString(KEY_BACKUP_MAIL, "");
    }

    public void setBackUpServiceStartedAt() {
        // Stores wall-clock milliseconds, so a change to the device clock shifts any interval
        // measured from this value.
        pref.edit().putLong(KEY_BACKUP_STARTED_AT, System.currentTimeMillis()).apply();
    }

    public long getContactSavedRevision() {
        // 0 until a sync has saved a revision.
        return pref.getLong(KEY_CONTACT_REVISION, 0);
    }

    public void setContactSavedRevision(long revision) {
        pref.edit().putLong(KEY_CONTACT_REVISION, revision).apply();
    }

    /**
     * Forgets the whole session, as a logout does.
     */
    public void clear() {
        // Removes every key, including the backup and contact-revision values, so after this call
        // every getter returns its default.
        pref.edit().clear().apply();
    }
}
