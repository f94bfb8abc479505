/*
 * Maps Family objects to and from rows of the Family table for StorIO. The get and put resolvers
 * share the same six columns, and updates and deletes both match on the unique id column. The
 * complete_object column is not mapped, so it stays null on rows inserted here and keeps its value
 * when a row is updated.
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
import com.galtaren.webapp.api.galtaren.model.Family;

public class FamilyResolvers {

    @NonNull
    public static final GetResolver<Family> GET_RESOLVER = new DefaultGetResolver<Family>() {
        @NonNull
        @Override
        public Family mapFromCursor(Cursor cursor) {
            final Family family = new Family();
            family.id = cursor.getString(cursor.getColumnIndex("id"));
            family.name = cursor.getString(cursor.getColumnIndex("name"));
            family.creator = cursor.getString(cursor.getColumnIndex("creator"));
            family.inviteToken = cursor.getString(cursor.getColumnIndex("invite_token"));
            family.inviteLink = cursor.getString(cursor.getColumnIndex("invite_link"));
            family.dateJoined = cursor.getString(cursor.getColumnIndex("date_joined"));
            return family;
        }
    };

    @NonNull
    public static final PutResolver<Family> PUT_RESOLVER = new DefaultPutResolver<Family>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull Family family) {
            return InsertQuery.builder()
                    .table("Family")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull Family family) {
            // Since id is UNIQUE in the Family table, this updates at most one row.
            return UpdateQuery.builder()
                    .table("Family")
                    .where("id = ?")
                    .whereArgs(family.id)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull Family family) {
            // Capacity 6 matches the six columns written below; these are the same columns the get
            // resolver reads.
            final ContentValues contentValues = new ContentValues(6);
            contentValues.put("id", family.id);
            contentValues.put("name", family.name);
            contentValues.put("creator", family.creator);
            contentValues.put("invite_token", family.inviteToken);
            contentValues.put("invite_link", family.inviteLink);
            contentValues.put("date_joined", family.dateJoined);
            return contentValues;
        }
    };

    @NonNull
    public static final DeleteResolver<Family> DELETE_RESOLVER = new DefaultDeleteResolver<Family>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull Family family) {
            // Removes the family row by id only; rows in other tables that refer to this family
            // are not touched by this query.
            return DeleteQuery.builder()
                    .table("Family")
                    .where("id = ?")
                    .whereArgs(family.id)
                    .build();
        }
    };
}
