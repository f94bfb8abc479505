package com.galtaren.webapp.loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the device's images and videos from MediaStore, newest taken first, which is the order
 * the gallery's day headers expect. It reloads when MediaStore changes, so a photo or video just
 * taken with the camera appears in the grid.
 */
public class MediaStoreDataLoader extends AsyncTaskLoader<List<MediaStoreData>> {

    private static final String[] IMAGE_PROJECTION = new String[] {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.SIZE
    };

    private static final String[] VIDEO_PROJECTION = new String[] {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.VideoColumns.SIZE
    };

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private List<MediaStoreData> mCached;
    private boolean mObserverRegistered = false;

    public MediaStoreDataLoader(Context context) {
        super(context);
    }

    @Override
    public List<MediaStoreData> loadInBackground() {
        List<MediaStoreData> data = new ArrayList<>();
        data.addAll(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, MediaStoreData.Type.IMAGE));
        data.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, MediaStoreData.Type.VIDEO));

        Collections.sort(data, new Comparator<MediaStoreData>() {
            @Override
            public int compare(MediaStoreData lhs, MediaStoreData rhs) {
                // Newest first; the row id breaks ties so the order is stable between loads.
                int byDate = Long.compare(rhs.dateTaken, lhs.dateTaken);
                return byDate != 0 ? byDate : Long.compare(rhs.rowId, lhs.rowId);
            }
        });

        return data;
    }

    /**
     * The image-only and video-only columns (orientation, duration) are read by type. A row with
     * no date taken falls back to the date it was added, so it still lands under a real day.
     */
    private List<MediaStoreData> query(Uri contentUri, String[] projection, MediaStoreData.Type type) {
        List<MediaStoreData> data = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(contentUri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");

        if (cursor == null) {
            return data;
        }

        try {
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int mimeCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
            int modifiedCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            int addedCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int takenCol = cursor.getColumnIndexOrThrow(type == MediaStoreData.Type.IMAGE
                    ? MediaStore.Images.ImageColumns.DATE_TAKEN : MediaStore.Video.VideoColumns.DATE_TAKEN);
            int widthCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH);
            int heightCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT);
            int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            int orientationCol = type == MediaStoreData.Type.IMAGE
                    ? cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION) : -1;
            int durationCol = type == MediaStoreData.Type.VIDEO
                    ? cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION) : -1;

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                long dateTaken = cursor.isNull(takenCol) || cursor.getLong(takenCol) == 0
                        ? cursor.getLong(addedCol) * 1000L : cursor.getLong(takenCol);

                data.add(new MediaStoreData(
                        id,
                        ContentUris.withAppendedId(contentUri, id),
                        cursor.getString(dataCol),
                        cursor.getString(mimeCol),
                        cursor.getLong(modifiedCol),
                        dateTaken,
                        orientationCol == -1 ? 0 : cursor.getInt(orientationCol),
                        durationCol == -1 ? 0 : cursor.getLong(durationCol),
                        cursor.getInt(widthCol),
                        cursor.getInt(heightCol),
                        cursor.getInt(sizeCol),
                        type));
            }
        } finally {
            cursor.close();
        }

        return data;
    }

    @Override
    public void deliverResult(List<MediaStoreData> data) {
        if (isReset()) {
            return;
        }
        mCached = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCached != null) {
            deliverResult(mCached);
        }
        if (!mObserverRegistered) {
            getContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
            getContext().getContentResolver().registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mObserver);
            mObserverRegistered = true;
        }
        if (takeContentChanged() || mCached == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mCached = null;
        if (mObserverRegistered) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserverRegistered = false;
        }
    }
}
