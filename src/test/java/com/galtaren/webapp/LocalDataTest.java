/*
 * Checks local storage and start-up. Each model class is filled with distinct values, written to
 * its table through StorIO and read back, and any field that came back different is reported
 * unless it is listed as not stored. Another test checks the app-wide services that start-up
 * installs. The last test checks that the debug screen shows the user, push token, build, queue
 * size and table counts, and that it opens the database viewer listing the tables.
 */
package com.galtaren.webapp;

import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyMember;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.data.StoreIoSqlClient;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.DebugActivityBundle;
import com.galtaren.webapp.ui.activity.DebugActivity;
import com.galtaren.webapp.ui.activity.LoginActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.util.AndroidDatabaseManager;
import com.galtaren.webapp.util.CrashHandler;
import com.galtaren.webapp.util.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Start-up, the local tables and their resolvers, and the debug screen that reads them
 * through the content provider.
 */
public class LocalDataTest extends AppTestCase {

    /** Sets every plain field to a value of its own, so a field read from another column shows. */
    private static <T> T filled(Class<T> type) throws Exception {
        T o = type.getDeclaredConstructor().newInstance();
        // n starts at 1 and grows before each assigned field, so the first field gets 2, the next
        // 3, and so on; e.g. a first String field named id gets id-2. Distinct values expose a
        // field read from the wrong column. Static and final fields are skipped.
        int n = 1;
        for (Field f : type.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            Class<?> t = f.getType();
            n++;
            if (t == String.class) f.set(o, f.getName() + "-" + n);
            else if (t == boolean.class || t == Boolean.class) f.set(o, true);
            else if (t == int.class || t == Integer.class) f.set(o, n);
            else if (t == long.class || t == Long.class) f.set(o, (long) n);
            else if (t == double.class || t == Double.class) f.set(o, (double) n);
            else if (t == float.class || t == Float.class) f.set(o, (float) n);
            else if (t.getPackage() == type.getPackage() && t != type) f.set(o, filled(t));
        }
        return o;
    }

    /** Fields the resolvers do not write: view state, and values only the API or a screen sets. */
    private static final List<String> NOT_STORED = Arrays.asList("User.flagAndroidNotifications", "User.familyId",
            "User.canDeletePost", "Family.justCreated", "Timeline.family", "Timeline.nextPageStoryId", "Story.expand",
            "Comment.parentPosition", "Image.type", "Image.thumbnail", "Video.height", "Video.width", "Video.size",
            "Video.filesize", "Video.type", "Video.url", "Video.originalUrl", "Video.urlScheme", "Video.isFinal",
            "Video.isFullRes");

    /** The plain fields that came back different from what was put. */
    private static <T> List<String> roundTrip(Class<T> type, String table) throws Exception {
        StorIOSQLite db = StoreIoSqlClient.get();
        T put = filled(type);
        // Writes through the type's put resolver, then reads every row of the table back through
        // its get resolver. Exactly one row is expected, so the table must hold no other rows when
        // the test starts.
        db.put().object(put).prepare().executeAsBlocking();
        List<T> got = db.get().listOfObjects(type).withQuery(Query.builder().table(table).build()).prepare().executeAsBlocking();
        assertEquals(table + " rows", 1, got.size());
        List<String> lost = new ArrayList<>();
        for (Field f : type.getFields()) {
            Object a = f.get(put), b = f.get(got.get(0));
            String name = type.getSimpleName() + "." + f.getName();
            // A field counts as lost only when the value put was non-null, is not a collection,
            // differs from the one read and is not in NOT_STORED. E.g. if name went in as name-3
            // and came back null, the list gets User.name=null.
            if (a != null && !(a instanceof Collection) && !a.equals(b) && !NOT_STORED.contains(name)) lost.add(name + "=" + b);
        }
        return lost;
    }

    @Test
    public void eachModelRoundTripsThroughItsTable() throws Exception {
        List<String> lost = new ArrayList<>();
        lost.addAll(roundTrip(User.class, "User"));
        lost.addAll(roundTrip(Family.class, "Family"));
        lost.addAll(roundTrip(FamilyMember.class, "Member"));
        lost.addAll(roundTrip(Timeline.class, "Timeline"));
        lost.addAll(roundTrip(Story.class, "Story"));
        lost.addAll(roundTrip(Comment.class, "Comment"));
        lost.addAll(roundTrip(Image.class, "Image"));
        lost.addAll(roundTrip(Video.class, "Video"));
        // Every model is checked before the single assertion, so one failure lists all lost fields
        // at once.
        assertEquals(new ArrayList<String>(), lost);
    }

    @Test
    public void startUpSetsUpAppWideServices() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertNotNull(app.getNuxController());
        assertNotNull(StoreIoSqlClient.get());
        assertTrue(app.getDatabasePath("Galtaren.db").exists());
        // Start-up must have installed the crash handler as the JVM-wide default, which is the
        // handler an uncaught exception on any thread reaches.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    private static String text(DebugActivity debug, int id) {
        return ((TextView) debug.findViewById(id)).getText().toString();
    }

    @Test
    public void debugScreenShowsUserQueuesTablesAndOpensTheDatabaseViewer() {
        String id = backend().createUser("Dee Fox", "dee@example.com", "secret123");
        backend().createFamily(id, "Fox");
        LoginActivity login = logIn("dee@example.com", "secret123");
        follow(login, TimelineActivity.class);
        // The debug screen shows the push token, so the test waits until registration has produced
        // a non-empty one before opening the screen.
        idleUntil("push token", () -> !PushManager.getInstance().getGcmId(login).isEmpty());

        // The debug screen is started through the router from the login screen, so follow reads it
        // from that screen's started activities.
        RouteMaster.startActivity(login, RouteMaster.ACTIVITY_DEBUG, new DebugActivityBundle());
        DebugActivity debug = follow(login, DebugActivity.class);
        assertEquals(id, text(debug, R.id.text_user_id));
        assertEquals(PushManager.getInstance().getGcmId(debug), text(debug, R.id.text_device_token));
        assertEquals("2.7.1 (101)", text(debug, R.id.text_build_number));
        // This single user and group give one row each in the User and Family tables, and no
        // stories are queued.
        assertEquals("Story Queue Size [0]", text(debug, R.id.text_story_queue_size));
        assertEquals("User Table [1]", text(debug, R.id.text_table_user));
        assertEquals("Family Table [1]", text(debug, R.id.text_table_family));

        debug.findViewById(R.id.button_dump_database).performClick();
        AndroidDatabaseManager viewer = follow(debug, AndroidDatabaseManager.class);
        // The viewer builds its layout in code: the first child of the content view is the root,
        // and the root's first child is the table spinner. A change to that layout breaks these
        // casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Spinner tables = (Spinner) root.getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tables.getAdapter().getCount(); i++) names.add((String) tables.getAdapter().getItem(i));
        // containsAll lets the viewer list more tables than these; on failure the message shows
        // the full list.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("User", "Family", "Member", "Story", "Comment")));
    }
}
