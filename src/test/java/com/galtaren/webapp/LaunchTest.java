/*
 * Checks where the launcher activity sends the user: to the intro screen when nobody is logged in,
 * and to the timeline after a login has gone through. The second test logs in first because the
 * routing depends on that earlier login.
 */
package com.galtaren.webapp;

import android.content.Intent;

import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The launcher routes to the intro, or to the timeline once logged in. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherOpensIntroWhenNobodyIsLoggedIn() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        follow(entry, IntroActivity.class);
        // The launcher finishes itself once it has routed, so it does not stay under the intro
        // screen.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void launcherOpensTimelineAfterLogin() {
        String id = backend().createUser("Ann Lee", "ann@example.com", "secret123");
        backend().createFamily(id, "Lees");
        follow(logIn("ann@example.com", "secret123"), TimelineActivity.class);

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A second launcher, started after the login, must route straight to the timeline.
        follow(entry, TimelineActivity.class);
    }
}
