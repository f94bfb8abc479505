package com.galtaren.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.queue.ImageUploadQueue;
import com.galtaren.webapp.task.ImageUploadTask;
import com.galtaren.webapp.task.UploadCallback;
import com.galtaren.webapp.task.UploadTask;
import com.galtaren.webapp.util.Log;

import retrofit.RetrofitError;

/**
 * Uploads queued images one at a time. isRunning stops a second start command from executing
 * another task at the same time.
 */
public class ImageUploadService extends Service implements UploadCallback<Boolean> {

    private boolean isRunning;
    ImageUploadQueue queue;
    GaltarenClient galtaren;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Queue", "Image Upload Service Created");
        Context context = this.getApplicationContext();
        Gson gson = new GsonBuilder().create();
        galtaren = GaltarenClient.getInstance(context);
        queue = ImageUploadQueue.getInstance(context, gson);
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

    @Override
    public void onSuccess(String uuid, Boolean success) {
        Log.e("Queue", "Image Upload Success");
        isRunning = false;
        // Update database
        Log.e("Queue", "Image Update DB [" + uuid + "]");
        // The image record is updated by uuid before the head is removed and the next task starts.
        galtaren.updateImage(uuid);
        queue.remove();
        executeNext();
    }
    /**
     * On a non-network failure the task is retried until its limit, then left out of the queue
     * (DNR). The running state is reset in every case.
     */
    @Override
    public void onFailure(RetrofitError error, String uuid, Boolean success) {
        Log.e("Queue", "Image Upload Failed");
        if (!error.isNetworkError()){
            isRunning = false;
            // attemptRetry takes the failed task off the head and re-adds it at the tail while the
            // retry limit allows; a DNR task is already out, so nothing more is removed here.
            attemptRetry();
            executeNext();
        } else {
            isRunning = false;
            // The head task stays queued; the next start command resumes the queue.
            stopSelf();
        }
    }

    private void executeNext() {
        if (!isRunning) {
            Log.e("Queue", "Get first image in queue");
            ImageUploadTask task = queue.peek();
            if (task != null) {
                task.setContext(getApplicationContext());
                Log.e("Queue", "Execute Image Upload Task");
                isRunning = true;
                task.execute(this);
            } else {
                Log.e("Queue", "No images in queue");
                stopSelf();
            }
        }
    }

    /**
     * Each call consumes one retry. Once canRetry is false, the task is marked DNR and not
     * re-added.
     */
    private ImageUploadTask attemptRetry() {
        ImageUploadTask failedTask = queue.peek();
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
