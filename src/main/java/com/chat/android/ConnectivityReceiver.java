/*
 * Passes network connect and disconnect broadcasts to one static listener, and offers a static
 * check of the currently active network. onReceive acts only on connectivity-change broadcasts and
 * ignores any other action it receives.
 */
package com.chat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chat.android.annotations.BroadcastReceiverActions;
import com.chat.android.core.CoreController;

@BroadcastReceiverActions(value = {"android.intent.action.ACTION_POWER_DISCONNECTED",
        "android.intent.action.ACTION_POWER_CONNECTED"
})
public class ConnectivityReceiver extends BroadcastReceiver {
    // Holds one listener at a time, so assigning a new one replaces the old. While it is null,
    // state changes are dropped without error.
    public static ConnectivityReceiverListener connectivityReceiverListener;
    boolean isConnected;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Intermediate states such as CONNECTING fall through, so the listener hears only
                // settled CONNECTED or DISCONNECTED states.
                if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    isConnected = info.isConnectedOrConnecting();
                    if(connectivityReceiverListener!=null) {
                        connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
                    }

                } else if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    isConnected = info.isConnectedOrConnecting();
                    if(connectivityReceiverListener!=null) {
                        connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
                    }
                }
            }

        }

    }
    // Queries the active network at call time rather than the instance field. It needs the core
    // controller's application context, and it returns false when there is no active network.
    public static  boolean  isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager) CoreController.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
    public interface ConnectivityReceiverListener {
        public void onNetworkConnectionChanged(boolean isConnected);
    }
}
