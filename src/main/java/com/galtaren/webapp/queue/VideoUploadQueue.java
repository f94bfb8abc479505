/*
 * Holds video upload tasks in a file-backed Tape queue and starts VideoUploadService when three
 * things hold: the device has mobile data or Wi-Fi, the API reachability check succeeds, and at
 * least one task is pending. getInstance creates the single shared instance through create, which
 * opens the video_upload_queue file in the app's files directory. The constructor and each add run
 * startService. remove notifies the registered UploadQueueCallback, such as StoryUploadQueue, when
 * the queue becomes empty.
 */
package com.galtaren.webapp.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.galtaren.webapp.service.VideoUploadService;
import com.galtaren.webapp.task.UploadQueueCallback;
import com.galtaren.webapp.task.VideoUploadTask;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.GsonConverter;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.ServerStatusMonitor;

import java.io.File;
import java.io.IOException;

public class VideoUploadQueue extends TaskQueue<VideoUploadTask> {
    private static final String FILENAME = "video_upload_queue";

    private static VideoUploadQueue instance = null;

    private final Context context;
    /**
     * Holds one listener only; addCallback overwrites it.
     */
    private UploadQueueCallback callback;

    public static VideoUploadQueue getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        Gson gson = new GsonBuilder().create();

        if (instance == null) {
            instance = VideoUploadQueue.create(appContext, gson);
        }
        return instance;
    }

    /**
     * Passes the Context to create as given, while the one-argument overload passes the
     * application context. The first call to either overload fixes the instance.
     */
    public static VideoUploadQueue getInstance(Context context, Gson gson) {
        if (instance == null) {
            instance = VideoUploadQueue.create(context, gson);
        }
        return instance;
    }

    private VideoUploadQueue(ObjectQueue<VideoUploadTask> delegate, Context context) {
        super(delegate);
        this.context = context;

        // Resumes work persisted by an earlier run without waiting for a new add.
        startService();
    }

    public void addCallback(UploadQueueCallback callback) {
        this.callback = callback;
    }

    public void startService() {
        int connectionStatus = NetworkUtil.getConnectivityStatus(context);

        if ((connectionStatus == NetworkUtil.TYPE_MOBILE || connectionStatus == NetworkUtil.TYPE_WIFI)) {
            // The device has an internet connection, so check reachability of the API
            ServerStatusMonitor.checkGaltarenApiReachability(new BooleanCallback() {
                @Override
                public void success() {
                    // The Galtaren API was reached, so start the upload if there is work
                    if (VideoUploadQueue.this.size() > 0) {
                        Log.e("Queue", "Start Video Upload Service");

                        VideoUploadQueue.this.context.startService(new Intent(VideoUploadQueue.this.context, VideoUploadService.class));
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
    public void add(VideoUploadTask entry) {
        // The task is persisted before startService so the size check includes it.
        super.add(entry);

        Log.e("Queue", "Video Task added to Queue");

        startService();
    }

    @Override
    public void remove() {
        super.remove();

        Log.e("Queue", "Video Task removed from Queue");

        // Only the remove that leaves zero tasks notifies, for example 1 to 0; a remove from 3 to
        // 2 does not.
        if (size() == 0 && callback != null) {
            callback.onEmpty();
        }
    }

    public static VideoUploadQueue create(Context context, Gson gson) {
        FileObjectQueue.Converter<VideoUploadTask> converter = new GsonConverter<VideoUploadTask>(gson, VideoUploadTask.class);
        File queueFile = new File(context.getFilesDir(), FILENAME);

        FileObjectQueue<VideoUploadTask> delegate;
        try {
            delegate = new FileObjectQueue<VideoUploadTask>(queueFile, converter);
        } catch (IOException e) {
            // A failure to open the file surfaces as an unchecked exception and leaves instance
            // null, so a later getInstance tries again.
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new VideoUploadQueue(delegate, context);
    }
}
