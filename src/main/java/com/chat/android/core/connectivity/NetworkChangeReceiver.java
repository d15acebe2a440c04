/*
 * Adapts the inherited static listener slot to a MyInternetListener and forwards each connected
 * flag unchanged. Because the slot is static, setting a listener replaces the previous one for
 * every instance of the receiver.
 */
package com.chat.android.core.connectivity;

import com.chat.android.ConnectivityReceiver;
import com.chat.android.status.controller.interfaces.MyInternetListener;

/**
 * The connectivity receiver a screen registers for itself; it tells one MyInternetListener.
 */
public class NetworkChangeReceiver extends ConnectivityReceiver {

    public static void setListener(final MyInternetListener listener) {
        connectivityReceiverListener = new ConnectivityReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {
                listener.networkAvailable(isConnected);
            }
        };
    }
}
