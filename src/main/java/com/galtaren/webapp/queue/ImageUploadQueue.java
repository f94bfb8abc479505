/*
 * Holds image upload tasks in a file-backed Tape queue and starts ImageUploadService once three
 * things hold: the device is on mobile data or Wi-Fi, the API reachability check succeeds, and at
 * least one task is pending. Either getInstance overload creates the single shared instance from
 * the application context through create. The constructor and each add call startService. remove
 * tells the registered UploadQueueCallback when the last task is gone, which lets StoryUploadQueue
 * retry starting its own service.
 */
package com.galtaren.webapp.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.galtaren.webapp.service.ImageUploadService;
import com.galtaren.webapp.task.ImageUploadTask;
import com.galtaren.webapp.task.UploadQueueCallback;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.GsonConverter;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.ServerStatusMonitor;

import java.io.File;
import java.io.IOException;

public class ImageUploadQueue extends TaskQueue<ImageUploadTask> {
    private static final String FILENAME = "image_upload_queue";

    private static ImageUploadQueue instance = null;

    private final Context context;
    /**
     * Single listener slot set by addCallback; a later call replaces the earlier listener.
     */
    private UploadQueueCallback callback;

    public static ImageUploadQueue getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        Gson gson = new GsonBuilder().create();

        if (instance == null) {
            instance = ImageUploadQueue.create(appContext, gson);
        }
        return instance;
    }

    /**
     * The Gson given here is used only if this call creates the queue; otherwise the existing
     * instance is returned unchanged.
     */
    public static ImageUploadQueue getInstance(Context context, Gson gson) {
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            instance = ImageUploadQueue.create(appContext, gson);
        }
        return instance;
    }

    private ImageUploadQueue(ObjectQueue<ImageUploadTask> delegate, Context context) {
        super(delegate);

        this.context = context;

        // Runs at construction so tasks left in the file by an earlier run are retried without
        // waiting for a new add.
        startService();
    }

    public void addCallback(UploadQueueCallback callback) {
        this.callback = callback;
    }

    public void startService() {
        int connectionStatus = NetworkUtil.getConnectivityStatus(context);

        // Unlike the high-resolution queue, there is no Wi-Fi-only preference here; mobile data is
        // enough.
        if ((connectionStatus == NetworkUtil.TYPE_MOBILE || connectionStatus == NetworkUtil.TYPE_WIFI)) {
            // The device has an internet connection, so check reachability of the API
            ServerStatusMonitor.checkGaltarenApiReachability(new BooleanCallback() {
                @Override
                public void success() {
                    // The Galtaren API was reached, so start the upload if there is work
                    if (ImageUploadQueue.this.size() > 0) {
                        Log.e("Queue", "Start Image Upload Service");

                        ImageUploadQueue.this.context.startService(new Intent(ImageUploadQueue.this.context, ImageUploadService.class));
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
    public void add(ImageUploadTask entry) {
        // The task is stored before startService so the size check in the callback can see it.
        super.add(entry);

        Log.e("Queue", "Image Task added to Queue");

        startService();
    }

    @Override
    public void remove() {
        super.remove();

        Log.e("Queue", "Image Task removed from Queue");

        // Checked after the delete, so the listener hears only of the transition to empty, for
        // example 1 task to 0, not 3 to 2.
        if (size() == 0 && callback != null) {
            callback.onEmpty();
        }
    }

    public static ImageUploadQueue create(Context context, Gson gson) {
        FileObjectQueue.Converter<ImageUploadTask> converter = new GsonConverter<ImageUploadTask>(gson, ImageUploadTask.class);
        File queueFile = new File(context.getFilesDir(), FILENAME);

        FileObjectQueue<ImageUploadTask> delegate;
        try {
            delegate = new FileObjectQueue<ImageUploadTask>(queueFile, converter);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new ImageUploadQueue(delegate, context);
    }
}
