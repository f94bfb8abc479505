package com.galtaren.webapp.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.queue.ImageUploadQueue;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.task.ImageUploadTask;
import com.galtaren.webapp.task.VideoUploadTask;

/**
 * Media Uploader
 * Takes a Media object (Video or Image)
 * And triggers its upload
 */

public class MediaUploader {

    /**
     * The application context is handed to the queue, so a long-lived queue does not hold on to an
     * Activity.
     */
    public static void uploadImage(Context context, Image image){
        // Queue an upload task for the image

        Context ctx = context.getApplicationContext();
        Gson gson = new GsonBuilder().create();

        ImageUploadQueue queue = ImageUploadQueue.getInstance(
                ctx,
                gson
        );

        // The image's uuid doubles as the task id.
        ImageUploadTask iut = new ImageUploadTask(image.uuid, image);
        queue.add(iut);
    }

    public static void uploadVideo(Context context, Video video){
        // Queue an upload task for the video's local file

        Context ctx = context.getApplicationContext();
        Gson gson = new GsonBuilder().create();

        VideoUploadQueue queue = VideoUploadQueue.getInstance(
                ctx,
                gson
        );

        // Only uuid and localFile are passed, so the upload reads the file on disk rather than the
        // Video object.
        VideoUploadTask vut = new VideoUploadTask(video.uuid, video.localFile);
        queue.add(vut);

    }
}
