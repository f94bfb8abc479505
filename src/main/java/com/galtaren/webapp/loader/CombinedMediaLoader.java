/*
 * Queries the external-storage MediaStore files table for every image and video row, newest first,
 * through a support-library CursorLoader, so the query runs off the main thread and the cursor
 * goes to the loader callbacks.
 */
package com.galtaren.webapp.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class CombinedMediaLoader extends CursorLoader {

    /**
     * Loader id that callers pass to the LoaderManager; it must not clash with other loader ids in
     * the same manager.
     */
    public static final int COMBINED_MEDIA_LOADER = 0;

    private static final String[] PROJECTION = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE
    };

    private static final Uri QUERY = MediaStore.Files.getContentUri("external");

    /**
     * Joins the constants into a raw WHERE clause of the form media_type=<image> OR
     * media_type=<video>, so no selection arguments are needed.
     */
    @SuppressWarnings("ConstantConditions")
    private static final String SELECTION = new StringBuilder()
            .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
            .append("=").append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            .append(" OR ")
            .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
            .append("=").append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            .toString();

    private static final String SORT = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

    private static final String[] SELECTION_ARGS = null;

    public CombinedMediaLoader(Context ctx) {
        super(ctx, QUERY, PROJECTION, SELECTION, SELECTION_ARGS, SORT);
    }
}
