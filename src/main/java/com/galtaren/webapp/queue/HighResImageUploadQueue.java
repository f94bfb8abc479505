/*
 * Queues high-resolution image upload tasks in a file-backed Tape queue and starts
 * HighResImageUploadService when three things hold: the connection type allowed by a user
 * preference is present, the API answers a reachability check, and work is pending. Both
 * getInstance overloads create the single shared instance from the application context, so the
 * stored Context is not tied to any Activity passed in. The constructor and each add trigger
 * startService. remove notifies the registered UploadQueueCallback once the queue becomes empty.
 */
package com.galtaren.webapp.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.galtaren.webapp.service.HighResImageUploadService;
import com.galtaren.webapp.task.HighResImageUploadTask;
import com.galtaren.webapp.task.UploadQueueCallback;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.GsonConverter;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.ServerStatusMonitor;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.io.IOException;

public class HighResImageUploadQueue extends TaskQueue<HighResImageUploadTask> {
    private static final String FILENAME = "hires_image_upload_queue";

    private static final String LOG_TAG = "Queue";

    private static HighResImageUploadQueue instance = null;

    private final Context context;
    /**
     * Holds at most one listener; addCallback replaces any earlier one instead of adding to a
     * list.
     */
    private UploadQueueCallback callback;

    public static HighResImageUploadQueue getInstance(Context context) {
        // Only the application context is passed on, because the singleton keeps its Context for
        // the life of the process.
        Context appContext = context.getApplicationContext();
        Gson gson = new GsonBuilder().create();

        if (instance == null) {
            instance = HighResImageUploadQueue.create(appContext, gson);
        }
        return instance;
    }

    /**
     * Same as the one-argument overload, but the caller's Gson builds the task converter.
     * Whichever overload runs first decides the Gson; later calls return the existing queue.
     */
    public static HighResImageUploadQueue getInstance(Context context, Gson gson) {
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            instance = HighResImageUploadQueue.create(appContext, gson);
        }
        return instance;
    }

    private HighResImageUploadQueue(ObjectQueue<HighResImageUploadTask> delegate, Context context) {
        super(delegate);

        this.context = context;

        startService();
    }

    public void addCallback(UploadQueueCallback callback) {
        this.callback = callback;
    }

    public void startService() {
        Cabin.log(4, LOG_TAG, "High-Res Image :: Prepare Upload Service");
        Cabin.log(4, LOG_TAG, "High-Res Image :: Queue Size %d", size());

        int connectionStatus = NetworkUtil.getConnectivityStatus(context);
        // The preference defaults to true, so with no stored value, uploads wait for Wi-Fi.
        boolean wifiOnly = SharedPreferenceManager.getBooleanValue(context, "highres-upload-wifi-only", true);

        // Worked cases: wifiOnly true with mobile data fails and nothing starts; wifiOnly true
        // with Wi-Fi passes; wifiOnly false passes for mobile or Wi-Fi; any other status fails
        // both branches.
        if ((!wifiOnly && (connectionStatus == NetworkUtil.TYPE_MOBILE || connectionStatus == NetworkUtil.TYPE_WIFI)) ||
                (wifiOnly && connectionStatus == NetworkUtil.TYPE_WIFI)) {
            // The device has an allowed connection, so check reachability of the API
            ServerStatusMonitor.checkGaltarenApiReachability(new BooleanCallback() {
                @Override
                public void success() {
                    // The Galtaren API was reached, so start the upload if there is work
                    if (HighResImageUploadQueue.this.size() > 0) {
                        Cabin.log(4, LOG_TAG, "High-Res Image :: Start Upload Service");

                        HighResImageUploadQueue.this.context.startService(new Intent(HighResImageUploadQueue.this.context, HighResImageUploadService.class));
                    }
                }

                @Override
                public void failure() {
                    // The Galtaren API cannot be reached, so don't attempt the upload yet
                }
            });
        }
    }

    @Override
    public void add(HighResImageUploadTask entry) {
        // The entry is stored first so both the logged size and the size check in startService
        // include it.
        super.add(entry);

        Cabin.log(4, LOG_TAG, "High-Res Image :: Task Added to Queue");
        Cabin.log(4, LOG_TAG, "High-Res Image :: Queue Size %d", size());

        startService();
    }

    @Override
    public void remove() {
        super.remove();

        Cabin.log(4, LOG_TAG, "High-Res Image :: Task Removed from Queue");

        // Fires only when this remove takes the queue to zero, for example size 1 to 0. With no
        // callback registered, emptying goes unreported.
        if (size() == 0 && callback != null) {
            callback.onEmpty();
        }
    }

    public static HighResImageUploadQueue create(Context context, Gson gson) {
        FileObjectQueue.Converter<HighResImageUploadTask> converter = new GsonConverter<HighResImageUploadTask>(gson, HighResImageUploadTask.class);
        File queueFile = new File(context.getFilesDir(), FILENAME);

        FileObjectQueue<HighResImageUploadTask> delegate;
        try {
            delegate = new FileObjectQueue<HighResImageUploadTask>(queueFile, converter);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new HighResImageUploadQueue(delegate, context);
    }
}
