/*
 * Startup gate that shows a loader layout, connects a location API client, and then routes the
 * user onward. A logged-in session goes straight to loadActivity, which after a 700 ms delay opens
 * the first unfinished onboarding screen or the home screen. Without a login, permissions are
 * requested in a chain: onRequestPermissionsResult re-enters requestContactsAndAudioPermission
 * after each grant, and once contacts and audio are held, loadContacts polls for a network before
 * calling loadActivity. A denial under any of the three request codes finishes the activity.
 * mHandler holds the delayed polls and is cleared in onDestroy, along with the client disconnect.
 */
package com.chat.android.app.activity;

import android.Manifest;
import android.accounts.AccountAuthenticatorActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chat.android.MyFirebaseInstanceIDService;
import com.chat.android.R;
import com.chat.android.app.utils.AppUtils;
import com.chat.android.app.utils.MyLog;
import com.chat.android.core.ActivityLauncher;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.service.ContactsSync;
import com.chat.android.core.socket.MessageService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Implements the GoogleApiClient connection callbacks because onCreate registers this activity as
 * both listeners on the client it builds.
 */
public class IntialLoaderActivityScimbo extends AccountAuthenticatorActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = IntialLoaderActivityScimbo.class.getSimpleName();
    private Context mContext;
    RelativeLayout rlParent;
    ImageView splash;
    /**
     * Set after the first network-error toast in the branch that checks the app name, so that
     * branch shows the toast at most once while other builds show it on every retry.
     */
    private boolean mShowToast;
    boolean isScimbo,isTruemobile;
    GoogleApiClient mGoogleApiClient;
    /**
     * Created with the no-argument constructor while the activity is being built, so its runnables
     * run on the main thread; loadContacts posts its polling runnable here.
     */
    Handler mHandler = new Handler();

    PendingResult<LocationSettingsResult> result;
    Toast mToast;

    /**
     * The three request codes (10, 111 and 1) must stay distinct, because
     * onRequestPermissionsResult uses them alone to decide which step of the chain just finished.
     */
    private final int CONTACTS_REQUEST_CODE = 10;


    final int PERMISSION_REQUEST_CODE = 111;

    private Handler handleCheckStatus = null;
    private final int AUDIO_RECORD_PERMISSION_REQUEST_CODE = 1;

    /**
     * Stays empty until onCreate reads the FCM token; it is only passed on to the SMS verification
     * screen.
     */
    String GCM_Id = "";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isScimbo=getResources().getBoolean(R.bool.is_scimbo);
        isTruemobile=getResources().getBoolean(R.bool.is_truemobile);
        Log.e(TAG,"isTruemobile"+isTruemobile);
        mContext = this;
        Log.e(TAG,"app_name"+getResources().getString(R.string.app_name));
        Log.e(TAG,"isScimbo"+isScimbo);
        // The layout is chosen by comparing the app_name resource without regard to case; the
        // first two branches share one layout and also look up rlParent and splash, and the last
        // uses another.
        if(getResources().getString(R.string.app_name).equalsIgnoreCase("Scimbo")){
            setContentView(R.layout.activity_loader_scimboo);
            rlParent=findViewById(R.id.rlParent);
            splash=findViewById(R.id.splash);
            // setBackground only exists from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rlParent.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.splash));
            } else {
                rlParent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.splash));
            }
            // setBackgroundColor replaces the view's background drawable, so after this line
            // app_color is what the parent shows.
            rlParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color));

        }else  if(getResources().getString(R.string.app_name).equalsIgnoreCase("TrueMobile")){
            setContentView(R.layout.activity_loader_scimboo);
            splash=findViewById(R.id.splash);
            rlParent=findViewById(R.id.rlParent);

        }else{
            setContentView(R.layout.activity_loader_scimbo);
        }





        MyLog.d(TAG, "performance onCreate: ");


        handleCheckStatus = new Handler();
        // Read once here, so a token that arrives later is not seen by this activity.
        GCM_Id = MyFirebaseInstanceIDService.getFCMToken(this);

        // connect() returns at once and connects in the background; the matching disconnect is in
        // onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();

        // Logs the SHA hash of each signing certificate
        try {
            // Any failure, such as the package not being found or the digest algorithm being
            // missing, is caught and printed so startup goes on.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                MyLog.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A stored login skips the whole permission chain and goes straight to routing.
        if (SessionManager.getInstance(mContext).getlogin()) {
            loadActivity(SessionManager.getInstance(mContext));
        } else {
            // Runtime permission requests exist only from API 23; below that, permissions are
            // granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // All three must already be granted to skip the request. If any one is missing,
                // the request runs, and any entry it denies closes the loader.
                if (checkWriteExternalStoragePermission() && checkphonecall() && canRecordAudio()) {
                    requestContactsAndAudioPermission();
                } else {
                    requestPermission();
                }
            } else {
                requestContactsAndAudioPermission();
            }


        }
        MyLog.d(TAG, "performance onCreate: " + 2);
    }


    /**
     * Checks the session flags in a fixed order and launches the first step still missing. For
     * example, logged in and number verified but profile not updated opens the profile info
     * screen. The 700 ms delay keeps the loader on screen before the switch.
     */
    private void loadActivity(final SessionManager mSessionManager) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mSessionManager.getlogin())
                    ActivityLauncher.launchVerifyPhoneScreen(IntialLoaderActivityScimbo.this);
                else if (!mSessionManager.getnumberVerified()) {
                    // The static SKIP_OTP_VERIFICATION flag decides whether an unverified number
                    // goes back to phone entry or on to SMS code entry.
                    if (VerifyPhoneScreen.SKIP_OTP_VERIFICATION)
                        ActivityLauncher.launchVerifyPhoneScreen(IntialLoaderActivityScimbo.this);
                    else
                        ActivityLauncher.launchSMSVerificationScreen(IntialLoaderActivityScimbo.this, null, null, null, null, GCM_Id);
                } else if (!mSessionManager.getIsprofileUpdate())
                    ActivityLauncher.launchProfileInfoScreen(IntialLoaderActivityScimbo.this, null);
                else if (!mSessionManager.getBackupRestored()) {
                    // MessageService is started only if it is not already running, so repeated
                    // routing does not start it twice.
                    if (!MessageService.isStarted()) startService();
                    ActivityLauncher.launchHomeScreen(IntialLoaderActivityScimbo.this);
                } else {
                    if (!MessageService.isStarted()) startService();
                    ActivityLauncher.launchHomeScreen(IntialLoaderActivityScimbo.this);

                }

            }
        }, 700);
    }

    public void startService() {
        AppUtils.startService(this, MessageService.class);
    }

    /**
     * Registers the contact observer, then after 700 ms checks the network. With a network it may
     * call startService and then routes through loadActivity. Without one it shows an error and
     * reposts itself every 3000 ms until a network appears or the activity is destroyed.
     */
    private void loadContacts() {

        CoreController.registerContactObserver();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isNetworkAvailable(mContext)) {
                    if (AppUtils.isServiceRunning(mContext, ContactsSync.class)) {
                        // Clears any queued retry before routing, so loadActivity is scheduled
                        // only once from this poll.
                        mHandler.removeCallbacksAndMessages(null);
                        if (SessionManager.getInstance(mContext).getlogin()) {
                            loadActivity(SessionManager.getInstance(mContext));
                        } else {
                            loadActivity(SessionManager.getInstance(IntialLoaderActivityScimbo.this));
                        }
                    } else {
                        // startService runs only when the local contact table is empty and
                        // ContactsSync has not started. For example, a count of 0 with isStarted
                        // false starts it, while a count of 5 skips it.
                        if (CoreController.getContactSqliteDBintstance(mContext).getContactsCount() == 0 && !ContactsSync.isStarted) {
                            startService();
                        }
                        mHandler.removeCallbacksAndMessages(null);
                        if (SessionManager.getInstance(mContext).getlogin()) {
                            loadActivity(SessionManager.getInstance(mContext));
                        } else {
                            loadActivity(SessionManager.getInstance(IntialLoaderActivityScimbo.this));
                        }
                    }
                } else {
                    // This comparison is case-sensitive, unlike the case-insensitive checks in
                    // onCreate.
                    if (getString(R.string.app_name).equals("Scimbo")) {
                        if (!mShowToast) {
                            showAToast(getString(R.string.networkerror));
                            mShowToast = true;
                        }
                    } else
                        showAToast(getString(R.string.networkerror));
                    // Retry until the network is available
                    mHandler.postDelayed(this, 3000);
                }
            }
        }, 700);
    }



    @Override
    public void onConnected(@Nullable Bundle bundle) {


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Cancels the previous toast first, so a retry every 3 seconds replaces the message on screen
     * instead of queueing toasts behind each other.
     */
    public void showAToast(String text) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denial closes the loader; the first request may ask for several permissions at
        // once. An empty result array is treated as a denial.
        switch (requestCode) {
            case CONTACTS_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-entering requestContactsAndAudioPermission moves on to the next missing
                    // permission, or to loadContacts when none are left.
                    requestContactsAndAudioPermission();
                } else {
                    finish();
                }
                break;
            }
            case AUDIO_RECORD_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContacts();
                } else {
                    finish();
                }
                break;
            }

            case PERMISSION_REQUEST_CODE: {
                // allMatch needs every requested entry to be granted. For example, if four
                // permissions were asked for and one was denied, the activity finishes.
                if (grantResults.length > 0 && Arrays.stream(grantResults).allMatch(result -> result == PackageManager.PERMISSION_GRANTED)) {
                    // The location fetch runs before the contacts and audio checks in
                    // requestContactsAndAudioPermission.
                    CoreController.getLocation();
                    requestContactsAndAudioPermission();
                } else {
                    finish();
                }
                break;
            }

        }
    }

    /**
     * Only checks the current grant and never asks the user.
     */
    public boolean canRecordAudio() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkphonecall() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both sets of permissions come back under PERMISSION_REQUEST_CODE. When CoreController.isRaad
     * is set, audio, fine and coarse location and storage are asked for together; otherwise only
     * storage is asked for.
     */
    private void requestPermission() {
        if (CoreController.isRaad)
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
        else
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    /**
     * Requests READ_CONTACTS and then RECORD_AUDIO one at a time. Each grant
     * re-enters here through onRequestPermissionsResult until both are held and contacts load.
     * Below API 23 permissions come from install time, so it loads directly.
     */
    private void requestContactsAndAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only one permission is requested per call, so each dialog result is handled before
            // the next one is asked for.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_REQUEST_CODE);
            }  else if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_RECORD_PERMISSION_REQUEST_CODE);
            }else {
                loadContacts();
            }
        } else {
            loadContacts();
        }
    }


    /**
     * Same as requestContactsAndAudioPermission but without the RECORD_AUDIO step.
     */
    private void requestContactsPermission() {
        // A grant here comes back under CONTACTS_REQUEST_CODE, whose handler continues with
        // requestContactsAndAudioPermission, so RECORD_AUDIO is still requested after contacts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_REQUEST_CODE);
            } else {
                loadContacts();
            }
        } else {
            loadContacts();
        }
    }


    /**
     * Only request code 9 with RESULT_OK starts loadContacts; any other code or result is logged
     * and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        MyLog.e(TAG, "onActivityResult");

        switch (requestCode) {
            case 9:
                if (resultCode == RESULT_OK) {
                    loadContacts();
                }
                break;

        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks keeps delayed runnables from touching this activity after it
        // is gone.
        if (handleCheckStatus != null)
            handleCheckStatus.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        // Matches the connect() call in onCreate.
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
