/*
 * Stand-in for Google Play Services' GoogleCloudMessaging (com.google.android.gms.gcm), which is
 * not served here. It is not the real library: it holds only the members the app calls, and no
 * message ever comes from Google. register() hands out a random registration id that stays the
 * same for the app's install (kept in a private preferences file of its own) until unregister().
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    /** Type of an ordinary message; also what an intent without a message_type extra is. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** The intent extra a GCM broadcast names its type with. */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    /** Private file of this stand-in, apart from the app's own preferences. */
    private static final String PREFS_FILE = "gcm-stand-in";
    private static final String KEY_REGISTRATION_ID = "registration-id";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * Returns this install's registration id, making and keeping a random one on the first call.
     * The sender ids are not checked: no GCM project exists here.
     */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = prefs();
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder("standin-");
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            id = sb.toString();
            if (!prefs.edit().putString(KEY_REGISTRATION_ID, id).commit()) {
                throw new IOException("could not keep the registration id");
            }
        }
        return id;
    }

    /** Forgets the registration id, so the next register() makes a new one. */
    public synchronized void unregister() throws IOException {
        prefs().edit().remove(KEY_REGISTRATION_ID).commit();
    }

    /** The message_type extra of the broadcast's intent, or MESSAGE_TYPE_MESSAGE when absent. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
