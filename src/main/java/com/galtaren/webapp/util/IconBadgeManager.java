/*
 * Reads and writes this app's launcher icon badge count through the content provider at
 * SAMSUNG_BADGE_URI, whose rows hold a package name, an activity class and a badge count. The
 * constructor keeps the ContentResolver and package name used by every call. checkForBadgeService
 * probes whether the provider returns any rows, setBadgeCount updates or inserts the row for
 * MAIN_ACTIVITY, and clearBadgeCount zeroes every row for the package.
 */
package com.galtaren.webapp.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class IconBadgeManager {

    /**
     * Stored in the class column, so the badge is tied to that activity's row.
     */
    private static final String MAIN_ACTIVITY = "com.galtaren.webapp.ui.activity.EntryActivity";
    private static final String SAMSUNG_BADGE_URI = "content://com.sec.badge/apps";  // for Samsung

    private String mPackageName;
    private ContentResolver mContentResolver;

    public IconBadgeManager(Context context) {
		mContentResolver = context.getContentResolver();
        mPackageName = context.getPackageName();
    }

    /**
     * tests to see if the Samsung badge service is present
     * @return true if the service is present, otherwise returns false
     */
    public boolean checkForBadgeService() {

        Uri contentPath = Uri.parse(SAMSUNG_BADGE_URI);
        String defaultSortOrder = null;
        String whereClause = null;
        String whereArgs[] = null;

        boolean serviceExists = false;
        try {
            // Queries every row of the provider. Only a non-null cursor with at least one row
            // yields true: an empty table gives false, a SecurityException is swallowed as false,
            // and other exceptions reach the caller.
            Cursor cursor = mContentResolver.query(contentPath,
                    null,
                    whereClause,
                    whereArgs,
                    defaultSortOrder);

            if(cursor != null) try {
                if (cursor.moveToFirst()){
                    // moveToFirst proved a row exists; rewinding to -1 lets the loop's first
                    // moveToNext visit that row too.
                    cursor.moveToPosition(-1);
                    while(cursor.moveToNext()) {
                        // Columns 1 to 3 are read by index and only logged.
                        String packageName = cursor.getString(1);
                        String activityName = cursor.getString(2);
                        int badgeCount = cursor.getInt(3);
                        Log.d("BadgeTest", "package: " + packageName + ", class: " + activityName + ", count: " + String.valueOf(badgeCount));
                    }
                    serviceExists = true;
                }
            } finally {
                cursor.close();
            }
        } catch(SecurityException e) {

        }

        return serviceExists;
    }

    public void incrementBadgeCount(final Context context) {

    }

    public void setBadgeCount(final int badgeNumber) {
        // All three columns are set, so the same values update the matching row and form a
        // complete row if an insert is needed. The update matches on both package and class.
        ContentValues contentValues = new ContentValues();

        // for Samsung
        contentValues.put("package", mPackageName);
        contentValues.put("class", MAIN_ACTIVITY);
        contentValues.put("badgecount", badgeNumber);

        // Updates the existing row for this package and class, inserting one only if none exists.
        int updated = mContentResolver.update(Uri.parse(SAMSUNG_BADGE_URI), contentValues,
                "package=? AND class=?", new String[]{ mPackageName, MAIN_ACTIVITY });
        if (updated == 0) {
            mContentResolver.insert(Uri.parse(SAMSUNG_BADGE_URI), contentValues);
        }
    }

    public void clearBadgeCount(){
        // reset the count to 0 for this package
        ContentValues resetCountValues = new ContentValues();
        resetCountValues.put("badgecount", 0);
        // Matches on package only, so every row for this app is zeroed whatever its class; nothing
        // is inserted when no row exists.
        mContentResolver.update(Uri.parse(SAMSUNG_BADGE_URI), resetCountValues, "package=?", new String[]{ mPackageName } );
    }

}
