/*
 * Stand-in for Google Play Services' analytics Tracker (com.google.android.gms.analytics), which is
 * not served here. It is not the real library: it holds only the members the app calls, writes to
 * android.util.Log and uses no network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private static final String TAG = "GoogleAnalyticsStandIn";

    private final int mConfigResId;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.d(TAG, "tracker " + mConfigResId + ": auto activity tracking " + enabled + " (nothing is sent)");
    }
}
