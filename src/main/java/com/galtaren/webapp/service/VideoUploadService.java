/*
 * Runs queued video uploads one at a time as a started Android service. executeNext starts the
 * head of the queue when nothing is running. onSuccess updates the stored video, removes the head
 * and continues, while onFailure passes the head through attemptRetry and continues, whatever the
 * kind of error. attemptRetry removes the failed task and adds it back while it can still retry,
 * otherwise marking it DNR. The service stops itself once the queue is empty.
 */
package com.galtaren.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.task.UploadCallback;
import com.galtaren.webapp.task.UploadTask;
import com.galtaren.webapp.task.VideoUploadTask;
import com.galtaren.webapp.util.Log;

import retrofit.RetrofitError;

public class VideoUploadService extends Service implements UploadCallback<Boolean> {
    GaltarenClient galtaren;
    VideoUploadQueue queue;
    /**
     * Set while a task is in flight, so executeNext called from onStartCommand does not start a
     * second upload.
     */
    private boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Queue", "Video Upload Service Created");
        Context context = this.getApplicationContext();
        Gson gson = new GsonBuilder()
                .create();

        galtaren = GaltarenClient.getInstance(context);
        queue = VideoUploadQueue.getInstance(context, gson);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onSuccess(String videoId, Boolean complete) {
        Log.e("Queue", "Video Upload Success");
        isRunning = false;

        Log.e("Queue", "Video Update DB");
        // The stored video is updated before the head is removed, so executeNext then picks the
        // following task.
        galtaren.updateVideo(videoId);

        queue.remove();
        executeNext();
    }


    @Override
    public void onFailure(RetrofitError error, String videoId, Boolean retry) {
        Log.e("Queue", "Video Upload Failed");
        if (!error.isNetworkError()) {
            Log.e("Queue", "Video Upload Failed -- Unknown Error");
            Log.e("Queue", "Video Upload Failed -- " + error.toString());
            isRunning = false;
            // attemptRetry has taken the failed task off the head; a DNR task is not re-added.
            attemptRetry();

            executeNext();
        } else {
            // A network error also goes through attemptRetry before moving on to the next task.
            Log.e("Queue", "Video Upload Failed -- Network Error");
            attemptRetry();
            isRunning = false;
            executeNext();
        }
    }

    private void executeNext() {
        if (!isRunning) {
            Log.e("Queue", "Get first Video in queue");
            VideoUploadTask task = queue.peek();
            if (task != null) {
                task.setContext(getApplicationContext());
                Log.e("Queue", "Execute Video Upload Task");
                isRunning = true;
                task.execute(this);
            } else {
                Log.e("Queue", "No Videos in queue");
                stopSelf();
            }
        }
    }

    /**
     * Requires the failed task to still be the head; its retry count goes up before canRetry is
     * checked.
     */
    private VideoUploadTask attemptRetry() {
        VideoUploadTask failedTask = queue.peek();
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
