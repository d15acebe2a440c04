/*
 * Callback with a single method that reports whether the network is available.
 */
package com.chat.android.status.controller.interfaces;

/**
 * Hears whether the network is available.
 */
public interface MyInternetListener {
    void networkAvailable(boolean isNetworkAvailable);
}
