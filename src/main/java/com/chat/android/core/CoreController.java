/*
 * Runs as the Application. onCreate stores the instance and the context in static fields that
 * every static method here reads, so none of them may be called before the Application is created.
 * The three databases are opened lazily on first request and then shared by the whole process. The
 * contact observer and the location lookup use the stored context, and logout clears the session
 * before restarting at phone entry.
 */
package com.chat.android.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.chat.android.app.activity.VerifyPhoneScreen;
import com.chat.android.app.utils.AppUtils;
import com.chat.android.app.utils.MyLog;
import com.chat.android.core.database.ContactDB_Sqlite;
import com.chat.android.core.database.MessageDbController;
import com.chat.android.core.database.StatusDB;
import com.chat.android.core.service.ContactsSync;
import com.chat.android.core.uploadtoserver.FetchDownloadManager;

/**
 * The Application: holds the app context and the databases, and watches the device's contacts.
 */
public class CoreController extends Application {

    private static final String TAG = "CoreController";
    /**
     * Holds the Application, not an activity, so keeping it static does not keep any screen in
     * memory.
     */
    public static Context mcontext;
    /**
     * Set for the Raad build, whose loader asks for audio and location at once.
     */
    public static boolean isRaad = false;
    private static CoreController instance;
    private ContactDB_Sqlite contactDB;
    private MessageDbController messageDB;
    private StatusDB statusDB;
    private ContentObserver contactObserver;
    private static Location lastLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mcontext = this;
        // Application.onCreate runs before any activity, service or receiver, so the download
        // manager is ready before any of them can ask for it.
        FetchDownloadManager.getInstance().init(this);
    }

    public static CoreController getInstance() {
        return instance;
    }

    /**
     * synchronized gives threads that ask at the same moment the same helper. The context argument
     * is ignored in favour of the Application, so the helper never holds a screen. The other two
     * getters work the same way.
     */
    public static synchronized MessageDbController getDBInstance(Context context) {
        if (instance.messageDB == null) {
            instance.messageDB = new MessageDbController(instance);
        }
        return instance.messageDB;
    }

    public static synchronized StatusDB getStatusDB(Context context) {
        if (instance.statusDB == null) {
            instance.statusDB = new StatusDB(instance);
        }
        return instance.statusDB;
    }

    public static synchronized ContactDB_Sqlite getContactSqliteDBintstance(Context context) {
        if (instance.contactDB == null) {
            instance.contactDB = new ContactDB_Sqlite(instance);
        }
        return instance.contactDB;
    }

    /**
     * Any change to the device's contacts starts a new contact sync. Registered once per process.
     */
    public static void registerContactObserver() {
        // This check stops a second call from registering another observer, which would start the
        // sync once more for each change.
        if (instance.contactObserver != null) {
            return;
        }
        // The main-looper handler makes onChange run on the main thread.
        instance.contactObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                AppUtils.startService(mcontext, ContactsSync.class);
            }
        };
        // true also reports changes below the contacts URI, so editing a single contact starts a
        // sync too.
        mcontext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, instance.contactObserver);
    }

    /**
     * Reads the last known network location, once location permission has been granted.
     */
    public static Location getLocation() {
        LocationManager locationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // On success the stored location is replaced, even with null when the provider has no
            // fix. Without permission a SecurityException is logged and the previous value,
            // possibly null, is returned.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            MyLog.e(TAG, "getLocation: ", e);
        }
        return lastLocation;
    }

    /**
     * Forgets the session and sends the user back to phone verification.
     */
    public static void logout(Context context) {
        SessionManager.getInstance(context).clear();
        Intent intent = new Intent(context, VerifyPhoneScreen.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes every
        // screen of the old task, so back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
