/*
 * Reduces connectivity to two constants: CONNECTED only when there is an active network and it
 * reports isConnected.
 */
package com.fentalor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection, as the network tasks check it before they go online.
 */
public class NetworkState {
    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTED = 1;

    public static int getState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as
        // NOT_CONNECTED.
        NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        return ((info != null) && info.isConnected()) ? CONNECTED : NOT_CONNECTED;
    }
}
