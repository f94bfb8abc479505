/*
 * Writes and deletes rows in the SQLite table "Timeline" for StorIO, storing only the id of the
 * timeline's family. The put and delete resolvers read object.family.id, so a Timeline whose
 * family is null fails with a NullPointerException before any query is built.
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
import com.galtaren.webapp.api.galtaren.model.Timeline;

public class TimelineResolvers {

    // Get resolver retrieves data from SQLite database using Cursors
    public static final GetResolver<Timeline> GET_RESOLVER = new DefaultGetResolver<Timeline>() {
        @NonNull
        @Override
        public Timeline mapFromCursor(Cursor cursor) {
            Timeline timeline = new Timeline();

            return timeline;
        }
    };

    /**
     * As with the other resolvers, StorIO's default put updates the row whose id matches the
     * family id, or inserts one when no row matches.
     */
    public static final PutResolver<Timeline> PUT_RESOLVER = new DefaultPutResolver<Timeline>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull Timeline object) {
            return InsertQuery.builder()
                    .table("Timeline")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull Timeline object) {
            // The family id serves as the row key, so putting two timelines for the same family
            // writes to the same row.
            return UpdateQuery.builder()
                    .table("Timeline")
                    .where("id = ?")
                    .whereArgs(object.family.id)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull Timeline object) {
            ContentValues contentValues = new ContentValues();

            // id is the only column written, and it must equal the value used in the update and
            // delete where clauses.
            contentValues.put("id", object.family.id);

            return contentValues;
        }
    };


    public static final DeleteResolver<Timeline> DELETE_RESOLVER = new DefaultDeleteResolver<Timeline>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull Timeline object) {
            // Removes the row keyed by the family id, the same key the put resolver uses.
            return DeleteQuery.builder()
                    .table("Timeline")
                    .where("id = ?")
                    .whereArgs(object.family.id)
                    .build();
        }
    };
}
