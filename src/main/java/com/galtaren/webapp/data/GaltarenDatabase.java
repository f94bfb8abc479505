/*
 * Defines the app's local SQLite schema of ten tables and manages its creation, upgrade and
 * access. onCreate builds every table from the string constants below, and onUpgrade drops them
 * all and rebuilds, so any version change discards every stored row. Besides the handles the
 * helper manages, openDB keeps a separate read-only handle on the same file, which close()
 * releases before closing the helper. getData runs an arbitrary SQL string and reports the outcome
 * as a pair of cursors, one for rows and one for a status message.
 */
package com.galtaren.webapp.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class GaltarenDatabase extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "Galtaren.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which wipes all
     * local data rather than migrating it.
     */
    private static final int DATABASE_VERSION = 33;

    private static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE Notification(_id INTEGER PRIMARY KEY," +
            "id TEXT UNIQUE," +
            "seen NUMERIC," +
            "content TEXT," +
            "family_id TEXT," +
            "complete_object TEXT," +
            "content_id TEXT," +
            "comment_id TEXT," +
            "story_id TEXT," +
            "content_type TEXT," +
            "timestamp TEXT)";

    private static final String CREATE_STORY_TABLE = "CREATE TABLE Story(_id INTEGER PRIMARY KEY," +
            "id TEXT UNIQUE," +
            "timestamp TEXT," +
            "family TEXT," +
            "text TEXT," +
            "template TEXT," +
            "poster TEXT," +
            "image TEXT," +
            "complete_object TEXT," +
            "pending NUMERIC," +
            "seen NUMERIC," +
            "source NUMERIC," +
            "error_status TEXT," +
            "state NUMERIC)";

    private static final String CREATE_TABLE_COMMENT = "CREATE TABLE Comment(_id INTEGER PRIMARY KEY," +
            "id TEXT UNIQUE," +
            "poster TEXT," +
            "story TEXT," +
            "text TEXT," +
            "timestamp TEXT," +
            "state NUMERIC," +
            "pending NUMERIC," +
            "seen NUMERIC," +
            "source NUMERIC," +
            "localSeen NUMERIC," +
            "complete_object TEXT)";

    private static final String CREATE_TABLE_FAMILY = "CREATE TABLE Family(_id INTEGER PRIMARY KEY," +
            "id TEXT UNIQUE," +
            "name TEXT," +
            "creator TEXT," +
            "invite_token TEXT," +
            "invite_link TEXT," +
            "date_joined TEXT," +
            "complete_object TEXT)";

    /**
     * Uniqueness is on the pair (id, story_id), so the same image id may appear once per story.
     */
    private static final String CREATE_IMAGE_TABLE = "CREATE TABLE Image(_id INTEGER PRIMARY KEY," +
            "id TEXT," +
            "url TEXT," +
            "sizes TEXT," +
            "url_scheme TEXT," +
            "original_url TEXT," +
            "local_id NUMERIC," +
            "file TEXT," +
            "thumb TEXT," +
            "state NUMERIC," +
            "width NUMERIC," +
            "height NUMERIC," +
            "size NUMERIC," +
            "filesize NUMERIC," +
            "is_final NUMERIC," +
            "is_full_res NUMERIC," +
            "ratio NUMERIC," +
            "story_id TEXT," +
            "complete_object TEXT," +
            "pending NUMERIC," +
            "UNIQUE (id,story_id))";

    /**
     * Unique on (id, family_id), so one person can have a row in each family they belong to.
     */
    private static final String CREATE_MEMBER_TABLE = "CREATE TABLE Member(_id INTEGER PRIMARY KEY," +
            "id TEXT," +
            "family_id TEXT," +
            "name TEXT," +
            "avatar TEXT," +
            "email TEXT," +
            "complete_object TEXT," +
            "is_dummy TEXT," +
            "UNIQUE (id,family_id))";

    private static final String CREATE_TIMELINE_TABLE = "CREATE TABLE Timeline(_id INTEGER PRIMARY KEY," +
            "id TEXT UNIQUE," +
            "complete_object TEXT," +
            "next_page TEXT)";

    private static final String CREATE_USER_TABLE = "CREATE TABLE User(_id INTEGER PRIMARY KEY," +
            "id TEXT UNIQUE," +
            "name TEXT," +
            "premium NUMERIC," +
            "premium_expiration TEXT," +
            "premium_start_date TEXT," +
            "premium_will_renew NUMERIC," +
            "premium_type TEXT," +
            "premium_trial_used NUMERIC," +
            "complete_object TEXT," +
            "premium_product_id TEXT," +
            "premium_platform TEXT," +
            "dropbox_sync NUMERIC," +
            "avatar TEXT," +
            "email TEXT," +
            "trial_expiration TEXT," +
            "join_invite_token TEXT," +
            "is_dummy NUMERIC," +
            "enable_email_notifications NUMERIC " +
            ")";

    /**
     * As with Image, id alone is not unique here; the (id, story_id) pair is.
     */
    private static final String CREATE_VIDEO_TABLE = "CREATE TABLE Video(_id INTEGER PRIMARY KEY, id TEXT," +
            "thumbnail TEXT," +
            "local_file TEXT," +
            "local_thumb TEXT," +
            "complete_object TEXT," +
            "remote_url TEXT," +
            "ratio NUMERIC," +
            "local_id NUMERIC," +
            "runtime NUMERIC," +
            "state NUMERIC," +
            "pending NUMERIC," +
            "story_id TEXT," +
            "sources TEXT," +
            "UNIQUE (id,story_id))";

    /**
     * Rows are keyed by their unique url rather than by an id column.
     */
    private static final String CREATE_VIDEO_SOURCE = "CREATE TABLE VideoSource(_id INTEGER PRIMARY KEY," +
            "url TEXT UNIQUE," +
            "complete_object TEXT," +
            "mime_type TEXT)";

    /**
     * Read-only handle set only by openDB; it is separate from the connections returned by
     * getReadableDatabase or getWritableDatabase.
     */
    private SQLiteDatabase mDatabase;
    private File database;
    private String path;

    /**
     * Returns a two-element list: index 0 holds the result cursor, index 1 a one-column status
     * cursor. A query that returns rows gives [cursor at first row, "Success"], a query with zero
     * rows gives [null, "Success"], and one that throws gives [null, exception message].
     */
    public ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[] { "mesage" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Pre-filling both slots is needed because the capacity of 2 alone leaves the list empty,
        // and the later set calls would throw IndexOutOfBoundsException.
        alc.add(null);
        alc.add(null);
        String maxQuery = Query ;
        try{
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);
            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });
            alc.set(1,Cursor2);
            // Only a cursor with at least one row is handed back; an empty one is closed here so
            // it does not leak, and the caller sees null instead.
            if (null != c && c.getCount() > 0) {
                alc.set(0,c);
                c.moveToFirst();
            } else if (c != null) {
                c.close();
            }
            return alc ;
        }
        catch(Exception ex){
            // Concatenating with an empty string turns a null message into the text "null", so the
            // status row is never null.
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }
    }

    public GaltarenDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Resolves the file the helper itself will create, so createDB and openDB both refer to
        // the same database.
        database = context.getDatabasePath(DATABASE_NAME);
        path = database.getAbsolutePath();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.execSQL(CREATE_STORY_TABLE);
        db.execSQL(CREATE_TABLE_COMMENT);
        db.execSQL(CREATE_TABLE_FAMILY);
        db.execSQL(CREATE_IMAGE_TABLE);
        db.execSQL(CREATE_MEMBER_TABLE);
        db.execSQL(CREATE_TIMELINE_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_VIDEO_TABLE);
        db.execSQL(CREATE_VIDEO_SOURCE);


    }

    /**
     * Both version arguments are ignored: every upgrade drops all ten tables and calls onCreate,
     * whatever the old version was.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "Comment");
        db.execSQL("DROP TABLE IF EXISTS " + "Family");
        db.execSQL("DROP TABLE IF EXISTS " + "Image");
        db.execSQL("DROP TABLE IF EXISTS " + "Member");
        db.execSQL("DROP TABLE IF EXISTS " + "Notification");
        db.execSQL("DROP TABLE IF EXISTS " + "Story");
        db.execSQL("DROP TABLE IF EXISTS " + "Timeline");
        db.execSQL("DROP TABLE IF EXISTS " + "User");
        db.execSQL("DROP TABLE IF EXISTS " + "VideoSource");
        db.execSQL("DROP TABLE IF EXISTS " + "Video");

        onCreate(db);
    }

    /**
     * Calling getReadableDatabase on a missing file makes the helper create it and run onCreate;
     * if the file already exists, nothing is opened.
     */
    public void createDB() throws SQLException {
        if (!database.exists()) {
            this.getReadableDatabase();
        }
    }

    /**
     * The database file must already exist, for example after createDB, and writes through this
     * handle will fail because it is opened read-only.
     */
    public void openDB() {
        mDatabase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY);
        System.out.println();
    }

    /**
     * Closes the extra read-only handle first, then lets the helper close its own connection.
     */
    @Override
    public synchronized void close() {
        if (mDatabase != null) {
            mDatabase.close();
        }
        super.close();
    }

    /**
     * Depends on openDB having been called first, since mDatabase is assigned nowhere else.
     */
    public boolean isDbOpen() {
        return mDatabase.isOpen();
    }

}
