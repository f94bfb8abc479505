/*
 * Maps Image objects to and from rows of the SQLite table "Image" for StorIO, through three shared
 * static resolvers. GET_RESOLVER builds an Image from the current cursor row, PUT_RESOLVER turns
 * an Image into column values and the queries that write them, and DELETE_RESOLVER removes a row.
 * Rows are matched by the pair of id and story_id, so the same uuid can have a separate row for
 * each story. The sizes list is kept as one Gson JSON string and the file paths as absolute path
 * strings. The column names in the get and put methods must stay in step.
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
import com.galtaren.webapp.api.galtaren.model.AttachmentSize;
import com.galtaren.webapp.api.galtaren.model.Image;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class ImageResolvers {
    // Get resolver retrieves data from SQLite database using Cursors
    public static final GetResolver<Image> GET_RESOLVER = new DefaultGetResolver<Image>() {
        // Reads the row at the cursor's current position. Each column is looked up by name, so if
        // a column is missing from the query projection, getColumnIndex returns -1 and the getter
        // throws.
        @NonNull
        @Override
        public Image mapFromCursor(Cursor cursor) {
            Image image = new Image();
            image.uuid = (cursor.getString(cursor.getColumnIndex("id")));
            image.url = (cursor.getString(cursor.getColumnIndex("url")));
            image.urlScheme = (cursor.getString(cursor.getColumnIndex("url_scheme")));
            image.storyId = (cursor.getString(cursor.getColumnIndex("story_id")));
            image.localId = (cursor.getLong(cursor.getColumnIndex("local_id")));
            image.state = (cursor.getInt(cursor.getColumnIndex("state")));
            image.ratio = (cursor.getFloat(cursor.getColumnIndex("ratio")));
            image.originalUrl = (cursor.getString(cursor.getColumnIndex("original_url")));
            // Booleans are stored as SQLite integers, so any nonzero value reads as true.
            image.pending = (cursor.getInt(cursor.getColumnIndex("pending")) != 0);
            image.width = (cursor.getInt(cursor.getColumnIndex("width")));
            image.height = (cursor.getInt(cursor.getColumnIndex("height")));
            image.size = (cursor.getInt(cursor.getColumnIndex("size")));
            image.filesize = (cursor.getInt(cursor.getColumnIndex("filesize")));
            image.isFinal = (cursor.getInt(cursor.getColumnIndex("is_final")) != 0);
            image.isFullRes = (cursor.getInt(cursor.getColumnIndex("is_full_res")) != 0);
            // A null path leaves image.file unset instead of building a File from null.
            if (cursor.getString(cursor.getColumnIndex("file")) != null) {
                image.file = (new File(cursor.getString(cursor.getColumnIndex("file"))));
            }
            if (cursor.getString(cursor.getColumnIndex("thumb")) != null) {
                image.thumb = (new File(cursor.getString(cursor.getColumnIndex("thumb"))));
            }

            // Gson returns null for a null column, and also for the text "null" that the put
            // resolver writes for a null list. The TypeToken keeps the element type, so the items
            // become AttachmentSize objects rather than generic maps.
            String sizesJson = cursor.getString(cursor.getColumnIndex("sizes"));
            Type type = new TypeToken<List<AttachmentSize>>() {}.getType();
            image.sizes = (new Gson().fromJson(sizesJson, type));

            return image;
        }
    };

    /**
     * StorIO's default put uses the update query to look for an existing row with the same id and
     * story_id. It updates that row if found and otherwise inserts through the insert query.
     */
    public static final PutResolver<Image> PUT_RESOLVER = new DefaultPutResolver<Image>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull Image object) {
            // An insert needs only the table name, because the row content comes from
            // mapToContentValues.
            return InsertQuery.builder()
                    .table("Image")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull Image object) {
            // This where clause must match the one in DELETE_RESOLVER, so that a put and a delete
            // address the same row.
            return UpdateQuery.builder()
                    .table("Image")
                    .where("id = ? AND story_id = ?")
                    .whereArgs(object.uuid, object.storyId)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull Image object) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", object.uuid);
            contentValues.put("url", object.url);
            contentValues.put("ratio", object.ratio);
            contentValues.put("url_scheme", object.urlScheme);
            contentValues.put("story_id", object.storyId);
            contentValues.put("local_id", object.localId);
            contentValues.put("state", object.state);
            // ContentValues holds these as booleans, which SQLite keeps as 1 or 0; the get
            // resolver turns them back with != 0.
            contentValues.put("pending", object.pending);
            contentValues.put("original_url", object.originalUrl);
            contentValues.put("width", object.width);
            contentValues.put("height", object.height);
            contentValues.put("size", object.size);
            contentValues.put("filesize", object.filesize);
            contentValues.put("is_final", object.isFinal);
            contentValues.put("is_full_res", object.isFullRes);
            // Gson writes a null list as the text "null", which fromJson later turns back into
            // null.
            contentValues.put("sizes", new Gson().toJson(object.sizes));

            // When file or thumb is null the key is left out, so an update keeps the path already
            // stored in that column instead of clearing it.
            if (object.file != null) {
                contentValues.put("file", object.file.getAbsolutePath());
            }
            if (object.thumb != null) {
                contentValues.put("thumb", object.thumb.getAbsolutePath());
            }

            return contentValues;
        }
    };


    public static final DeleteResolver<Image> DELETE_RESOLVER = new DefaultDeleteResolver<Image>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull Image object) {
            // Deletes only the row for this image within its story, using the same key pair as the
            // update query.
            return DeleteQuery.builder()
                    .table("Image")
                    .where("id = ? AND story_id = ?")
                    .whereArgs(object.uuid, object.storyId)
                    .build();
        }
    };
}
