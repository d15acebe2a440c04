/*
 * Holds the service layer's server endpoints, each built by appending a path segment to one base
 * address, along with process-wide mutable flags that other code reads and writes, and a helper
 * that builds the app's share message.
 */
package com.chat.android.core.service;

import android.content.Context;

import com.chat.android.R;

/**
 * this file contains all constants of the service layer
 */

public class Constants {

    /**
     * The "chat.base.url" system property points the app at another server.
     */
    public static final String BASE_IP = System.getProperty("chat.base.url", "https://www.chatserver.example");
    /**
     * Every API endpoint below is BASE_URL plus a path segment, so setting the system property
     * moves all of them together.
     */
    public static final String BASE_URL = BASE_IP + "/api/";
    public static final String Contact_image_load = BASE_IP;
    /**
     * These three addresses are fixed literals and do not follow the "chat.base.url" property.
     */
    public static final String IMAGE_BASE_URL = "https://www.chatserver.example";
    public static final String FAQ = "https://www.chatserver.example/faq";
    public static final String pricvacy_policy = "https://www.chatserver.example/privacy-policy";
    public static final String SETTINGSS = BASE_URL + "settings";
    public static final String VERIFY_NUMBER_REQUEST = BASE_URL + "Login";
    public static final String VERIFY_SMS_CODE = BASE_URL + "VerifyMsisdn";
    public static final String RESEND_SMS_OTP = BASE_URL + "ResendSms";
    public static final String RESEND_EMAIL_OTP = BASE_URL + "ResendEmailOtp";
    public static final String RESEND_INVITE_CODE_REQUEST = BASE_URL + "ResendInvitecode";
    /**
     * Profile pictures are served under BASE_IP directly, not under the "/api/" prefix.
     */
    public static final String USER_PROFILE_URL = BASE_IP+"/uploads/users/";
    public static final String REQUESTINVITE = BASE_URL + "requestinvite";
    public static final String UPDATE_DATA = BASE_URL + "UpdateData";
    public static final String GET_SETTINGS = BASE_URL + "settings";
    public static final String UPLOAD_IMAGE = BASE_URL + "UploadImage";
    public static final String UPDATE_STATUS = BASE_URL + "UpdateStatus";
    /**
     * The socket namespaces hang off BASE_IP with a trailing slash, so SOCKET_URL_ becomes the
     * base address plus "/user" and SOCKET_URL_CALL_ becomes the base address plus "/message".
     */
    public static final String SOCKET_IP = BASE_IP + "/";
    public static final String SOCKET_URL_ = SOCKET_IP + "user";
    public static final String SOCKET_URL_CALL_= SOCKET_IP + "message";
    /**
     * The non-final statics from here on are shared, writable state for the whole process. They
     * start at false, null or 0.
     */
    public static boolean isRecentClicked = false;
    public static String callername = null;
    public static long recentAppsClickTime = 0;
    public static boolean isUserLeave = false;
    public static boolean otherAppClicked = false;
    public static final String DEVICE = "android";
    public static boolean IS_FROM_SHARING_PAGE = false;
    public static  boolean IS_FROM_PASSWORD_PAGE = false;
    public static boolean IS_FROM_THIRD_PARTY_APP=false;
    public static boolean HIDE_FILE = false;
    public static final String UNREAD_MSG = "unread_msg";
    public static final int STATUS_DELETE_REQUEST = 17;

    /**
     * Builds the share text from the app_name string resource and the running package name, so the
     * store link always points at the package this build is installed as.
     */
    public static String getAppStoreLink(Context mContext) {

        return "Hey, check out " + mContext.getResources().getString(R.string.app_name) + " messenger to connect instantly. \nDownload: https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
    }
}
