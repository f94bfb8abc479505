/*
 * Checks two push paths of the app against the test backend. The app's GCM token is registered on
 * login and removed on logout. Incoming GCM messages are merged into a single notification.
 * receive broadcasts a RECEIVE intent, runs the main looper so the receiver starts
 * GcmIntentService, handles that service's intent in the test, and returns the notification under
 * id 1. The second test depends on the order of its receive calls, because each message joins the
 * notification still shown.
 */
package com.galtaren.webapp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.routing.bundles.AccountActivityBundle;
import com.galtaren.webapp.service.GcmIntentService;
import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.util.PushManager;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The push token follows the session, and GCM messages show as one notification. */
public class PushTest extends AppTestCase {

    /**
     * Reads the push_tokens array the backend holds for the user with this email.
     */
    private static JsonArray pushTokens(String email) {
        return backend().user(email).getAsJsonArray("push_tokens");
    }

    /** Broadcasts a GCM message as Google Play Services would, and runs the service it starts. */
    private static Notification receive(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Package and category both name the app, so the broadcast goes to its own receiver.
        // FamilyId is f1 for every message.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("from", "1234567890").putExtra(key, value).putExtra("FamilyId", "f1");
        // A loc-key message carries its arguments as a JSON array, here a single family name.
        if (key.equals("loc-key")) gcm.putExtra("loc-args", "[\"Lees\"]");
        app.sendBroadcast(gcm);
        // Lets the receiver run before the started service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service's intent is handled
        // here, synchronously.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message is expected under notification id 1; null means none was posted.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void loginRegistersTokenAndLogoutRemovesIt() {
        String id = backend().createUser("Pia Moss", "pia@example.com", "secret123");
        String family = backend().createFamily(id, "Moss");
        logIn("pia@example.com", "secret123");
        // Registration happens in the background, so the test polls until exactly one token is
        // stored.
        idleUntil("push token on the backend", () -> pushTokens("pia@example.com").size() == 1);
        String token = PushManager.getInstance().getGcmId(RuntimeEnvironment.getApplication());
        // The stored token must be the app's own GCM id.
        assertEquals(token, pushTokens("pia@example.com").get(0).getAsString());

        AccountActivity account = launch(AccountActivity.class, new AccountActivityBundle(family));
        account.findViewById(R.id.logout_container).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("push token removed", () -> pushTokens("pia@example.com").size() == 0);
    }

    @Test
    public void messagesShowAsOneNotificationThatOpensTheApp() {
        // authenticate_join_group_title is a localisation key. With loc-args set to Lees it
        // renders as the invitation text.
        Notification first = receive("loc-key", "authenticate_join_group_title");
        assertNotNull("no notification shown", first);
        assertEquals("You have been invited to join Lees", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(EntryActivity.class.getName(), open.getComponent().getClassName());

        // A second message while the first is still shown turns the notification into a summary.
        // The title counts both, and the lines list the newest first.
        Notification both = receive("message", "Ann posted a photo");
        assertEquals("2 new updates", both.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = both.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertEquals("Ann posted a photo", lines[0].toString());
        assertEquals("You have been invited to join Lees", lines[1].toString());

        // Opening the app on the timeline clears them, so the next push lists only itself.
        backend().createFamily(backend().createUser("Rob Lund", "rob@example.com", "secret123"), "Lunds");
        openTimeline("rob@example.com");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull("the seen notification is still shown", shadowOf(nm).getNotification(1));
        // Closes the timeline before the next push, so that push arrives with no timeline open.
        closeOpenTimelines();
        Notification next = receive("message", "Bob commented");
        assertEquals("Bob commented", next.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A single message shows as plain text with no list of lines.
        assertNull(next.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }
}
