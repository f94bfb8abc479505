/*
 * Gives other components access to the app's SQLite tables through Android's ContentProvider
 * interface, taking the table name from the last path segment of each Uri instead of matching Uri
 * patterns. The database helper is built once in onCreate and shared by every later call. Query
 * reads through the readable database and honors an optional "limit" query parameter. Insert
 * replaces rows that collide on a key and returns the new row's Uri after notifying observers.
 * Delete and update pass the caller's selection and arguments straight to SQLite.
 */
package com.galtaren.webapp.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * <pre>
 * com.galtaren.webapp.data
 *
 * Sub-Client
 *
 * Content Provider giving access to the database tables;
 * the table name is the last path segment of the uri.
 *
 * </pre>
 */
public class GaltarenDataProvider extends ContentProvider {

    /**
     * Used as it stands, this Uri addresses the table named timeline, because that is its last
     * path segment; other tables need a Uri ending in their own name.
     */
    public static final Uri GALTAREN_CONTENT = Uri.parse("content://com.galtaren.webapp.data.contentURI/timeline");

    private GaltarenDatabase mDatabaseHelper; // reference to the SQLiteOpenHelper
    private Context dbContext;

    @Override
    public boolean onCreate() {

        dbContext = getContext();

        mDatabaseHelper =  new GaltarenDatabase(dbContext);
        return (mDatabaseHelper == null)? false:true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // getQueryParameter yields null when the Uri has no limit, and a null limit leaves the
        // query without a LIMIT clause.
        String limit = uri.getQueryParameter("limit");
        String table = uri.getLastPathSegment();

        SQLiteDatabase base = mDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(table);

        Cursor mCursor = sqlBuilder.query(base, projection, selection, selectionArgs, null, null,   sortOrder, limit );

        if (selectionArgs !=null){
            String whereClause = selectionArgs[0];
        }

        return mCursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        long id = -1;
        // If the insert throws, the exception is only printed and id stays at -1, so getUriForId
        // then throws an SQLException instead of returning a Uri.
        try{
            // existing rows with the same key are replaced
            id = db.insertWithOnConflict(uri.getLastPathSegment(), null, values,  SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception sqe ){
            sqe.printStackTrace();
        }
        return getUriForId(id, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selectionArgs!=null){
            String id = selectionArgs[0];
        }
        // Stays at -1 when the delete throws, which keeps a failure apart from a delete that
        // matched zero rows.
        int affected = -1;

        SQLiteDatabase base = mDatabaseHelper.getWritableDatabase();
        try{
            affected = base.delete(uri.getLastPathSegment(), selection, selectionArgs);
        }catch (Exception sqe ){
            sqe.printStackTrace();
        }

        return affected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        if (selectionArgs!=null){
            String id = selectionArgs[0];
        }
        int affected = 0;

        SQLiteDatabase base= mDatabaseHelper.getWritableDatabase();
        try{
            affected = base.update(uri.getLastPathSegment(), values, selection, selectionArgs);
        }catch (java.lang.Exception e){
            e.printStackTrace();
            throw new SQLException("Problem while updating uri: " + uri, e);
        }
        return affected;
    }

    private Uri getUriForId(long id, Uri uri) {
        // A successful insert yields a positive row id, while insertWithOnConflict reports failure
        // with -1. For example, id 7 on a Uri ending in comments gives that Uri with /7 appended,
        // and observers of it are notified.
        if (id > 0) {
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }
        throw new SQLException("Problem while inserting into uri: " + uri);
    }
}
