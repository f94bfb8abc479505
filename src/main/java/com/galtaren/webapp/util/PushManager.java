package com.galtaren.webapp.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galtaren.webapp.BuildConfig;
import com.galtaren.webapp.api.galtaren.Consts;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.util.logging.Cabin;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.galtaren.webapp.util.SharedPreferenceConstants.PREFS_APP_VERSION;
import static com.galtaren.webapp.util.SharedPreferenceConstants.PREFS_GCM_REG_ID;
import static com.galtaren.webapp.util.SharedPreferenceConstants.PREFS_NOTIFICATION_COUNT;
import static com.galtaren.webapp.util.SharedPreferenceConstants.PREFS_NOTIFICATION_MSGS;

/**
 * Process-wide singleton for GCM push. It keeps this device's registration id with the app version
 * it was made for, so the backend can be told the token after every log in, and told to drop it on
 * log out. It also keeps the push messages received so far, because GcmIntentService shows them
 * all in one notification.
 */
public class PushManager {

    /**
     * GCM sender id (the project number). A placeholder: no GCM project exists for this build.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String LOG_TAG = "PushNotifications";

    /** Stored app version when none has been stored yet. */
    private static final int NO_APP_VERSION = -1;

    private static PushManager instance = null;

    /** Environment flag the last init was given (0 or 1). Only logged: the API host is fixed. */
    private int mEnvironment;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Called once a user is logged in (log in, sign up, new group). GCM registration blocks, so it
     * runs off the main thread. A stored id is reused unless the app version changed since it was
     * made, as GCM may drop ids on an app update. The id is always sent to the backend, because the
     * user who is logged in now may not be the one it was last sent for. After an app update the
     * backend is also told through the upgrade call.
     */
    public void init(Context context, int env) {
        mEnvironment = env;
        final Context appContext = context.getApplicationContext();

        new AsyncTask<Void, Void, String>() {

            private boolean mAppUpdated;

            @Override
            protected String doInBackground(Void... params) {
                String regId = SharedPreferenceManager.getStringValue(appContext, PREFS_GCM_REG_ID);
                int storedVersion = SharedPreferenceManager.getIntValue(appContext, PREFS_APP_VERSION, NO_APP_VERSION);
                mAppUpdated = storedVersion != NO_APP_VERSION && storedVersion != BuildConfig.VERSION_CODE;

                if (TextUtils.isEmpty(regId) || storedVersion != BuildConfig.VERSION_CODE) {
                    try {
                        regId = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
                    } catch (IOException e) {
                        // The next log in tries again.
                        Cabin.log(LOG_TAG, e, "GCM registration failed");
                        return null;
                    }
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                if (TextUtils.isEmpty(regId)) {
                    return;
                }

                SharedPreferenceManager.setStringValue(appContext, PREFS_GCM_REG_ID, regId);
                SharedPreferenceManager.setIntValue(appContext, PREFS_APP_VERSION, BuildConfig.VERSION_CODE);
                Cabin.log(LOG_TAG, "GCM id %s (environment %d)", regId, mEnvironment);

                sendRegistrationId(regId, mAppUpdated);
            }
        }.execute();
    }

    /**
     * The upgrade call follows only a successful subscribe, so the backend already holds the new id.
     */
    private void sendRegistrationId(final String regId, final boolean appUpdated) {
        GaltarenApiClient.getInstance().subscribePush(regId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                Cabin.log(LOG_TAG, "Push token registered with the backend");
                if (appUpdated) {
                    GaltarenApiClient.getInstance().upgradePush(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Cabin.log(LOG_TAG, error, "Push token registration failed");
            }
        });
    }

    /**
     * Called on log out, before the session ends: the backend request is made at once so it still
     * carries the user's cookie. The local id is forgotten and GCM unregistration runs off the main
     * thread, so the next log in gets a new id.
     */
    public void unregisterForPush(Context context) {
        final Context appContext = context.getApplicationContext();
        String regId = SharedPreferenceManager.getStringValue(appContext, PREFS_GCM_REG_ID);

        if (!TextUtils.isEmpty(regId)) {
            GaltarenApiClient.getInstance().unsubscribePush(regId, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    Cabin.log(LOG_TAG, "Push token removed from the backend");
                }

                @Override
                public void failure(RetrofitError error) {
                    Cabin.log(LOG_TAG, error, "Push token removal failed");
                }
            });
        }

        SharedPreferenceManager.deleteValue(appContext, PREFS_GCM_REG_ID);
        SharedPreferenceManager.deleteValue(appContext, PREFS_APP_VERSION);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging.getInstance(appContext).unregister();
                } catch (IOException e) {
                    Cabin.log(LOG_TAG, e, "GCM unregistration failed");
                }
                return null;
            }
        }.execute();
    }

    /**
     * Appends a message to the stored list, oldest first, kept as a JSON array with its count.
     * Synchronized because GcmIntentService reads the list right after from its worker thread.
     */
    public synchronized void storeNotification(Context context, String message) {
        List<String> messages = getNotifications(context);
        messages.add(message);

        SharedPreferenceManager.setStringValue(context, PREFS_NOTIFICATION_MSGS, new JSONArray(messages).toString());
        SharedPreferenceManager.setIntValue(context, PREFS_NOTIFICATION_COUNT, messages.size());
    }

    /**
     * Forgets the stored messages and removes their notification, once the user has opened the
     * timeline: the next push lists only itself.
     */
    public synchronized void clearNotifications(Context context) {
        SharedPreferenceManager.deleteValue(context, PREFS_NOTIFICATION_MSGS);
        SharedPreferenceManager.deleteValue(context, PREFS_NOTIFICATION_COUNT);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Consts.NOTIFICATION_ID);
    }

    /**
     * The stored messages, oldest first; an empty list when there are none or the stored value
     * cannot be read.
     */
    public synchronized List<String> getNotifications(Context context) {
        List<String> messages = new ArrayList<String>();
        String stored = SharedPreferenceManager.getStringValue(context, PREFS_NOTIFICATION_MSGS);

        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    messages.add(array.getString(i));
                }
            } catch (JSONException e) {
                Cabin.log(LOG_TAG, e, "Stored push messages unreadable");
            }
        }
        return messages;
    }

    /**
     * The stored registration id, "" when there is none. Shown on the debug screen.
     */
    public String getGcmId(Context context) {
        return SharedPreferenceManager.getStringValue(context, PREFS_GCM_REG_ID);
    }
}
