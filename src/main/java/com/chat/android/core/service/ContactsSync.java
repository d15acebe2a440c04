/*
 * A one-shot service. On each start it reads every phone number from the contacts provider and
 * builds one request holding the user id and a {Phno, Name} entry per number. It posts that
 * request on EventBus for MessageService to emit, then stops itself. isStarted lets MessageService
 * avoid starting a second run while one is alive.
 */
package com.chat.android.core.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.chat.android.app.utils.MyLog;
import com.chat.android.core.SessionManager;
import com.chat.android.core.model.SendMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's phone contacts to the chat server as a GetFavorite event, then stops. The
 * server answers with one {"Favorites":[user]} per contact that uses the app.
 */
public class ContactsSync extends Service {

    private static final String TAG = "ContactsSync";
    /**
     * Set in onCreate and cleared in onDestroy, so it is true from creation until the service is
     * destroyed.
     */
    public static boolean isStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before stopSelf. START_NOT_STICKY means a run that is killed is
        // not restarted.
        sendContacts();
        stopSelf();
        return START_NOT_STICKY;
    }

    private void sendContacts() {
        try {
            JSONArray contacts = new JSONArray();
            // Phone.CONTENT_URI has one row per number, so a contact with two numbers is sent
            // twice.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contacts.put(new JSONObject().put("Phno", cursor.getString(0)).put("Name", cursor.getString(1)));
                }
                cursor.close();
            }
            // An empty contact list is still sent, as an empty array.
            JSONObject object = new JSONObject();
            object.put("from", SessionManager.getInstance(this).getCurrentUserID());
            object.put("contacts", contacts);
            SendMessageEvent event = new SendMessageEvent();
            event.setEventName("GetFavorite");
            event.setMessageObject(object);
            EventBus.getDefault().post(event);
        } catch (JSONException | SecurityException e) {
            MyLog.e(TAG, "sendContacts: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
