/*
 * Applies a contact update pushed by the server. The payload is the first object of the event,
 * parsed as JSON, and only the first entry of its "Favorites" array is used. That contact's
 * profile and privacy settings are written to the local contact database. If the user session
 * lacks a normal or secret conversation id for the pair, the code requests one by posting an event
 * bus message. The entry then goes through duplicate checks and own-number checks into per-call
 * lists, and a contact-refresh broadcast is sent. One eager singleton serves all callers, and
 * updateContact resets its lists, and the static contactEntries, at the start of each call.
 */
package com.chat.android.core.service;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.chat.android.app.utils.AppUtils;
import com.chat.android.app.utils.MyLog;
import com.chat.android.app.utils.UserInfoSession;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.database.ContactDB_Sqlite;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.core.model.ScimboContactModel;
import com.chat.android.core.model.SendMessageEvent;
import com.chat.android.core.scimbohelperclass.ScimboRegularExp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContactResponse {

    private static final String TAG = "UpdateContactResponse";
    /**
     * Static; each call empties it and then adds its one entry at index 0.
     */
    public static List<ScimboContactModel> contactEntries = new ArrayList<>();
    /**
     * The instance is created eagerly, and the private constructor keeps it the only one.
     */
    private static final UpdateContactResponse ourInstance = new UpdateContactResponse();
    /**
     * These lists are replaced at the start of every updateContact call, so they only hold the
     * last call's results.
     */
    private List<ScimboContactModel> contacts = new ArrayList<>();
    private List<ScimboContactModel> scimboEntries = new ArrayList<>();
    /**
     * Set by updateContact and read by getConvId, so getConvId depends on updateContact having run
     * first.
     */
    private String uniqueCurrentID;
    private UserInfoSession userInfoSession;
    private List<ScimboContactModel> othercontacts = new ArrayList<>();


    public static UpdateContactResponse getInstance() {
        return ourInstance;
    }

    private UpdateContactResponse() {

    }

    /**
     * Expects element 0 of the event's object array to hold the JSON payload. A missing required
     * key makes getString or getJSONObject throw JSONException, and so does bad JSON. The outer
     * catch then logs the error and skips the broadcast, although any database writes already made
     * stay in place.
     */
    public void updateContact(ReceviceMessageEvent event, final Context mContext) {
        MyLog.d(TAG, "setAdapter() ");
        ContactDB_Sqlite contactDB_sqlite = CoreController.getContactSqliteDBintstance(mContext);
        // The stored contact revision is read once here. It is written back unchanged later and is
        // also saved against the updated contact.
        long prevContactRev = SessionManager.getInstance(mContext).getContactSavedRevision();
        try {
            JSONObject mainObject = new JSONObject(event.getObjectsArray()[0].toString());

            // This must be assigned before either getConvId call below, because those calls put it
            // in the "from" field.
            uniqueCurrentID = SessionManager.getInstance(mContext).getCurrentUserID();
            contacts = new ArrayList<>();
            scimboEntries = new ArrayList<>();
            othercontacts = new ArrayList<>();
            // The shared static list is emptied in place rather than replaced.
            contactEntries.clear();

            userInfoSession = new UserInfoSession(mContext);
            if (mainObject.has("Favorites")) {
                JSONArray user_contacts = mainObject.getJSONArray("Favorites");

                // only the first favorite entry is processed
                if (user_contacts.length() > 0) {
                    String security_code = null;
                    JSONObject contacts_instance = new JSONObject(user_contacts.get(0).toString());
                    // The security code is only read when encryption is on and the key exists.
                    // Otherwise it stays null, and the same condition further down leaves the
                    // stored token untouched.
                    if (AppUtils.isEncryptionEnabled(mContext) && contacts_instance.has("security_code")) {
                        security_code = contacts_instance.getString("security_code");
                    }
                    String msisdn = contacts_instance.getString("msisdn");
                    String userUniqueID = contacts_instance.getString("_id");
                    String userCountryCode = contacts_instance.getString("CountryCode");
                    String user_image = contacts_instance.getString("ProfilePic");
                    String user_status = contacts_instance.getString("Status");
                    // The value is discarded, but the call still throws if "PhNumber" is absent.
                    // This makes the key required, and the same holds for "contactPhno" below.
                    contacts_instance.getString("PhNumber");
                    JSONObject privacy = contacts_instance.getJSONObject("privacy");
                    String last_seen = privacy.getString("last_seen");
                    String profile_photo_security = privacy.getString("profile_photo");
                    String user_statusVisibility = privacy.getString("status");
                    String profile_photo_status = privacy.getString("profile_photo_status");
                    contacts_instance.getString("contactPhno");
                    String user_name = contacts_instance.getString("contactName");
                    int myContactStatus = 0;
                    // contactUserList is treated as plain text, so this is a substring test. For
                    // example, a list "[\"u1\",\"u7\"]" with current id "u1" gives status 1, and a
                    // missing list leaves status 0.
                    if (privacy.has("contactUserList")) {
                        String mycontact_user_list = privacy.getString("contactUserList");
                        if (mycontact_user_list.contains(uniqueCurrentID)) {
                            myContactStatus = 1;
                        }
                    }
                    // The room key is the current user id, a dash, then the other user id, as in
                    // "u1-u2". The secret room adds "-secret", as in "u1-u2-secret".
                    String room_id_1_1 = uniqueCurrentID + "-" + userUniqueID;
                    String temp_chat_conv_id = userInfoSession.getChatConvId(room_id_1_1);
                    // A null or empty stored id triggers a request with secret_type "no". The
                    // secret room does the same with "yes".
                    if (temp_chat_conv_id == null || temp_chat_conv_id.equals("")) {
                        getConvId(userUniqueID, "no");
                    }

                    String secretRoomId = room_id_1_1 + "-secret";
                    String temp_chat_conv_id_secret = userInfoSession.getChatConvId(secretRoomId);
                    if (temp_chat_conv_id_secret == null || temp_chat_conv_id_secret.equals("")) {
                        getConvId(userUniqueID, "yes");
                    }
                    // The new entry goes to index 0 of the shared list, where the writes below go.
                    contactEntries.add(0, new ScimboContactModel());


                    try {
                        // The status is decoded only when it looks like Base64. If decoding
                        // throws, the exception is logged and the raw status is kept, because the
                        // variable is only reassigned after a successful decode.
                        if (ScimboRegularExp.isEncodedBase64String(user_status)) {
                            byte[] data = Base64.decode(user_status, Base64.DEFAULT);
                            user_status = new String(data, StandardCharsets.UTF_8);
                        }

                    } catch (Exception e) {
                        MyLog.e(TAG, "setAdapter: ", e);
                    }


                    contactEntries.get(0).set_id(userUniqueID);
                    contactEntries.get(0).setStatus(user_status);
                    contactEntries.get(0).setCountryCode(userCountryCode);
                    contactEntries.get(0).setMsisdn(msisdn);
                    contactEntries.get(0).setAvatarImageUrl(user_image);
                    // The msisdn doubles as the device number, which the own-number filter below
                    // compares against.
                    contactEntries.get(0).setNumberInDevice(msisdn);

                    Log.e(TAG,"setNumberInDevice" + msisdn);
                    contactEntries.get(0).setFirstName(user_name);
                    contactEntries.get(0).setType("mobile");

                    // The contact flag is stored as the text "0" or "1".
                    contactDB_sqlite.updateMyContactStatus(userUniqueID, String.valueOf(myContactStatus));
                    // Each privacy setting is stored as the code returned by getPrivacyStatus.
                    contactDB_sqlite.updateLastSeenVisibility(userUniqueID, getPrivacyStatus(last_seen));
                    contactDB_sqlite.updateProfilePicVisibility(userUniqueID, getPrivacyStatus(profile_photo_security));
                    contactDB_sqlite.updateProfileStatusVisibility(userUniqueID, getPrivacyStatus(user_statusVisibility));
                    if (AppUtils.isEncryptionEnabled(mContext)) {
                        if (contacts_instance.has("security_code")) {
                            contactDB_sqlite.updateSecurityToken_(userUniqueID, security_code);
                        }
                    }


                    ScimboContactModel contactEntry = contactEntries.get(0);

                    // When the entry is the current user's own record, it is neither saved as a
                    // contact nor added to scimboEntries.
                    if (!userUniqueID.equalsIgnoreCase(uniqueCurrentID)) {
                        scimboEntries.add(contactEntry);
                        contactDB_sqlite.updateUserDetails(userUniqueID, contactEntry);
                        contactDB_sqlite.updateSavedRevision(userUniqueID, prevContactRev);
                        MyLog.d("Scimbo_contacts", contactEntry.getFirstName() + "    ---" + userUniqueID);
                    }

                    if (!profile_photo_security.equalsIgnoreCase("nobody") && !profile_photo_status.equalsIgnoreCase("0")) {
                        contactEntries.get(0).setAvatarImageUrl(user_image);
                    }
                }


            }

            // The same revision that was read at the start is written back.
            SessionManager.getInstance(mContext).setContactSavedRevision(prevContactRev);
            MyLog.d(TAG, String.valueOf(prevContactRev));
            // Entries with no id are collected as non-app contacts.
            for (int i = 0; i < contactEntries.size(); i++) {
                if (contactEntries.get(i).get_id() == null) {
                    othercontacts.add(contactEntries.get(i));

                }
            }
            // Removes later entries whose id matches an earlier one, ignoring case. For example,
            // ids "Ab" and "ab" leave only the first.
            for (int i = 0; i < scimboEntries.size(); i++) {
                String scimboiId = scimboEntries.get(i).get_id();
                for (int k = i + 1; k < scimboEntries.size(); k++) {
                    String scimboiId1 = scimboEntries.get(k).get_id();
                    if (scimboiId != null && scimboiId1 != null) {
                        if (scimboiId.equalsIgnoreCase(scimboiId1)) {
                            scimboEntries.remove(scimboEntries.get(k));
                        }
                    }
                }
            }

            // Applies the same later-duplicate removal to the non-app contacts, keyed on device
            // number.
            for (int i = 0; i < othercontacts.size(); i++) {
                String numberInDevice = othercontacts.get(i).getNumberInDevice();
                for (int k = i + 1; k < othercontacts.size(); k++) {
                    String otherNumberInDevice = othercontacts.get(k).getNumberInDevice();
                    if (numberInDevice != null && otherNumberInDevice != null) {
                        if (numberInDevice.equalsIgnoreCase(otherNumberInDevice)) {
                            othercontacts.remove(othercontacts.get(k));
                        }
                    }
                }
            }

            // Drops entries that match the current user's own number. If an entry starts with the
            // user's country code, it is compared with the full stored number. Otherwise the code
            // is stripped from the stored number first. For example, with code "+91" and own
            // number "+919876543210", the entry "9876543210" is compared with "9876543210" and
            // removed.
            for (int i = 0; i < othercontacts.size(); i++) {
                String phoneNumberWithCountryCode = SessionManager.getInstance(mContext).getPhoneNumberOfCurrentUser();

                if (othercontacts.get(i).getNumberInDevice().startsWith(SessionManager.getInstance(mContext).getCountryCodeOfCurrentUser())) {
                    if (othercontacts.get(i).getNumberInDevice().equalsIgnoreCase(phoneNumberWithCountryCode)) {
                        othercontacts.remove(i);
                    }
                } else {
                    phoneNumberWithCountryCode = phoneNumberWithCountryCode.replace(SessionManager.getInstance(mContext).getCountryCodeOfCurrentUser(), "");
                    if (othercontacts.get(i).getNumberInDevice().equalsIgnoreCase(phoneNumberWithCountryCode)) {
                        othercontacts.remove(i);
                    }
                }

            }

            // App contacts come first in the combined list, followed by the other contacts.
            contacts.addAll(scimboEntries);
            contacts.addAll(othercontacts);


            // This is only reached when nothing above threw, so receivers always see
            // RefreshCompleted as true.
            sendContactBroadcast(true, mContext);
            MyLog.d(TAG, "setAdapter: end");


        } catch (Exception e) {

            MyLog.e(TAG, "", e);
        }
    }

    private void sendContactBroadcast(boolean isContactRefreshCompleted, Context context) {

        // Any receiver registered for this action string is told the refresh finished.
        Intent intent = new Intent("com.nowletschat.android.contact_refresh");
        intent.putExtra("RefreshCompleted", isContactRefreshCompleted);
        context.sendBroadcast(intent);
    }



    /**
     * Posts a "getMobileConvId" request on the default EventBus, sending from, to and secret_type
     * ("yes" or "no"). A JSON error is logged, and no request is posted.
     */
    private void getConvId(String toUserId, String mSecretType) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("from", uniqueCurrentID);
            obj.put("to", toUserId);
            obj.put("secret_type", mSecretType);
            SendMessageEvent messageEvent = new SendMessageEvent();
            messageEvent.setEventName("getMobileConvId");
            messageEvent.setMessageObject(obj);
            EventBus.getDefault().post(messageEvent);
        } catch (JSONException e) {
            MyLog.e(TAG, "", e);
        }

    }
    /**
     * Maps a privacy setting to a stored code, ignoring case: "mycontacts" becomes "1", "nobody"
     * becomes "2", and any other value, such as "everyone", becomes "0".
     */
    private String getPrivacyStatus(String s) {
        switch (s.toLowerCase()) {
            case "mycontacts":
                return "1";
            case "nobody":
                return "2";
            default:
                return "0";
        }
    }
}
