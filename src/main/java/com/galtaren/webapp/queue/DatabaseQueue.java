/*
 * Keeps database tasks in a file-backed Tape queue and starts DatabaseQueueService whenever the
 * queue holds work. Unlike the upload queues here, startService checks neither connectivity nor
 * server reachability. It starts the service as soon as size is above zero, both when the queue is
 * built and after each add. getInstance creates the single shared instance through create, which
 * opens the database_queue file in the app's files directory.
 */
package com.galtaren.webapp.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;
import com.galtaren.webapp.service.DatabaseQueueService;
import com.galtaren.webapp.task.DatabaseTask;
import com.galtaren.webapp.util.GsonConverter;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.io.IOException;

public class DatabaseQueue extends TaskQueue<DatabaseTask> {
    private static final String FILENAME = "database_queue";

    private static DatabaseQueue instance = null;

    private final Context context;

    public static DatabaseQueue getInstance(Context context) {
        // A new Gson is built on every call, but it only affects the first call, the one that
        // creates the instance.
        Gson gson = new GsonBuilder().create();

        if (instance == null) {
            instance = DatabaseQueue.create(context, gson);
        }
        return instance;
    }

    private DatabaseQueue(ObjectQueue<DatabaseTask> delegate, Context context, Gson gson) {
        super(delegate);
        this.context = context;

        startService();
    }

    public void startService() {
        Cabin.log("GaltarenDatabaseQueue", "Should Start Service? [%s]", size());

        // With an empty queue, for example when no tasks are stored yet, nothing is started at
        // construction.
        if (size() > 0) {
            Cabin.log("GaltarenDatabaseQueue", "Start Service");
            context.startService(new Intent(context, DatabaseQueueService.class));
        }
    }

    @Override
    public void add(DatabaseTask entry) {
        Cabin.log("GaltarenDatabaseQueue", "Add Task");
        // The entry is added before startService so the size check counts it; for example, an
        // empty queue becomes size 1 and the service starts.
        super.add(entry);

        startService();
    }

    @Override
    public void remove() {
        Cabin.log("GaltarenDatabaseQueue", "Remove Task");
        super.remove();
    }

    public static DatabaseQueue create(Context context, Gson gson) {
        FileObjectQueue.Converter<DatabaseTask> converter = new GsonConverter<DatabaseTask>(gson, DatabaseTask.class);
        File queueFile = new File(context.getFilesDir(), FILENAME);
        FileObjectQueue<DatabaseTask> delegate;
        try {
            delegate = new FileObjectQueue<DatabaseTask>(queueFile, converter);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new DatabaseQueue(delegate, context, gson);
    }
}
