/*
 * Drives the group settings screen end to end against a test backend. Each test creates users and
 * a family directly on the backend, logs in through the app, opens settings from the timeline menu
 * and acts on the screen. It then checks both the backend's own record and what the timeline shows
 * once the settings screen's result has been handed back. The package-visible static helpers
 * expect an order: timeline first, then open or openSettings, then back once the screen is
 * finishing. After each test, the app's HTTP threads are waited out so late answers land inside
 * that test.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.adapter.FamilySelectorDropdownAdapter;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.routing.bundles.GroupSettingsActivityBundle;
import com.galtaren.webapp.ui.activity.GroupSettingsActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.view.AvatarHeaderLayout;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group settings screen, opened from the timeline menu. */
public class GroupSettingsTest extends AppTestCase {

    /**
     * Lets the app's requests still on their way land while this test's app is alive, so that no
     * answer reaches the next test's fresh process.
     */
    @After
    public void settle() {
        settleRequests();
    }

    static void settleRequests() {
        // A request counts as in flight while any thread whose name starts with Retrofit- is
        // alive, except the one named Retrofit-Idle.
        idleUntil("the app's requests", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")));
        // A short extra idle after the threads end lets callbacks posted by the last finished
        // request run before teardown.
        idleFor(100);
    }

    /** Logs in and waits for the timeline to show the user's group. */
    static ActivityController<TimelineActivity> timeline(String email) {
        // The login screen's next started activity is the intent meant for the timeline; building
        // the timeline from that same intent keeps whatever extras the login put in it.
        Intent started = shadowOf(logIn(email, "secret123")).getNextStartedActivity();
        ActivityController<TimelineActivity> timeline = Robolectric.buildActivity(TimelineActivity.class, started).setup();
        // The wait takes the timeline fragment's presence in its container as the sign that the
        // families have arrived.
        idleUntil("the families", () -> timeline.get().getSupportFragmentManager().findFragmentById(R.id.timeline_fragment_container) != null);
        return timeline;
    }

    /** Opens a screen from the timeline's menu; the timeline pauses under it. */
    static <T extends Activity> T open(ActivityController<TimelineActivity> timeline, int menuItem, Class<T> screen) {
        shadowOf(timeline.get()).clickMenuItem(menuItem);
        // Robolectric does not pause an activity when another one starts, so the timeline is
        // paused by hand to match the real lifecycle before the new screen is followed.
        timeline.pause();
        return follow(timeline.get(), screen);
    }

    static GroupSettingsActivity openSettings(ActivityController<TimelineActivity> timeline) {
        return open(timeline, R.id.action_group_settings, GroupSettingsActivity.class);
    }

    /** Hands the finished screen's result back to the timeline, which comes back to the front. */
    static void back(Activity from, ActivityController<TimelineActivity> timeline) {
        assertTrue(from.isFinishing());
        // receiveResult delivers the finished screen's result code and intent to the timeline,
        // matched by the intent that started it. resume then brings the timeline back to the front
        // the way the system would.
        shadowOf(timeline.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        timeline.resume();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Only rows the ListView has laid out as children are searched, so a member scrolled out of
     * view is not found. Rows without a name view, such as headers, are skipped.
     */
    private static View memberRow(GroupSettingsActivity settings, String name) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.text_family_member_name);
            if (text != null && name.contentEquals(text.getText())) return row;
        }
        // Reached when no laid-out row shows the name, which fails the test with the name in the
        // message.
        throw new AssertionError("no row for " + name);
    }

    /** The member names the settings list holds. */
    private static List<String> listed(GroupSettingsActivity settings) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // Walks the adapter positions between the header and footer views and reads the data items
        // rather than views, so members not laid out are listed too. Each item there must be a
        // User, or the cast throws.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((User) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** The names in the timeline's group switcher. */
    static List<String> switcher(TimelineActivity timeline) {
        List<String> names = new ArrayList<>();
        // The names come from the spinner adapter's families, so they reflect its data even while
        // the dropdown is closed.
        for (Family f : ((FamilySelectorDropdownAdapter) find(timeline.getWindow().getDecorView(), AppCompatSpinner.class).getAdapter()).getFamilies()) {
            names.add(f.name);
        }
        return names;
    }

    /** How many member avatars the timeline's bar shows. */
    private static int avatarBar(TimelineActivity timeline) {
        return find(timeline.getWindow().getDecorView(), AvatarHeaderLayout.class).getAvatarBar().getChildCount();
    }

    /**
     * Depth-first search that checks the root first and returns the first view of the given type;
     * returns null when none matches, so callers that chain a call on the result throw
     * NullPointerException.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Calls the backend as another user would from their own device. */
    static int call(String userId, String method, String path, String form) {
        // createSession yields a cookie for that user, so the request is authenticated as them and
        // not as the user logged into the app.
        return callWithCookie(backend().createSession(userId), method, path, form);
    }

    static int callWithCookie(String cookie, String method, String path, String form) {
        try {
            // path is appended after /api/, so it is given without a leading slash, e.g. v2/me
            // becomes base URL plus /api/v2/me.
            HttpURLConnection c = (HttpURLConnection) new URL(backend().getBaseUrl() + "/api/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", cookie);
            // Only a non-null form produces a body, sent url-encoded in UTF-8, e.g. name=Emma+Ek.
            // With null the request goes out with no body.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // getResponseCode sends the request and returns the status even for 4xx and 5xx
            // answers, so callers assert on the number. Only I/O failures become an
            // AssertionError.
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasMember(String familyId, String userId) {
        // Reads the backend's own record of the family and not the app's view, so a true result
        // means the server change really happened.
        for (JsonElement m : backend().family(familyId).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(userId)) return true;
        }
        return false;
    }

    @Test
    public void creatorRenamesTheGroup() {
        String ann = backend().createUser("Ann Berg", "ann@example.com", "secret123");
        String family = backend().createFamily(ann, "Bergs");
        ActivityController<TimelineActivity> timeline = timeline("ann@example.com");
        GroupSettingsActivity settings = openSettings(timeline);

        // Tapping the name container opens the rename dialog. Its input is filled and the positive
        // button pressed, as a user would do it.
        settings.findViewById(R.id.edit_family_name_container).performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.edit_input)).setText("Berg family");
        confirm();
        // The rename goes out in the background, so the test waits until the backend's family
        // record carries the new name.
        idleUntil("the rename", () -> backend().family(family).get("name").getAsString().equals("Berg family"));

        // The home button finishes settings, and back passes its result to the timeline, whose
        // switcher must then list only the new name.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        back(settings, timeline);
        assertEquals(Arrays.asList("Berg family"), switcher(timeline.get()));
    }

    @Test
    public void onlyTheCreatorMayRenameOrRemove() {
        String bo = backend().createUser("Bo Cole", "bo@example.com", "secret123");
        String family = backend().createFamily(bo, "Coles");
        String bea = backend().createUser("Bea Cole", "bea@example.com", "secret123");
        backend().addMember(family, bea);
        GroupSettingsActivity settings = openSettings(timeline("bea@example.com"));
        // The latest dialog is kept before any tap. If either tap opened a dialog, getLatestDialog
        // would return a different object and assertSame would fail.
        Dialog before = ShadowDialog.getLatestDialog();

        settings.findViewById(R.id.edit_family_name_container).performClick();
        memberRow(settings, "Bo Cole").findViewById(R.id.button_family_member_remove).performClick();
        // Gives any asynchronous reaction to the two taps time to happen before checking that
        // nothing changed on the backend.
        idleFor(300);
        assertSame("no dialog opened", before, ShadowDialog.getLatestDialog());
        assertEquals("Coles", backend().family(family).get("name").getAsString());
        assertTrue(hasMember(family, bo));
    }

    @Test
    public void creatorRemovesAMember() {
        String cat = backend().createUser("Cat Dahl", "cat@example.com", "secret123");
        String family = backend().createFamily(cat, "Dahls");
        String dan = backend().createUser("Dan Dahl", "dan@example.com", "secret123");
        backend().addMember(family, dan);
        ActivityController<TimelineActivity> timeline = timeline("cat@example.com");
        // Waiting for two avatars first means the later drop to one must come from the removal and
        // not from a bar that had not loaded yet.
        idleUntil("both avatars", () -> avatarBar(timeline.get()) == 2);
        GroupSettingsActivity settings = openSettings(timeline);

        memberRow(settings, "Dan Dahl").findViewById(R.id.button_family_member_remove).performClick();
        confirm();
        idleUntil("the removal", () -> !hasMember(family, dan));
        // The list drops the row on its own schedule, separately from the backend change, so it
        // gets its own wait until only the creator is listed.
        idleUntil("the row to go", () -> listed(settings).equals(Arrays.asList("Cat Dahl")));

        shadowOf(settings).clickMenuItem(android.R.id.home);
        back(settings, timeline);
        idleUntil("the timeline to show one member", () -> avatarBar(timeline.get()) == 1);
    }

    @Test
    public void memberUpdatePushedWhileOpenIsShown() {
        String eli = backend().createUser("Eli Ek", "eli@example.com", "secret123");
        String family = backend().createFamily(eli, "Eks");
        String em = backend().createUser("Em Ek", "em@example.com", "secret123");
        backend().addMember(family, em);
        GroupSettingsActivity settings = openSettings(timeline("eli@example.com"));
        // The name change reaches the app only through the realtime channel, so the test waits
        // until the app has subscribed to this family's members channel before the other user
        // acts.
        idleUntil("the members channel", () -> sServers.realtime.isSubscribed("families-" + family + "-members"));

        // Em renames herself from her own session; the open settings screen can only learn of it
        // through the push.
        assertEquals(200, call(em, "PUT", "v2/me", "name=Emma+Ek"));
        idleUntil("the new name in the list", () -> listed(settings).contains("Emma Ek"));
    }

    @Test
    public void memberLeavesTheGroup() {
        String eve = backend().createUser("Eve Falk", "eve@example.com", "secret123");
        String family = backend().createFamily(eve, "Falks");
        String fay = backend().createUser("Fay Falk", "fay@example.com", "secret123");
        // Fay also owns a group of her own, so after she leaves she still has one left and the
        // switcher goes from 2 entries to 1.
        backend().createFamily(fay, "Fay own");
        backend().addMember(family, fay);
        ActivityController<TimelineActivity> timeline = timeline("fay@example.com");
        assertEquals(2, switcher(timeline.get()).size());
        GroupSettingsActivity settings = openSettings(timeline);
        // With two groups, the test cannot know beforehand which one the timeline opened on, so
        // the family shown is read from the settings screen's bundle.
        String shown = settings.getIntent().<GroupSettingsActivityBundle>getParcelableExtra("bundle").getFamilyId();

        settings.findViewById(R.id.text_button_leave_group).performClick();
        confirm();
        idleUntil("the leave", () -> !hasMember(shown, fay));
        back(settings, timeline);
        assertEquals(1, switcher(timeline.get()).size());
        // After the result reaches the timeline, the switcher must no longer list the left group's
        // name.
        assertFalse(switcher(timeline.get()).contains(backend().family(shown).get("name").getAsString()));
    }

    @Test
    public void creatorResetsTheInviteLink() {
        String gil = backend().createUser("Gil Hed", "gil@example.com", "secret123");
        String family = backend().createFamily(gil, "Heds");
        // The token from before the reset is kept so the wait can tell when the backend has issued
        // a new one.
        String before = backend().family(family).get("invite_token").getAsString();
        GroupSettingsActivity settings = openSettings(timeline("gil@example.com"));

        settings.findViewById(R.id.text_button_reset_invite).performClick();
        confirm();
        idleUntil("the reset", () -> !backend().family(family).get("invite_token").getAsString().equals(before));
        // The confirmation appears as a child of the crouton container. Waiting for it lets the
        // screen finish handling the reset answer before the invite is shared.
        idleUntil("the confirmation", () -> ((ViewGroup) settings.findViewById(R.id.crouton_container)).getChildCount() > 0);
        String after = backend().family(family).get("invite_token").getAsString();

        settings.findViewById(R.id.text_button_group_invite).performClick();
        // The invite is started as a chooser that wraps the share intent in EXTRA_INTENT. Its text
        // must end with the new token, so the link sent is not the old one.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(after));
    }
}
