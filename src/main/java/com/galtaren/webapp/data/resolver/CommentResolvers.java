/*
 * Maps Comment objects to and from rows of the Comment table for StorIO. The get resolver reads
 * ten columns from a cursor, the put resolver writes the same ten, and updates and deletes both
 * target the row whose unique id matches. The complete_object column is neither read nor written,
 * so rows inserted here leave it null.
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
import com.galtaren.webapp.api.galtaren.model.Comment;

public class CommentResolvers {

    @NonNull
    public static final GetResolver<Comment> GET_RESOLVER = new DefaultGetResolver<Comment>() {
        @NonNull
        @Override
        public Comment mapFromCursor(Cursor cursor) {
            final Comment comment = new Comment();
            comment.id = cursor.getString(cursor.getColumnIndex("id"));
            comment.posterId = cursor.getString(cursor.getColumnIndex("poster"));
            comment.storyId = cursor.getString(cursor.getColumnIndex("story"));
            comment.text = cursor.getString(cursor.getColumnIndex("text"));
            comment.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            comment.state = cursor.getInt(cursor.getColumnIndex("state"));
            comment.source = cursor.getInt(cursor.getColumnIndex("source"));
            comment.pending = cursor.getInt(cursor.getColumnIndex("pending")) != 0;
            comment.seen = cursor.getInt(cursor.getColumnIndex("seen")) != 0;
            comment.localSeen = cursor.getInt(cursor.getColumnIndex("localSeen")) != 0;
            return comment;
        }
    };

    @NonNull
    public static final PutResolver<Comment> PUT_RESOLVER = new DefaultPutResolver<Comment>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull Comment comment) {
            return InsertQuery.builder()
                    .table("Comment")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull Comment comment) {
            // Matches on the id column, which the schema declares UNIQUE, so at most one row is
            // updated.
            return UpdateQuery.builder()
                    .table("Comment")
                    .where("id = ?")
                    .whereArgs(comment.id)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull Comment comment) {
            // Capacity 10 matches the ten puts below. Boolean flags are stored by SQLite as 1 or
            // 0, which the get resolver converts back.
            final ContentValues contentValues = new ContentValues(10);
            contentValues.put("id", comment.id);
            contentValues.put("poster", comment.posterId);
            contentValues.put("story", comment.storyId);
            contentValues.put("text", comment.text);
            contentValues.put("timestamp", comment.timestamp);
            contentValues.put("state", comment.state);
            contentValues.put("pending", comment.pending);
            contentValues.put("seen", comment.seen);
            contentValues.put("source", comment.source);
            contentValues.put("localSeen", comment.localSeen);
            return contentValues;
        }
    };

    @NonNull
    public static final DeleteResolver<Comment> DELETE_RESOLVER = new DefaultDeleteResolver<Comment>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull Comment comment) {
            // Removes by id only, so the other fields of the passed comment do not matter.
            return DeleteQuery.builder()
                    .table("Comment")
                    .where("id = ?")
                    .whereArgs(comment.id)
                    .build();
        }
    };
}
