package com.galtaren.webapp.util;

import android.content.Context;

import com.galtaren.webapp.util.logging.Cabin;

/**
 * The app's analytics events. No analytics service is reachable, so each event, with its
 * properties and the identified user, goes to the app's own log through Cabin. INFO priority is
 * used because the file logger drops DEBUG lines.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private static AnalyticsHelper instance = null;

    /**
     * Set by identifyOnLogin or identifyOnRegister, and null until then, so events sent before
     * sign-in are logged as anonymous.
     */
    private String mDistinctId;

    protected AnalyticsHelper() {

    }

    /**
     * Called once from Application.onCreate; the application keeps the result to flush it.
     */
    public static AnalyticsHelper initWith(Context context) {
        AnalyticsHelper helper = getInstance();
        Cabin.log(android.util.Log.INFO, TAG, "Analytics started for %s", context.getPackageName());
        return helper;
    }

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }

        return instance;
    }

    public void track(String event) {
        track(event, null);
    }

    public void track(String event, Properties properties) {
        Cabin.log(android.util.Log.INFO, TAG, "Event [%s] user [%s] properties %s", event,
                mDistinctId == null ? "anonymous" : mDistinctId,
                properties == null ? "{}" : properties.toString());
    }

    public void identifyOnLogin(String userId) {
        mDistinctId = userId;
        Cabin.log(android.util.Log.INFO, TAG, "Identify on login [%s]", userId);
    }

    /**
     * A new account has no earlier events to merge, so it is identified as on login, and the log
     * says it was a registration.
     */
    public void identifyOnRegister(String userId) {
        mDistinctId = userId;
        Cabin.log(android.util.Log.INFO, TAG, "Identify on register [%s]", userId);
    }

    /**
     * Analytics push would need the analytics service; the app's own push goes through
     * PushManager, so this only records that the user was not registered for it.
     */
    public void initMixpanelPush(String userId) {
        Cabin.log(android.util.Log.INFO, TAG, "No analytics push service; user [%s] not registered for it", userId);
    }

    /**
     * Events are already in the log, so flushing the log's buffered lines is all that is left.
     */
    public void flush() {
        Cabin.flush();
    }
}
