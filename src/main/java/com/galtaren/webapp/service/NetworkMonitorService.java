package com.galtaren.webapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.logging.Cabin;

/**
 * Reports connectivity changes on NETWORK_BUS. It registers in the constructor, so every instance
 * receives network events.
 */
public class NetworkMonitorService {

    private Context mContext;
    private int previousState;

    public NetworkMonitorService(Context context) {
        mContext = context;
        // Starting from TYPE_UNKNOWN makes the first check report a disconnected state.
        previousState = NetworkUtil.TYPE_UNKNOWN;
        EventBusHelper.NETWORK_BUS.register(this);
        // The system's connectivity broadcasts come back as NetworkBroadcastEvent, so a change is
        // noticed when it happens and not only at forced checks.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventBusHelper.NETWORK_BUS.post(new EventBusHelper.NetworkBroadcastEvent());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        checkCurrentStatus();
    }

    public void onEvent(EventBusHelper.NetworkBroadcastEvent event) {
        checkCurrentStatus();
    }

    public void onEvent(EventBusHelper.ForceNetworkCheckEvent event) {
        Log.e("For Network Check", "True");
        // Resetting to TYPE_UNKNOWN lets a forced check report being offline again even though
        // nothing changed.
        previousState = NetworkUtil.TYPE_UNKNOWN;
        checkCurrentStatus();
    }

    private void checkCurrentStatus() {
        Cabin.log("ConnectivityManagement", "Check Current Status");
        int status        = NetworkUtil.getConnectivityStatus(mContext);
        String statusMsg  = NetworkUtil.getConnectivityStatusString(mContext);
        Log.e("Check Network Status", "From " + previousState + " to " + status);

        // Only moves into or out of not-connected reach postEventToBus. A switch between two
        // connected types does not. NetworkStateChangedEvent is posted below for any other change
        // of type.
        if ((status == NetworkUtil.TYPE_NOT_CONNECTED && previousState != NetworkUtil.TYPE_NOT_CONNECTED) ||
            (previousState == NetworkUtil.TYPE_NOT_CONNECTED && status != NetworkUtil.TYPE_NOT_CONNECTED) ||
                previousState == NetworkUtil.TYPE_UNKNOWN && status == NetworkUtil.TYPE_NOT_CONNECTED) {
            // If the user transitions from connected to not connected
            // If the user transitions from not connected to connected
            // If the user transitions from unknown to not connected
            // Post the event and the status.

            Log.e("Post Event", status + "");
            postEventToBus(status, statusMsg);
        } else if (status != previousState) {
            EventBusHelper.NETWORK_BUS.post(new EventBusHelper.NetworkStateChangedEvent());
        }
        previousState = status;
    }

    private void postEventToBus(int status, String messsage) {
        EventBusHelper.NETWORK_BUS.post(new EventBusHelper.NetworkStateChangedEvent());
    }
}
