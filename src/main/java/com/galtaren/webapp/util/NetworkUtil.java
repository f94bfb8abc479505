package com.galtaren.webapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's connectivity from the system's ConnectivityManager. Callers compare the
 * result with the TYPE_ constants before touching the network, and show the text in the network
 * croutons.
 */
public class NetworkUtil {

    /**
     * Never returned by getConnectivityStatus: callers start from it so that the first real status
     * always counts as a change.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * WIFI and ETHERNET count as TYPE_WIFI, since both are unmetered; every other connected
     * network counts as TYPE_MOBILE.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                    || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return TYPE_WIFI;
            }
            return TYPE_MOBILE;
        }

        return TYPE_NOT_CONNECTED;
    }

    /**
     * The text shown in the reconnected and offline croutons, so it reads as a message to the user.
     */
    public static String getConnectivityStatusString(Context context) {
        int status = getConnectivityStatus(context);
        String statusString = null;

        if (status == TYPE_WIFI) {
            statusString = "Wifi enabled";
        } else if (status == TYPE_MOBILE) {
            statusString = "Mobile data enabled";
        } else if (status == TYPE_NOT_CONNECTED) {
            statusString = "Not connected to Internet";
        }

        return statusString;
    }
}
