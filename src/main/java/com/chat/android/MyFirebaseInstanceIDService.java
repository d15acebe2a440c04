/*
 * Handles Firebase token refreshes. It fetches the new registration token and stores it under key
 * regId in two private preference files. It also keeps the token in a static field, logs whether
 * one arrived, and broadcasts it locally as registrationComplete. getFCMToken reads back only the
 * copy in the file named after this class's simple name.
 */
package com.chat.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chat.android.app.utils.MyLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
  public static String token;

  @Override
  public void onTokenRefresh() {
    super.onTokenRefresh();
    //Getting registration token
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    MyLog.d(TAG, "onTokenRefresh: token refreshed");
    // This copy goes to the ah_firebase file. storeToken below writes the same key to the
    // class-named file, which is the one getFCMToken reads.
    storeRegIdInPref(refreshedToken);
    token = refreshedToken;
    storeToken(this, token);
    sendRegistrationToServer(refreshedToken);
    // Receivers registered with LocalBroadcastManager for this action get the token in the token
    // extra.
    Intent registrationComplete = new Intent("registrationComplete");
    registrationComplete.putExtra("token", refreshedToken);
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
  }

  private void sendRegistrationToServer(String token) {
    // Logs only whether the token is present and non-empty, never its value.
    Log.e(TAG, ": " + (token != null && !token.isEmpty() ? "token received" : "no token"));
  }


  private void storeRegIdInPref(String token) {
    SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("regId", token);
    editor.apply();
  }


  private void storeToken(Context context, String token) {
    SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("regId", token);
    editor.apply();
  }


  public static String getFCMToken(Context context) {
    SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    // Returns an empty string until a refresh has stored a token, so callers must treat an empty
    // string as no token yet.
    String token=pref.getString("regId", "");
    MyLog.d(TAG, "getFCMToken: "+(token.isEmpty() ? "empty" : "present"));
    return token;
  }

}
