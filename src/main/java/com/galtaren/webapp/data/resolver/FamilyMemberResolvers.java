/*
 * Maps FamilyMember objects to and from rows of the Member table for StorIO. Because that table is
 * unique on the pair (id, family_id), updates and deletes match on both columns, so a member
 * present in several families is handled one family at a time. Only five columns are mapped;
 * is_dummy and complete_object are left untouched on update and null on insert.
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
import com.galtaren.webapp.api.galtaren.model.FamilyMember;

public class FamilyMemberResolvers {

    @NonNull
    public static final GetResolver<FamilyMember> GET_RESOLVER = new DefaultGetResolver<FamilyMember>() {
        @NonNull
        @Override
        public FamilyMember mapFromCursor(Cursor cursor) {
            final FamilyMember familyMember = new FamilyMember();
            familyMember.id = cursor.getString(cursor.getColumnIndex("id"));
            familyMember.familyId = cursor.getString(cursor.getColumnIndex("family_id"));
            familyMember.name = cursor.getString(cursor.getColumnIndex("name"));
            familyMember.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            familyMember.email = cursor.getString(cursor.getColumnIndex("email"));
            return familyMember;
        }
    };

    @NonNull
    public static final PutResolver<FamilyMember> PUT_RESOLVER = new DefaultPutResolver<FamilyMember>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull FamilyMember familyMember) {
            return InsertQuery.builder()
                    .table("Member")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull FamilyMember familyMember) {
            return UpdateQuery.builder()
                    .table("Member")
                    .where("id = ? AND family_id = ?")
                    .whereArgs(familyMember.id, familyMember.familyId)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull FamilyMember familyMember) {
            // Capacity 5 matches the five puts. family_id must be set, or the inserted row will
            // not match later updates or deletes.
            final ContentValues contentValues = new ContentValues(5);
            contentValues.put("id", familyMember.id);
            contentValues.put("name", familyMember.name);
            contentValues.put("avatar", familyMember.avatar);
            contentValues.put("email", familyMember.email);
            contentValues.put("family_id", familyMember.familyId);
            return contentValues;
        }
    };

    @NonNull
    public static final DeleteResolver<FamilyMember> DELETE_RESOLVER = new DefaultDeleteResolver<FamilyMember>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull FamilyMember familyMember) {
            // Deletes only the membership in familyMember.familyId; rows for the same id in other
            // families remain.
            return DeleteQuery.builder()
                    .table("Member")
                    .where("id = ? AND family_id = ?")
                    .whereArgs(familyMember.id, familyMember.familyId)
                    .build();
        }
    };
}
