/*
 * Maps Story objects to and from rows of the SQLite table "Story" for StorIO, through static
 * resolvers for reading, writing and deleting. Rows are keyed by the id column alone, unlike the
 * image and video rows, which also use story_id. Some field names differ from their column names:
 * familyId is stored in "family" and posterId in "poster". The get and put mappings must therefore
 * be changed together.
 */
package com.galtaren.webapp.data.resolver;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResolver;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.sqlite.operations.get.GetResolver;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.operations.put.PutResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;
import com.galtaren.webapp.api.galtaren.model.Story;

public class StoryResolvers {

    // Get resolver retrieves data from SQLite database using Cursors
    public static final GetResolver<Story> GET_RESOLVER = new DefaultGetResolver<Story>() {
        // Reads the row at the cursor's current position. Every column is found by name and must
        // be in the query projection; otherwise getColumnIndex gives -1 and the read throws.
        @NonNull
        @Override
        public Story mapFromCursor(Cursor cursor) {
            Story story = new Story();
            story.id = (cursor.getString(cursor.getColumnIndex("id")));
            story.timestamp = (cursor.getString(cursor.getColumnIndex("timestamp")));
            story.familyId = (cursor.getString(cursor.getColumnIndex("family")));
            story.text = (cursor.getString(cursor.getColumnIndex("text")));
            story.template = (cursor.getString(cursor.getColumnIndex("template")));
            story.posterId = (cursor.getString(cursor.getColumnIndex("poster")));
            story.image = (cursor.getString(cursor.getColumnIndex("image")));
            story.errorStatus = (cursor.getString(cursor.getColumnIndex("error_status")));
            story.source = (cursor.getInt(cursor.getColumnIndex("source")));
            story.state = (cursor.getInt(cursor.getColumnIndex("state")));
            // Boolean flags are kept as SQLite integers, and any nonzero value reads as true.
            story.pending = (cursor.getInt(cursor.getColumnIndex("pending")) != 0);
            story.seen = (cursor.getInt(cursor.getColumnIndex("seen")) != 0);
            return story;
        }
    };

    /**
     * StorIO's default put checks for a row matching the update query's id and updates it, or
     * inserts a new row when none matches.
     */
    public static final PutResolver<Story> PUT_RESOLVER = new DefaultPutResolver<Story>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull Story object) {
            return InsertQuery.builder()
                    .table("Story")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull Story object) {
            // Story rows are keyed by id only, so putting a story whose id already exists
            // overwrites that row's columns.
            return UpdateQuery.builder()
                    .table("Story")
                    .where("id = ?")
                    .whereArgs(object.id)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull Story object) {
            ContentValues contentValues = new ContentValues();

            // Every column read by the get resolver is written here, so a story that is read and
            // put back keeps all its fields.
            contentValues.put("id", object.id);
            contentValues.put("timestamp", object.timestamp);
            contentValues.put("family", object.familyId);
            contentValues.put("text", object.text);
            contentValues.put("template", object.template);
            contentValues.put("poster", object.posterId);
            contentValues.put("image", object.image);
            // pending and seen go in as booleans, which SQLite keeps as 1 or 0 for the get
            // resolver's != 0 check.
            contentValues.put("pending", object.pending);
            contentValues.put("seen", object.seen);
            contentValues.put("source", object.source);
            contentValues.put("error_status", object.errorStatus);
            contentValues.put("state", object.state);

            return contentValues;
        }
    };


    public static final DeleteResolver<Story> DELETE_RESOLVER = new DefaultDeleteResolver<Story>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull Story object) {
            // Uses the same id-only key as the update query, so it removes the row a put would
            // have written.
            return DeleteQuery.builder()
                    .table("Story")
                    .where("id = ?")
                    .whereArgs(object.id)
                    .build();
        }
    };
}
