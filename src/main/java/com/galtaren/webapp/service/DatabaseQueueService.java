/*
 * Runs queued database tasks one after another in a started service. executeNext starts the head
 * task only when no task is running, and the task answers through success or failure. Both answers
 * clear the flag, remove the head and move on, so a failed task is dropped rather than retried.
 * The service stops itself when peek finds the queue empty.
 */
package com.galtaren.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galtaren.webapp.queue.DatabaseQueue;
import com.galtaren.webapp.task.DatabaseTask;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.logging.Cabin;

public class DatabaseQueueService extends Service implements BooleanCallback {

    private boolean isRunning;
    DatabaseQueue queue;
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Cabin.log("GaltarenDatabaseQueue", "Create Service");
        context = this.getApplicationContext();
        queue = DatabaseQueue.getInstance(context);
    }
    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void executeNext() {
        // Logged on every call, including calls that return without starting a task because one is
        // already running.
        Cabin.log("GaltarenDatabaseQueue", "Execute Next Task In Queue");
        if (!isRunning) {
            DatabaseTask task = queue.peek();
            if (task != null) {
                isRunning = true;
                task.execute(this);
            } else {
                stopSelf();
            }
        }
    }

    @Override
    public void success() {
        Cabin.log("GaltarenDatabaseQueue", "Queue Task Success");
        isRunning = false;
        queue.remove();
        executeNext();
    }

    @Override
    public void failure() {
        Cabin.log("GaltarenDatabaseQueue", "Queue Task Failure");
        isRunning = false;
        // Same steps as success: the head is removed with no retry.
        queue.remove();
        executeNext();
    }
}
