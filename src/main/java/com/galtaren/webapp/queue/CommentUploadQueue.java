/*
 * Holds comment upload tasks in a file-backed Tape queue, so pending tasks persist in the app's
 * files directory between process runs. It starts CommentUploadService when there is pending work.
 * getInstance builds one shared queue through create, which opens the queue file with a Gson-based
 * converter. The constructor and every add call startService. startService asks for API
 * reachability only when connectivity is mobile or Wi-Fi, and starts the service from the success
 * callback only if the queue is non-empty.
 */
package com.galtaren.webapp.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.galtaren.webapp.service.CommentUploadService;
import com.galtaren.webapp.task.CommentUploadTask;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.GsonConverter;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.ServerStatusMonitor;

import java.io.File;
import java.io.IOException;

public class CommentUploadQueue extends TaskQueue<CommentUploadTask> {
    private static final String FILENAME = "comment_upload_queue";

    /**
     * Single shared queue, created lazily by getInstance and kept for the life of the process, so
     * Context and Gson arguments passed on later calls are ignored.
     */
    private static CommentUploadQueue instance = null;

    private final Context context;
    private final Gson gson;

    /**
     * Returns the existing queue if there is one; otherwise it creates the queue from the given
     * Context and Gson. The Context is stored as passed, not switched to the application context.
     */
    public static CommentUploadQueue getInstance(Context context, Gson gson) {
        if (instance == null) {
            instance = CommentUploadQueue.create(context, gson);
        }
        return instance;
    }

    private CommentUploadQueue(ObjectQueue<CommentUploadTask> delegate, Context context, Gson gson) {
        super(delegate);
        this.context = context;
        this.gson = gson;

        // Calling this from the constructor lets tasks persisted by an earlier run resume without
        // waiting for a new add.
        startService();
    }

    public void startService() {
        int connectionStatus = NetworkUtil.getConnectivityStatus(context);

        // Any other connectivity status skips the reachability check entirely, so nothing starts
        // the upload until startService is called again.
        if ((connectionStatus == NetworkUtil.TYPE_MOBILE || connectionStatus == NetworkUtil.TYPE_WIFI)) {
            // The device has an internet connection, so check reachability of the API
            ServerStatusMonitor.checkGaltarenApiReachability(new BooleanCallback() {
                @Override
                public void success() {
                    // The Galtaren API was reached, so start the upload if there is work
                    if (CommentUploadQueue.this.size() > 0) {
                        Log.e("Queue", "Start Comment Upload Service");

                        CommentUploadQueue.this.context.startService(new Intent(CommentUploadQueue.this.context, CommentUploadService.class));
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
    public void add(CommentUploadTask entry) {
        // The entry is written to the backing queue before startService, so the size check in the
        // success callback counts it.
        super.add(entry);

        Log.e("Queue", "Comment Task added to Queue");

        startService();
    }

    @Override
    public void remove() {
        super.remove();

        Log.e("Queue", "Comment Task removed from Queue");
    }

    public static CommentUploadQueue create(Context context, Gson gson) {
        // Each task is converted to and from JSON by the given Gson, using the CommentUploadTask
        // class, when it is written to or read from the file.
        FileObjectQueue.Converter<CommentUploadTask> converter = new GsonConverter<CommentUploadTask>(gson, CommentUploadTask.class);
        File queueFile = new File(context.getFilesDir(), FILENAME);

        FileObjectQueue<CommentUploadTask> delegate;
        try {
            delegate = new FileObjectQueue<CommentUploadTask>(queueFile, converter);
        } catch (IOException e) {
            // If the queue file cannot be opened, the error is rethrown unchecked, so getInstance
            // fails, instance stays null, and a later call tries again.
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new CommentUploadQueue(delegate, context, gson);
    }
}
