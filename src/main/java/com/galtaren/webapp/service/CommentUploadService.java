/*
 * Uploads queued comments one at a time as a started background service. Each start command calls
 * executeNext, which runs the task at the head of the queue only when no other task is in flight.
 * The task reports back through onSuccess or onFailure. Those callbacks clear the running flag,
 * take the head off and call executeNext again, until peek finds nothing and the service stops
 * itself. The head of the queue is the task in flight, so remove() drops the one that just
 * finished.
 */
package com.galtaren.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.queue.CommentUploadQueue;
import com.galtaren.webapp.task.CommentUploadTask;
import com.galtaren.webapp.task.UploadCallback;
import com.galtaren.webapp.task.UploadTask;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Log;

import retrofit.RetrofitError;

public class CommentUploadService extends Service implements UploadCallback<Comment> {

    /**
     * Guards against starting a second task while one is in flight. It is set just before execute
     * and cleared in each callback branch that goes on to executeNext.
     */
    private boolean isRunning;
    CommentUploadQueue queue;
    GaltarenClient galtaren;
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Queue", "Comment Service Created");
        context = this.getApplicationContext();
        Gson gson = new GsonBuilder().create();
        galtaren = GaltarenClient.getInstance(context);
        queue = CommentUploadQueue.getInstance(context, gson);
    }

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // executeNext again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(String uuid, Comment comment) {
        // Mark that content has been created
        ConditionManager.getInstance().setBoolean(context, "content-created", true);

        Log.e("Queue", "Comment Upload Success");
        // Cleared before executeNext so that the next head task can start.
        isRunning = false;
        queue.remove();
        comment.state = Comment.STATE_DEFAULT;
        Log.e("Queue", "Update Comment in DB");

        // Saves the now-default state back through the client under the comment's id.
        galtaren.updateComment(comment.id, comment);
        executeNext();
    }

    @Override
    public void onFailure(RetrofitError error, String uuid, Comment comment) {
        Log.e("Queue", "Comment Upload Failed");
        if (!error.isNetworkError()) {
            isRunning = false;
            // Takes the failed task off the head. It either goes back in at the tail in RETRYING
            // state or is dropped in DNR state.
            CommentUploadTask task = attemptRetry();

            if (task.getState() == UploadTask.State.DNR) {
                // If upload fails and the failure is not due to a network error, update
                // the failure status
                comment.state = Comment.STATE_ERROR;
                galtaren.updateComment(comment.id, comment);
                EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.CommentEvent(comment, comment.id, EventBusHelper.EVENT_UPDATE));
            } else {
                comment.state = Comment.STATE_PENDING;
            }
            executeNext();
        } else {
            // On a network error the task stays queued and the service stops. A later start
            // command resumes from the same head.
            stopSelf();
        }
    }

    private void executeNext() {
        if (!isRunning) {
            Log.e("Queue", "Get first Comment in queue");
            CommentUploadTask task = queue.peek();
            if (task != null) {
                task.setContext(getApplicationContext());
                task.setState(UploadTask.State.PROCESSING);
                Log.e("Queue", "Execute Comment Upload Task");
                isRunning = true;
                task.execute(this);
            } else {
                Log.e("Queue", "No Task to Execute");
                stopSelf();
            }
        }
    }

    private CommentUploadTask attemptRetry() {
        CommentUploadTask failedTask = queue.peek();
        queue.remove();
        failedTask.incrementRetryCount();
        if (failedTask.canRetry()) {
            Log.e("Queue", "Comment Upload Retry [" + failedTask.getRetryCount() + "/" + failedTask.getRetryLimit() +"]");
            failedTask.setState(UploadTask.State.RETRYING);
            queue.add(failedTask);
        } else {
            Log.e("Queue", "Comment Upload Do Not Retry");
            failedTask.setState(UploadTask.State.DNR);
        }
        return failedTask;
    }
}
