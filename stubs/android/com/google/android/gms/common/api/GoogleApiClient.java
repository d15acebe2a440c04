/*
 * Stand-in for Google Play services' GoogleApiClient: there are no Play services on this host, so
 * connect() answers at once on the main looper. A client with an account name that the device's
 * AccountManager does not hold as a "com.google" account fails (its failed listeners are called);
 * any other client connects and its connection callbacks are called.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context context;
    private final String accountName;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        accountName = builder.accountName;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Every call posts a new attempt and calls the callbacks again, even when already connected;
     * Play services' connect() does nothing on a client that is already connected or connecting.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accountName != null && !deviceHoldsAccount()) {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new com.google.android.gms.common.ConnectionResult());
                }
                return;
            }
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        });
    }

    private boolean deviceHoldsAccount() {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private String accountName;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is neither kept nor checked, so build() succeeds with none added; Play services'
         * build() throws when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
