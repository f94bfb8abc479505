/*
 * Drives the app's share entry point with ACTION_SEND intents for plain text, a JPEG, an MP4 and
 * an unsupported PDF type. For the first three it checks that the timeline composer ends up
 * holding the text or one media item; for the PDF it checks that the entry screen shows a toast
 * and starts nothing. A nested content provider, registered under two authorities before each
 * test, serves files from a temporary directory. It looks them up by their full URI string in a
 * static map, which both provider instances and the helper that fills it share. Each test first
 * logs in a freshly created user who has a family.
 */
package com.galtaren.webapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Text, a photo and a video shared from another app open the composer with them. */
public class ShareTest extends AppTestCase {

    /** The sharing app's files, and the device's MediaStore, both outside this app's data. */
    public static class DeviceFiles extends ContentProvider {
        /**
         * Keyed by the whole URI string, so a lookup only matches a URI built the same way. It is
         * static because two provider instances are set up, one per authority, and both must see
         * the same entries.
         */
        static final Map<String, File> sFiles = new HashMap<>();
        /**
         * Replaced with a new temporary directory before each test; insert and sharedFile both
         * place files here.
         */
        static File sDir;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is the map size plus one, while the file name is taken from the
            // size before the put. On an empty map the row ends in /1 and its file is media0.jpg
            // inside sDir.
            Uri row = uri.buildUpon().appendPath(String.valueOf(sFiles.size() + 1)).build();
            sFiles.put(row.toString(), new File(sDir, "media" + sFiles.size() + ".jpg"));
            return row;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the mapped file with the caller's mode string translated by parseMode, so
            // bytes written through the descriptor land in the file that query later reports.
            return ParcelFileDescriptor.open(sFiles.get(uri.toString()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding only the DATA column, whatever projection,
            // selection or order was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // The value is the absolute path of the file mapped to this exact URI string.
            cursor.addRow(new Object[]{sFiles.get(uri.toString()).getAbsolutePath()});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void logInWithAFamily() throws IOException {
        // The map is static, so it is emptied before each test; otherwise rows from an earlier
        // test would still resolve.
        DeviceFiles.sFiles.clear();
        DeviceFiles.sDir = Files.createTempDirectory("shared").toFile();
        // The sharing app's authority, the one sharedFile builds its URIs with.
        Robolectric.setupContentProvider(DeviceFiles.class, "com.example.gallery");
        // The same provider class also answers for MediaStore, so a row the app inserts there maps
        // into the same directory and map.
        Robolectric.setupContentProvider(DeviceFiles.class, MediaStore.AUTHORITY);

        // The nanosecond clock makes each set-up use a new address, so the user created here never
        // collides with an earlier one.
        String email = "sam" + System.nanoTime() + "@example.com";
        backend().createFamily(backend().createUser("Sam Lind", email, "secret123"), "Linds");
        // Removes the activity the login started from the queue, so the checks in each test start
        // from an empty one.
        shadowOf(logIn(email, "secret123")).getNextStartedActivity();
    }

    @Test
    public void sharedTextFillsTheComposer() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        TimelineActivity timeline = shareToTheApp(share);
        // The text only arrives after the share has been handled, so the condition is polled
        // rather than read once.
        idleUntil("the composer", () -> "Look at this".equals(composerText(timeline)));
    }

    @Test
    public void sharedPhotoFillsTheComposer() throws IOException {
        Uri photo = sharedFile("photo.jpg");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        TimelineActivity timeline = shareToTheApp(share);
        // One child in the selected-media strip means the photo was attached.
        idleUntil("the photo in the composer", () -> composerMedia(timeline) == 1);
    }

    @Test
    public void sharedVideoFillsTheComposer() throws IOException {
        // Like the photo, the clip's bytes are a JPEG; only the declared MIME type makes it a
        // video.
        Uri video = sharedFile("clip.mp4");
        // What the device's decoder reads from the copy the app makes of the video (Robolectric
        // answers getFrameAtTime() with the frame kept for time 1).
        Uri copy = Uri.parse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getAbsolutePath());
        // The frame and the duration are keyed by this path, so they only answer a retriever set
        // to the same data source.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), copy, 1,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // Reports a duration of 3000 milliseconds for that same data source.
        ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(
                RuntimeEnvironment.getApplication(), copy), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video);
        TimelineActivity timeline = shareToTheApp(share);
        idleUntil("the video in the composer", () -> composerMedia(timeline) == 1);
    }

    @Test
    public void anUnsupportedShareIsRefusedWithItsMessage() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        // Only setup is run and nothing is waited for: the toast text and the empty
        // started-activity queue are read straight away.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, share).setup().get();
        assertEquals(entry.getString(R.string.share_remote_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private static TimelineActivity shareToTheApp(Intent share) {
        // Points the intent at EntryActivity explicitly, while keeping its action, type and
        // extras, so the entry screen is built with it.
        share.setClass(RuntimeEnvironment.getApplication(), EntryActivity.class);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, share).setup().get();
        // The timeline is the screen reached from entry after a share by a logged-in user.
        return follow(entry, TimelineActivity.class);
    }

    /** A file of the sharing app, as the content uri it hands over. */
    private static Uri sharedFile(String name) throws IOException {
        // The file lives in the temporary directory, outside the app's own storage.
        File file = new File(DeviceFiles.sDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 64x48 JPEG at quality 90, whatever extension the name has.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The URI uses the gallery authority registered in set-up.
        Uri uri = Uri.parse("content://com.example.gallery/files/" + name);
        // The URI is recorded under its string form, which is what openFile and query look up.
        DeviceFiles.sFiles.put(uri.toString(), file);
        return uri;
    }

    private static String composerText(TimelineActivity timeline) {
        EditText composer = (EditText) timeline.findViewById(R.id.edit_new_post);
        // Null while the composer view is absent, so the polling lambda can run before the
        // timeline is built.
        return composer == null ? null : composer.getText().toString();
    }

    private static int composerMedia(TimelineActivity timeline) {
        LinearLayout strip = (LinearLayout) timeline.findViewById(R.id.selected_photos_layout);
        // Zero while the strip is absent, for the same reason.
        return strip == null ? 0 : strip.getChildCount();
    }
}
