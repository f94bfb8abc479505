/*
 * Stand-in for Google Play Services' GoogleAnalytics (com.google.android.gms.analytics), which is
 * not served here. It is not the real library: it holds only the members the app calls and sends
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** The configuration resource is only remembered for the log line; nothing is read from it. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
