/*
 * Robolectric tests that drive the account screen as a user would, against the replacement
 * backend. Each test creates a user and a family on the backend, logs in to a timeline through
 * GroupSettingsTest's helpers and opens the account screen from its menu. It then clicks the
 * screen's rows, fills and confirms its dialogs, and runs the main looper with idleUntil until the
 * backend or the screen shows the change. Checks cover the screen, the client's current user and
 * the backend's record, and for logout also the stored cookie and the content provider's tables.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.galtaren.webapp.GroupSettingsTest.back;
import static com.galtaren.webapp.GroupSettingsTest.confirm;
import static com.galtaren.webapp.GroupSettingsTest.dialog;
import static com.galtaren.webapp.GroupSettingsTest.open;
import static com.galtaren.webapp.GroupSettingsTest.timeline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The account screen, opened from the timeline menu. */
public class AccountTest extends AppTestCase {

    @After
    public void settle() {
        GroupSettingsTest.settleRequests();
    }

    private static AccountActivity openAccount(ActivityController<TimelineActivity> timeline) {
        // Reaches the account screen through the timeline's action_account menu item, the way a
        // user opens it.
        return open(timeline, R.id.action_account, AccountActivity.class);
    }

    private static String shown(Activity screen, int textView) {
        // Throws when the view is missing or not a TextView; inside an idleUntil condition that
        // counts as not yet holding, so it can be polled while the screen loads.
        return ((TextView) screen.findViewById(textView)).getText().toString();
    }

    /**
     * Walks the view tree depth first, parent before children, so fields come back in layout
     * order; a null view gives an empty list because instanceof is false for null.
     */
    private static List<EditText> inputs(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(inputs(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** Fills the change-email dialog and presses Done. */
    private static void changeEmail(AccountActivity account, String email, String password) {
        account.findViewById(R.id.edit_email_container).performClick();
        // Relies on the dialog's custom view holding the email field first and the password field
        // second.
        List<EditText> fields = inputs(dialog().getCustomView());
        fields.get(0).setText(email);
        fields.get(1).setText(password);
        confirm();
    }

    /** Whether the email dialog is open again (the progress dialog has gone) with an error on the field. */
    private static boolean reopenedWithError(int field) {
        List<EditText> fields = inputs(dialog().getCustomView());
        // The size check tells the reopened email dialog apart from a progress dialog, whose
        // custom view yields no two fields. It also covers a dialog with no custom view, where
        // inputs gets null and returns an empty list.
        return fields.size() == 2 && fields.get(field).getError() != null;
    }

    private static void enterPassword(String password) {
        // The password prompt is an input dialog, so its field comes from getInputEditText rather
        // than from a custom view.
        dialog().getInputEditText().setText(password);
        confirm();
    }

    private static int rows(String table) {
        // The empty projection is enough because only the row count is used, and
        // try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.galtaren.webapp.data.contentURI/" + table), new String[] {}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void editsTheName() {
        String id = backend().createUser("Ann Berg", "ann@example.com", "secret123");
        backend().createFamily(id, "Bergs");
        AccountActivity account = openAccount(timeline("ann@example.com"));
        assertEquals("Ann Berg", shown(account, R.id.text_name));

        account.findViewById(R.id.edit_name_container).performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.edit_input)).setText("Anna Berg");
        confirm();
        // Waits on the backend's record because the rename is a round trip; the label is checked
        // only after the backend has it.
        idleUntil("the new name", () -> backend().user(id).get("name").getAsString().equals("Anna Berg"));
        assertEquals("Anna Berg", shown(account, R.id.text_name));
    }

    @Test
    public void changesTheEmailWithThePassword() {
        String id = backend().createUser("Bo Cole", "bo@example.com", "secret123");
        backend().createFamily(id, "Coles");
        AccountActivity account = openAccount(timeline("bo@example.com"));

        changeEmail(account, "bo.cole@example.com", "secret123");
        idleUntil("the new email on screen", () -> shown(account, R.id.text_email).equals("bo.cole@example.com"));
        assertEquals("bo.cole@example.com", backend().user(id).get("email").getAsString());
    }

    /** 401 and 409 leave the old email everywhere, so later profile edits still go through. */
    @Test
    public void refusedEmailChangeKeepsTheOldEmail() {
        String id = backend().createUser("Cat Dahl", "cat@example.com", "secret123");
        backend().createFamily(id, "Dahls");
        backend().createUser("Dan Dahl", "dan@example.com", "secret123");
        AccountActivity account = openAccount(timeline("cat@example.com"));

        // A wrong password is refused (401) and the dialog reopens with the error on field 1, the
        // password.
        changeEmail(account, "cat.dahl@example.com", "wrong");
        idleUntil("the password error", () -> reopenedWithError(1));
        dialog().dismiss();
        // Dan's address already exists, so this attempt is refused (409) and the error lands on
        // field 0, the email.
        changeEmail(account, "dan@example.com", "secret123");
        idleUntil("the email error", () -> reopenedWithError(0));
        dialog().dismiss();

        assertEquals("cat@example.com", shown(account, R.id.text_email));
        // The client's cached current user must still hold the old email as well, not only the
        // label.
        assertEquals("cat@example.com", GaltarenClient.getInstance(account).getCurrentUser().email);
        assertEquals("cat@example.com", backend().user(id).get("email").getAsString());

        // A later rename still reaching the backend shows that the refused changes left the
        // session usable.
        account.findViewById(R.id.edit_name_container).performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.edit_input)).setText("Cathy Dahl");
        confirm();
        idleUntil("the new name", () -> backend().user(id).get("name").getAsString().equals("Cathy Dahl"));
    }

    @Test
    public void changesTheAvatarFromTheGallery() throws IOException {
        String id = backend().createUser("Eve Falk", "eve@example.com", "secret123");
        backend().createFamily(id, "Falks");
        AccountActivity account = openAccount(timeline("eve@example.com"));
        // A real 64×48 JPEG on disk, so the cropper has an image to decode.
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        ((ViewGroup) account.findViewById(R.id.container_avatar)).getChildAt(0).performClick();
        // The avatar's first child opens a popup menu; its ListView is found in the latest popup
        // window and the gallery item is clicked by its id.
        ListView menu = GroupSettingsTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_gallery) menu.performItemClick(null, i, i);
        }
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        // Answers the gallery request with the temp file's Uri, as the picker would.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The account screen answers the pick by starting the cropper, whose intent is built into
        // a real activity here.
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop box is made by a background job that waits on the main looper; until it is
        // there, Done does nothing, so it is pressed until the cropper finishes.
        idleUntil("the crop", () -> {
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        });
        // Hands the cropper's own result code and intent back to the account screen, as the system
        // would.
        shadowOf(account).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        idleUntil("the avatar upload", () -> !backend().user(id).get("avatar").getAsString().isEmpty());
        // The regex keeps the path segment between /media/ and /file, so ".../media/abc/file"
        // gives "abc", which must name a stored attachment.
        assertNotNull(backend().attachment(backend().user(id).get("avatar").getAsString().replaceAll(".*/media/([^/]+)/file", "$1")));
    }

    @Test
    public void changesNotificationAndUploadSettings() {
        String id = backend().createUser("Gil Hed", "gil@example.com", "secret123");
        backend().createFamily(id, "Heds");
        AccountActivity account = openAccount(timeline("gil@example.com"));

        account.findViewById(R.id.edit_notifications_mobile_container).performClick();
        // The mobile switch is stored only in shared preferences, default true, so it is read at
        // once with no wait; false proves the click turned it off.
        assertFalse(SharedPreferenceManager.getBooleanValue(account, "mobile-notifications-enabled", true));
        assertFalse(((SwitchCompat) account.findViewById(R.id.switch_notifications_mobile)).isChecked());

        account.findViewById(R.id.edit_notifications_email_container).performClick();
        // The email switch goes to the backend, so the test waits for the user's flag there.
        idleUntil("email notifications off", () -> !backend().user(id).get("enable_email_notifications").getAsBoolean());
        assertFalse(((SwitchCompat) account.findViewById(R.id.switch_notifications_email)).isChecked());

        account.findViewById(R.id.edit_highres_upload_container).performClick();
        ListView options = dialog().getListView();
        // Picks option 1, which sets highres-upload-wifi-only to false and shows the Wi-Fi and
        // cellular label.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertFalse(SharedPreferenceManager.getBooleanValue(account, "highres-upload-wifi-only", true));
        assertEquals(account.getString(R.string.full_res_uploads_option_wifi_and_cellular), shown(account, R.id.highres_upload_option));
    }

    @Test
    public void exportsTheData() {
        String id = backend().createUser("Hal Ide", "hal@example.com", "secret123");
        backend().createFamily(id, "Ides");
        AccountActivity account = openAccount(timeline("hal@example.com"));

        account.findViewById(R.id.export_data_container).performClick();
        // The backend counts export requests, so exactly one means the click sent one request.
        idleUntil("the export", () -> backend().user(id).get("exports").getAsInt() == 1);
        assertEquals(account.getString(R.string.email_sent_alert_warning_if_dont_receive), dialog().getContentView().getText().toString());
    }

    @Test
    public void deletingTheAccountReturnsToTheIntro() {
        String id = backend().createUser("Ivy Jon", "ivy@example.com", "secret123");
        backend().createFamily(id, "Jons");
        ActivityController<TimelineActivity> timeline = timeline("ivy@example.com");
        AccountActivity account = openAccount(timeline);

        // Deletion takes a confirm dialog, then a password prompt.
        account.findViewById(R.id.delete_container).performClick();
        confirm();
        enterPassword("secret123");
        idleUntil("the account to go", () -> backend().user("ivy@example.com") == null);
        // The content view can be null while the dialogs change, so it is checked before its text
        // is compared with the goodbye title.
        idleUntil("the goodbye", () -> dialog().getContentView() != null && account.getString(R.string.delete_account_please_wait_dialog_title).contentEquals(dialog().getContentView().getText()));
        confirm();
        idleUntil("the logout", account::isFinishing);
        // Back to the timeline, which starts EntryActivity, which in turn must start
        // IntroActivity.
        back(account, timeline);
        follow(follow(timeline.get(), EntryActivity.class), IntroActivity.class);
    }

    @Test
    public void wrongPasswordKeepsTheAccountAndOffersRetry() {
        String id = backend().createUser("Jo Kay", "jo@example.com", "secret123");
        backend().createFamily(id, "Kays");
        AccountActivity account = openAccount(timeline("jo@example.com"));

        account.findViewById(R.id.delete_container).performClick();
        confirm();
        enterPassword("wrong");
        // The failure dialog is recognised by its positive button reading retry_title.
        idleUntil("the failure dialog", () -> account.getString(R.string.retry_title)
                .contentEquals(dialog().getActionButton(DialogAction.POSITIVE).getText()));
        confirm();
        // Retry must open the password input again, while the account stays on the backend and the
        // screen stays open.
        assertNotNull("retry asks for the password again", dialog().getInputEditText());
        assertNotNull(backend().user("jo@example.com"));
        assertFalse(account.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndTheLocalData() {
        String id = backend().createUser("Kim Lau", "kim@example.com", "secret123");
        backend().createFamily(id, "Laus");
        ActivityController<TimelineActivity> timeline = timeline("kim@example.com");
        // Waits until a Family row is cached, so the zero count after logout shows that logout
        // deleted it, not that it was never written.
        idleUntil("the family cached", () -> rows("Family") > 0);
        AccountActivity account = openAccount(timeline);
        // Kept from before logout to show afterwards that the server no longer accepts this
        // session.
        String cookie = SharedPreferenceManager.getStringValue(account, "cookie");

        account.findViewById(R.id.logout_container).performClick();
        confirm();
        idleUntil("the logout", account::isFinishing);
        back(account, timeline);
        follow(follow(timeline.get(), EntryActivity.class), IntroActivity.class);

        assertEquals("", SharedPreferenceManager.getStringValue(account, "cookie"));
        assertEquals(0, rows("User") + rows("Family") + rows("Member") + rows("Story"));
        // A 403 for v2/me with the old cookie means the logout ended the session on the server as
        // well.
        assertEquals(403, GroupSettingsTest.callWithCookie(cookie, "GET", "v2/me", null));

        // A fresh launcher start must also land on the intro, because no session is left in
        // storage.
        EntryActivity restart = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        follow(restart, IntroActivity.class);
    }
}
