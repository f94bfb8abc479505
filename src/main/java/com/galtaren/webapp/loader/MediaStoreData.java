package com.galtaren.webapp.loader;

import android.net.Uri;

/**
 * One image or video of the device's MediaStore, as the gallery grid shows and uploads it.
 */
public class MediaStoreData {

    /**
     * Images and videos share MediaStore's files table, so a row id is unique across both.
     */
    public final long rowId;
    /**
     * The content uri of the row, which Glide and MediaMetadataRetriever read from.
     */
    public final Uri uri;
    public final String filePath;
    public final String mimeType;
    /**
     * Seconds since the epoch, as MediaStore stores it; only used to tell versions apart in the
     * thumbnail signature.
     */
    public final long dateModified;
    /**
     * Milliseconds since the epoch; the grid groups and sorts by it.
     */
    public final long dateTaken;
    /**
     * Degrees; always 0 for a video.
     */
    public final int orientation;
    /**
     * Milliseconds; always 0 for an image.
     */
    public final long duration;
    public final int width;
    public final int height;
    /**
     * Bytes.
     */
    public final int fileSize;
    public final Type type;

    public MediaStoreData(long rowId, Uri uri, String filePath, String mimeType, long dateModified,
                          long dateTaken, int orientation, long duration, int width, int height,
                          int fileSize, Type type) {
        this.rowId = rowId;
        this.uri = uri;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.dateModified = dateModified;
        this.dateTaken = dateTaken;
        this.orientation = orientation;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.type = type;
    }

    /**
     * The kinds of media the gallery offers.
     */
    public enum Type {
        IMAGE,
        VIDEO
    }

    @Override
    public String toString() {
        return "MediaStoreData{"
                + "rowId=" + rowId
                + ", uri=" + uri
                + ", mimeType='" + mimeType + '\''
                + ", dateTaken=" + dateTaken
                + ", type=" + type
                + '}';
    }
}
