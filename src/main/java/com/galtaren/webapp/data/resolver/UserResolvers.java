/*
 * Maps User objects to and from rows of the SQLite table "User" for StorIO, with static get, put
 * and delete resolvers keyed by the id column. Most values are stored as strings. These include
 * dates such as the premium expiration, the start date and the trial expiration, which are copied
 * as given with no parsing. Six flags are stored as booleans. Several column names differ from
 * their field names: premium for hasPremium, dropbox_sync for dropboxSyncEnabled,
 * premium_product_id for premiumProduct and is_dummy for flagIsDummy. Renaming either side
 * therefore means changing both the get and put mappings.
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
import com.galtaren.webapp.api.galtaren.model.User;

public class UserResolvers {

    // Get resolver retrieves data from SQLite database using Cursors
    public static final GetResolver<User> GET_RESOLVER = new DefaultGetResolver<User>() {
        // Reads the row at the cursor's current position. Every listed column must be in the
        // projection, because getColumnIndex returns -1 for a missing name and the getter then
        // throws.
        @NonNull
        @Override
        public User mapFromCursor(Cursor cursor) {
            User user = new User();
            user.id = (cursor.getString(cursor.getColumnIndex("id")));
            user.name = (cursor.getString(cursor.getColumnIndex("name")));
            // The expiration and start dates stay as the stored strings; no parsing or time zone
            // handling happens here.
            user.premiumExpiration = (cursor.getString(cursor.getColumnIndex("premium_expiration")));
            user.premiumStartDate = (cursor.getString(cursor.getColumnIndex("premium_start_date")));
            user.premiumType = (cursor.getString(cursor.getColumnIndex("premium_type")));
            user.premiumProduct = (cursor.getString(cursor.getColumnIndex("premium_product_id")));
            user.premiumPlatform = (cursor.getString(cursor.getColumnIndex("premium_platform")));
            user.avatar = (cursor.getString(cursor.getColumnIndex("avatar")));
            user.email = (cursor.getString(cursor.getColumnIndex("email")));
            user.trialExpiration = (cursor.getString(cursor.getColumnIndex("trial_expiration")));
            user.joinInviteToken = (cursor.getString(cursor.getColumnIndex("join_invite_token")));

            // The put resolver stores these flags as SQLite integers 1 or 0, and any nonzero value
            // reads as true.
            user.premiumTrialUsed = (cursor.getInt(cursor.getColumnIndex("premium_trial_used")) != 0);
            user.premiumWillRenew = (cursor.getInt(cursor.getColumnIndex("premium_will_renew")) != 0);
            user.dropboxSyncEnabled = (cursor.getInt(cursor.getColumnIndex("dropbox_sync")) != 0);
            user.hasPremium = (cursor.getInt(cursor.getColumnIndex("premium")) != 0);
            user.flagIsDummy = (cursor.getInt(cursor.getColumnIndex("is_dummy")) != 0);
            user.flagEmailNotifications = (cursor.getInt(cursor.getColumnIndex("enable_email_notifications")) != 0);

            return user;
        }
    };

    /**
     * StorIO's default put updates the row whose id matches, or inserts a new row when none does.
     */
    public static final PutResolver<User> PUT_RESOLVER = new DefaultPutResolver<User>() {
        @NonNull
        @Override
        protected InsertQuery mapToInsertQuery(@NonNull User object) {
            return InsertQuery.builder()
                    .table("User")
                    .build();
        }

        @NonNull
        @Override
        protected UpdateQuery mapToUpdateQuery(@NonNull User object) {
            return UpdateQuery.builder()
                    .table("User")
                    .where("id = ?")
                    .whereArgs(object.id)
                    .build();
        }

        @NonNull
        @Override
        protected ContentValues mapToContentValues(@NonNull User object) {
            ContentValues contentValues = new ContentValues();
            // All seventeen columns read by the get resolver are written here, so a user that is
            // read and put back keeps every field.
            contentValues.put("id", object.id);
            contentValues.put("name", object.name);
            // Boolean fields are put as Boolean values, which SQLite stores as 1 or 0.
            contentValues.put("premium", object.hasPremium);
            contentValues.put("premium_expiration", object.premiumExpiration);
            contentValues.put("premium_start_date", object.premiumStartDate);
            contentValues.put("premium_will_renew", object.premiumWillRenew);
            contentValues.put("premium_type", object.premiumType);
            contentValues.put("premium_trial_used", object.premiumTrialUsed);
            contentValues.put("premium_product_id", object.premiumProduct);
            contentValues.put("premium_platform", object.premiumPlatform);
            contentValues.put("dropbox_sync", object.dropboxSyncEnabled);
            contentValues.put("avatar", object.avatar);
            contentValues.put("email", object.email);
            contentValues.put("trial_expiration", object.trialExpiration);
            contentValues.put("join_invite_token", object.joinInviteToken);
            contentValues.put("is_dummy", object.flagIsDummy);
            contentValues.put("enable_email_notifications", object.flagEmailNotifications);

            return contentValues;
        }
    };

    public static final DeleteResolver<User> DELETE_RESOLVER = new DefaultDeleteResolver<User>() {
        @NonNull
        @Override
        protected DeleteQuery mapToDeleteQuery(@NonNull User object) {
            // Deletes by the same id key used for updates.
            return DeleteQuery.builder()
                    .table("User")
                    .where("id = ?")
                    .whereArgs(object.id)
                    .build();
        }
    };
}
