package com.galtaren.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.queue.HighResImageUploadQueue;
import com.galtaren.webapp.task.HighResImageUploadTask;
import com.galtaren.webapp.task.UploadCallback;
import com.galtaren.webapp.task.UploadTask;
import com.galtaren.webapp.util.Log;

import retrofit.RetrofitError;

/**
 * Uploads queued high-res images one at a time. A task leaves the queue only through remove()
 * after it reports back.
 */
public class HighResImageUploadService extends Service implements UploadCallback<Boolean> {

    private boolean isRunning;
    HighResImageUploadQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Queue", "High Res Image Upload Service Created");
        Context context = this.getApplicationContext();
        Gson gson = new GsonBuilder().create();
        queue = HighResImageUploadQueue.getInstance(context, gson);
    }

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Queue", "High Res Image Upload Service Started");
        executeNext();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(String uuid, Boolean success) {
        Log.e("Queue", "High Res Image Upload Success");
        isRunning = false;
        // The finished task is still the queue head, since executeNext only peeks.
        queue.remove();
        executeNext();
    }

    /**
     * When a high res image fails to upload:
     * 1. Without an error object, the task is removed from the queue.
     * 2. On a non-network error, the task is removed unless the success flag is set.
     * 3. On a network error, the task moves to the tail of the queue until its retries run out.
     */
    @Override
    public void onFailure(RetrofitError error, String uuid, Boolean success) {
        Log.e("Queue", "High Res Image Upload Failed");

        // If there is no error object, drop the task
        if (error == null) {
            isRunning = false;
            queue.remove(); // Couldn't upload image. Remove the image from the queue
            executeNext();

        // If the error is not a network error
        } else if (!error.isNetworkError()) {
            isRunning = false;

            // With the success flag set, the task stays at the head and executeNext runs it again
            // at once.
            if (!success) {
                queue.remove();
            }
            executeNext();
        }

        // If the error is a network error
        else {
            // A network error counts a retry and moves the task to the tail, or drops it once its
            // retries run out.
            isRunning = false;
            attemptRetry();
            executeNext();
        }
    }

    private void executeNext() {
        if (!isRunning) {
            Log.e("Queue", "Get first high res image in queue");
            HighResImageUploadTask task = queue.peek();
            if (task != null) {
                task.setContext(getApplicationContext());
                Log.e("Queue", "Execute High Res Image Upload Task");
                isRunning = true;
                task.execute(this);
            } else {
                Log.e("Queue", "No high res images in queue");
                stopSelf();
            }
        }
    }

    /**
     * Moves the failed head to the tail while retries remain. Otherwise it marks the task DNR
     * without re-adding it.
     */
    private HighResImageUploadTask attemptRetry() {
        HighResImageUploadTask failedTask = queue.peek();
        queue.remove();
        failedTask.incrementRetryCount();
        if (failedTask.canRetry()) {
            failedTask.setState(UploadTask.State.RETRYING);
            queue.add(failedTask);
        } else {
            failedTask.setState(UploadTask.State.DNR);
        }
        return failedTask;
    }
}
