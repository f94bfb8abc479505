/*
 * Maps Video objects to and from rows of the SQLite table "Video" for StorIO, through static get,
 * put and delete resolvers. Rows are keyed by the pair of id and story_id, as in the image
 * resolvers, so one uuid can have a separate row for each story. The list of sources is kept in a
 * single column as Gson JSON and rebuilt as an ArrayList of VideoSource. The local file is kept as
 * an absolute path.
 */
package com.galtaren.webapp.data.resolver;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResolver;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.sqlite.operations.get.GetResolver;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.operations.put.PutResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.api.galtaren.model.VideoSource;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class VideoResolvers {
    // Get resolver retrieves data from SQLite database using Cursors
    public static final GetResolver<Video> GET_RESOLVER = new DefaultGetResolver<Video>() {
        // Reads the row at the cursor's current position. Each column is found by name, so one
        // missing from the projection makes getColumnIndex return -1 and the getter throw.
        @NonNull
        @Override
        public Video mapFromCursor(Cursor cursor) {
            Video video = new Video();
            video.uuid = (cursor.getString(cursor.getColumnIndex("id")));
            video.thumbnail = (cursor.getString(cursor.getColumnIndex("thumbnail")));
            video.localThumbnail = (cursor.getString(cursor.getColumnIndex("local_thumb")));
            video.remoteUrl = (cursor.getString(cursor.getColumnIndex("remote_url")));
            video.storyId = (cursor.getString(cursor.getColumnIndex("story_id")));
            video.ratio = (cursor.getFloat(cursor.getColumnIndex("ratio")));
            video.localId = (cursor.getLong(cursor.getColumnIndex("local_id")));
            video.runtime = (cursor.getLong(cursor.getColumnIndex("runtime")));
            video.state = (cursor.getInt(cursor.getColumnIndex("state")));
            // pending is stored as an integer, and any nonzero value reads as true.
            video.pending = (cursor.getInt(cursor.getColumnIndex("pending")) != 0);
            String localFile = cursor.getString(cursor.getColumnIndex("local_file"));

            // No File is built when the column is null, which leaves localFile unset.
            if (localFile != null) {
                video.localFile = (new File(localFile));
            }

            // A null column reads back as null, and so does the text "null" that Gson writes for a
            // null list. The TypeToken keeps VideoSource as the element type instead of generic
            // maps.
            String sourcesJson = cursor.getString(cursor.getColumnIndex("sources"));
            Type type = new TypeToken<ArrayList<VideoSource>>() {}.getType();
            video.sources = (new Gson().fromJson(sourcesJson, type));
            return video;
        }
    };

    /**
     * StorIO's default put uses the update query's id and story_id to find an existing row to
     * update, and inserts a new row when there is none.
     */
    public static final PutResolver<Video> PUT_RESOLVER = new DefaultPutResolver<Video>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull Video object) {
            return InsertQuery.builder()
                    .table("Video")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull Video object) {
            // This where clause must match the one in DELETE_RESOLVER, so that writes and deletes
            // address the same row.
            return UpdateQuery.builder()
                    .table("Video")
                    .where("id = ? AND story_id = ?")
                    .whereArgs(object.uuid, object.storyId)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull Video object) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", object.uuid);
            contentValues.put("story_id", object.storyId);
            contentValues.put("pending", object.pending);
            contentValues.put("ratio", object.ratio);
            contentValues.put("thumbnail", object.thumbnail);
            contentValues.put("ratio", object.ratio);
            contentValues.put("local_thumb", object.localThumbnail);
            contentValues.put("remote_url", object.remoteUrl);
            contentValues.put("local_id", object.localId);
            contentValues.put("runtime", object.runtime);
            contentValues.put("state", object.state);
            // Gson serializes the whole list into one text column, and a null list becomes the
            // text "null".
            contentValues.put("sources", new Gson().toJson(object.sources));

            // With no local file the key is left out, so an update keeps any path already stored
            // in place.
            if (object.localFile != null) {
                contentValues.put("local_file", object.localFile.getAbsolutePath());
            }

            return contentValues;
        }
    };


    public static final DeleteResolver<Video> DELETE_RESOLVER = new DefaultDeleteResolver<Video>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull Video object) {
            // Deletes only this video's row within its story, using the same key pair as the
            // update query.
            return DeleteQuery.builder()
                    .table("Video")
                    .where("id = ? AND story_id = ?")
                    .whereArgs(object.uuid, object.storyId)
                    .build();
        }
    };
}
