/*
 * Runs queued story uploads one at a time as a started Android service, and isRunning keeps a
 * single StoryUploadTask in flight. executeNext starts the head of the queue, and the task reports
 * back through onSuccess or onFailure. Those callbacks update the stored stories and call
 * executeNext again, and the service stops itself once the queue is empty. On success the head is
 * removed, creation conditions and analytics are recorded, and the first story's images go to the
 * high-resolution queue. A non-network failure passes the task through the retry rules, while a
 * network failure stops the service.
 */
package com.galtaren.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.queue.HighResImageUploadQueue;
import com.galtaren.webapp.queue.StoryUploadQueue;
import com.galtaren.webapp.task.HighResImageUploadTask;
import com.galtaren.webapp.task.StoryUploadTask;
import com.galtaren.webapp.task.UploadCallback;
import com.galtaren.webapp.task.UploadTask;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.Properties;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class StoryUploadService extends Service implements UploadCallback<ArrayList<Story>> {
	GaltarenClient galtaren;
	StoryUploadQueue queue;
	HighResImageUploadQueue highResQueue;
	/**
	 * True from the start of a task until onSuccess or a non-network onFailure; while it is true,
	 * executeNext does nothing.
	 */
	private boolean isRunning;
	Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("Queue", "Story Service Created");
		context = this.getApplicationContext();
		Gson gson = new GsonBuilder()
			.create();

		galtaren = GaltarenClient.getInstance(context);
		queue = StoryUploadQueue.getInstance(context, gson);
		highResQueue = HighResImageUploadQueue.getInstance(context, gson);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command tries to run the head task; if a task is already running, this does
		// nothing.
		executeNext();

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onSuccess(String storyId, ArrayList<Story> stories) {
		// Marks that content was created and counts one post per upload, however many stories came
		// back.
		ConditionManager.getInstance().setBoolean(context, "content-created", true);
		ConditionManager.getInstance().increment(context, "post-count");
		for (Story s : stories) {
			if (s.hasAttachments()) {
				ConditionManager.getInstance().setBoolean(context, "post-with-attachments-created", true);
			}
			EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.StoryEvent(s, s.id, EventBusHelper.EVENT_UPDATE));
		}

		Log.e("Queue", "Story Upload Success");
		isRunning = false;
		// Removing the head before executeNext makes the next peek return the following task.
		queue.remove();

		Log.e("Queue", "Update Story in DB");
		galtaren.updateStories(stories);

        trackAnaltyicsEvent(stories);

        // Only the first story's images are queued, so stories must hold at least one entry here.
        uploadHighResImages(stories.get(0).images);

		executeNext();
	}

    private void uploadHighResImages(ArrayList<Image> images){
        for(Image image : images){
            highResQueue.add(new HighResImageUploadTask(image.uuid, image.file));
        }
    }

    private void trackAnaltyicsEvent(ArrayList<Story> stories){
        for(Story story : stories){
            Properties props = new Properties();

            if (!TextUtils.isEmpty(story.id)) {
                props.putValue("storyId", story.id);
            }

            props.putValue("hasImage", Boolean.toString(story.hasImages()));
            props.putValue("hasText", Boolean.toString(!TextUtils.isEmpty(story.text)));
            props.putValue("hasVideo", Boolean.toString(story.hasVideos()));

            if (!TextUtils.isEmpty(story.id)) {
                props.putValue("imageCount", story.images.size());
            }

            if (!TextUtils.isEmpty(story.id)) {
                props.putValue("videoCount", story.videos.size());
            }

            if (story.text != null) {
                props.putValue("textLength", story.text.length());
            }

            AnalyticsHelper.getInstance().track("Add Story", props);

        }
    }

	@Override
	public void onFailure(RetrofitError error, String storyId, ArrayList<Story> stories) {
		// A network error stops the service without removing anything, so the failed task stays at
		// the head of the queue for the next start.
		if (!error.isNetworkError()) {
			isRunning = false;
			Log.e("Queue", "Story Upload Task Failed");
			// A task that is out of retries is dropped from the queue, and its stories are marked
			// as errors and posted; otherwise the stories go back to pending.
			StoryUploadTask task = attemptRetry();
			if (task.getState() == UploadTask.State.DNR) {
				Log.e("Queue", "Set Story State Error");
				for (Story story : stories) {
					story.state = Story.STATE_ERROR;
					EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.StoryEvent(story, story.id, EventBusHelper.EVENT_UPDATE));
				}
			} else {
				for (Story story : stories) {
					Log.e("Queue", "Set Story State Pending");
					story.state = Story.STATE_PENDING;
				}
			}

			galtaren.updateStories(stories);
			executeNext();
		} else {
			stopSelf();
		}
	}

	/**
	 * Starts only the head task, and an empty queue stops the service.
	 */
	private void executeNext() {
		Log.e("Queue", "Execute next Story in queue");
		if (!isRunning) {
			Log.e("Queue", "Get first Story in queue");
			StoryUploadTask task = queue.peek();
			if (task != null) {
				task.setContext(getApplicationContext());
				Log.e("Queue", "Execute Story Upload Task");
				isRunning = true;
				task.execute(this, context);
			} else {
				Log.e("Queue", "No Task to Execute");
				stopSelf();
			}
		}
	}

	/**
	 * Requires the failed task to still be the head. It is removed, and is added back with
	 * queue.add only while canRetry holds after its count goes up.
	 */
	private StoryUploadTask attemptRetry() {
		Log.e("Queue", "Attempt retry Story Upload");
		StoryUploadTask failedTask = queue.peek();
		queue.remove();
		failedTask.incrementRetryCount();
		if (failedTask.canRetry()) {
			Log.e("Queue", "Retry Story Upload");
			failedTask.setState(UploadTask.State.RETRYING);
			queue.add(failedTask);
		} else {
			Log.e("Queue", "Do Not Retry Story Upload");
			failedTask.setState(UploadTask.State.DNR);
		}
		return failedTask;
	}
}
