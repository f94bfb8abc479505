/*
 * Holds story upload tasks in a file-backed Tape queue and starts StoryUploadService only when its
 * own queue has work and both ImageUploadQueue and VideoUploadQueue are empty. The constructor
 * fetches those two singletons, registers itself as their UploadQueueCallback, then calls
 * startService. Whenever either media queue drains, onEmpty calls startService again, so a story
 * held back by pending media is retried once its images and videos are gone. Like the other upload
 * queues, startService needs mobile data or Wi-Fi and a successful API reachability check.
 */
package com.galtaren.webapp.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.galtaren.webapp.service.StoryUploadService;
import com.galtaren.webapp.task.StoryUploadTask;
import com.galtaren.webapp.task.UploadQueueCallback;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.GsonConverter;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.ServerStatusMonitor;

import java.io.File;
import java.io.IOException;

public class StoryUploadQueue extends TaskQueue<StoryUploadTask> implements UploadQueueCallback {
    private static final String FILENAME = "story_upload_queue";

    private static StoryUploadQueue instance = null;

    private final Context context;
    private final Gson gson;

    /**
     * These are the shared media queues checked before each story start; they are the same
     * instances other callers get from their getInstance.
     */
    private ImageUploadQueue imageUploadQueue;
    private VideoUploadQueue videoUploadQueue;

    public static StoryUploadQueue getInstance(Context context, Gson gson) {
        if (instance == null) {
            // The application context is used for this queue and for any media queue the
            // constructor ends up creating.
            instance = StoryUploadQueue.create(context.getApplicationContext(), gson);
        }
        return instance;
    }

    private StoryUploadQueue(ObjectQueue<StoryUploadTask> delegate, Context context, Gson gson) {
        super(delegate);
        this.context = context;
        this.gson = gson;

        imageUploadQueue = ImageUploadQueue.getInstance(context, gson);
        videoUploadQueue = VideoUploadQueue.getInstance(context, gson);

        // Each media queue keeps only one listener, so registering here replaces any earlier one.
        // The story queue depends on these callbacks to learn when media uploads finish.
        imageUploadQueue.addCallback(this);
        videoUploadQueue.addCallback(this);

        Log.e("Queue", "Image Upload Queue Size :: " + imageUploadQueue.size());

        startService();
    }

    public void startService() {
        int connectionStatus = NetworkUtil.getConnectivityStatus(context);

        if ((connectionStatus == NetworkUtil.TYPE_MOBILE || connectionStatus == NetworkUtil.TYPE_WIFI)) {
            // The device has an internet connection, so check reachability of the API
            ServerStatusMonitor.checkGaltarenApiReachability(new BooleanCallback() {
                @Override
                public void success() {
                    // Stories are only uploaded once all their images and videos are uploaded
                    if (imageUploadQueue.size() == 0 && videoUploadQueue.size() == 0 && size() > 0) {
                        Log.e("Queue", "Start Story Upload Service");

                        StoryUploadQueue.this.context.startService(new Intent(StoryUploadQueue.this.context, StoryUploadService.class));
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
    public void add(StoryUploadTask entry) {
        super.add(entry);
        startService();
    }

    @Override
    public void remove() {
        super.remove();

        Log.e("Queue", "Story Task removed from Queue");
    }

    public static StoryUploadQueue create(Context context, Gson gson) {
        FileObjectQueue.Converter<StoryUploadTask> converter = new GsonConverter<StoryUploadTask>(gson, StoryUploadTask.class);
        File queueFile = new File(context.getFilesDir(), FILENAME);

        FileObjectQueue<StoryUploadTask> delegate;
        try {
            delegate = new FileObjectQueue<StoryUploadTask>(queueFile, converter);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new StoryUploadQueue(delegate, context, gson);
    }

    @Override
    public void onEmpty() {
        Log.i("LocalClient", "PhotoPost :: All Images Uploaded");

        Log.e("Queue", "Images & Videos are all uploaded, Upload story");
        // Called by whichever media queue emptied. If the other one still holds tasks, the size
        // check in startService keeps the story waiting.
        startService();
    }
}
