/*
 * Checks that after the backend ends a user's sessions, the app's next request logs the user out a
 * single time. The logout clears the cookie and the cached family, member and story rows. The app
 * then restarts at the entry screen, which goes on to the intro.
 */
package com.galtaren.webapp;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** When the backend drops the session, the next call logs the user out, once. */
public class SessionExpiryTest extends AppTestCase {

    /**
     * Counts the rows of one table through the app's content provider. An empty projection is
     * enough because only the count is read, and try-with-resources closes the cursor.
     */
    private static int rows(String table) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.galtaren.webapp.data.contentURI/" + table), new String[] {}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void droppedSessionReturnsToIntroWithLocalDataCleared() {
        String id = backend().createUser("Eli Ash", "eli@example.com", "secret123");
        backend().createFamily(id, "Ash");
        follow(logIn("eli@example.com", "secret123"), TimelineActivity.class);
        // Waits until the family is cached, so the zero count later shows rows were cleared rather
        // than never written.
        idleUntil("family cached", () -> rows("Family") > 0);

        // Ends every session of the user on the backend while the app still holds its cookie.
        backend().endSessions(id);
        Application app = RuntimeEnvironment.getApplication();
        // A fresh launch goes to the timeline, whose requests now hit the ended session.
        follow(Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), TimelineActivity.class);

        idleUntil("cookie cleared", () -> SharedPreferenceManager.getStringValue(app, "cookie").isEmpty());
        idleUntil("back to the entry", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Waits another second, so a second logout, had one happened, would have started an
        // activity by now.
        idleFor(1000);
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the old session's screens are removed.
        assertTrue("screens of the old session stay", (entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull("logged out more than once", shadowOf(app).getNextStartedActivity());
        // The User row is left out: the timeline, still open, writes the user it holds back.
        assertEquals(0, rows("Family") + rows("Member") + rows("Story"));
        // Following the restart's intent leads to the intro, as for a logged-out user.
        follow(Robolectric.buildActivity(EntryActivity.class, entry).setup().get(), IntroActivity.class);
    }
}
