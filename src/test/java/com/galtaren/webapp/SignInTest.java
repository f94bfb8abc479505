/*
 * Walks the sign-in flows screen by screen against the test backend. These are the intro's begin
 * button with its check for an invite tied to the device's IP, email entry routing to sign-up or
 * log-in, and an invite link round trip through an HTTP redirect and the deep-link handler. They
 * also include joining or declining an invite, password reset, and sign-up with and without an
 * invite. Each test seeds users, families and invites through backend(), drives views by id, then
 * checks or follows the activity each screen started. Tests that create an invite decline or
 * complete it, since an invite left for this IP would be found by a later intro check.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.routing.DeepLinkActivity;
import com.galtaren.webapp.routing.bundles.EmailEntryActivityBundle;
import com.galtaren.webapp.routing.bundles.InviteActivityBundle;
import com.galtaren.webapp.routing.bundles.LoginActivityBundle;
import com.galtaren.webapp.routing.bundles.RegisterActivityBundle;
import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.CookieCheckActivity;
import com.galtaren.webapp.ui.activity.EmailEntryActivity;
import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;
import com.galtaren.webapp.ui.activity.InviteActivity;
import com.galtaren.webapp.ui.activity.LoginActivity;
import com.galtaren.webapp.ui.activity.NewGroupActivity;
import com.galtaren.webapp.ui.activity.RegisterActivity;
import com.galtaren.webapp.ui.activity.ResetPasswordActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro and its IP invite check, email entry, the invite round trip through the
 * browser, viewing, joining and declining invites, log in, forgotten password and sign up.
 */
public class SignInTest extends AppTestCase {

    @Test
    public void newUserBeginsOnEmailEntryAndAnUnknownEmailGoesToSignUp() {
        // A plain ACTION_MAIN launch with no session is expected to lead to the intro screen.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        IntroActivity intro = follow(entry, IntroActivity.class);
        // Begin triggers the IP invite check before anything else opens.
        intro.findViewById(R.id.button_begin).performClick();
        // The IP check answers asynchronously; peek leaves the started intent in place for follow
        // to take.
        idleUntil("the IP check", () -> shadowOf(intro).peekNextStartedActivity() != null);
        EmailEntryActivity email = follow(intro, EmailEntryActivity.class);

        // No user with this address exists, so the email check is expected to route to sign-up.
        submitEmail(email, "new.person@example.com");
        RegisterActivity register = follow(email, RegisterActivity.class);
        // The address typed is handed on in the sign-up screen's bundle extra.
        assertEquals("new.person@example.com",
                ((RegisterActivityBundle) register.getIntent().getParcelableExtra("bundle")).getEmail());
    }

    @Test
    public void anExistingEmailGoesToLogIn() {
        backend().createUser("Bo Lund", "bo@example.com", "secret123");
        // An empty bundle is enough when email entry is launched directly.
        EmailEntryActivity email = launch(EmailEntryActivity.class, new EmailEntryActivityBundle());
        submitEmail(email, "bo@example.com");
        // The address already belongs to a user, so the check routes to log-in.
        follow(email, LoginActivity.class);
    }

    @Test
    public void beginOpensTheInviteForThisIpAndDecliningRemovesIt() {
        String owner = backend().createUser("Cy Moss", "cy@example.com", "secret123");
        // addInvite returns the invite's id, used below to read its deleted flag from the backend.
        String inviteId = backend().addInvite(backend().createFamily(owner, "Mosses"));

        // Launched straight onto the intro, where begin finds the invite just created.
        IntroActivity intro = launch(IntroActivity.class, null);
        intro.findViewById(R.id.button_begin).performClick();
        idleUntil("the IP check", () -> shadowOf(intro).peekNextStartedActivity() != null);
        // With an invite waiting, begin leads to the invite screen rather than email entry.
        InviteActivity invite = follow(intro, InviteActivity.class);
        awaitInviteShown(invite, "Mosses");

        decline(invite);
        // The decline is only done once the backend marks the invite deleted; after that the
        // screen moves on to email entry.
        idleUntil("the invite to be deleted", () -> backend().invite(inviteId).get("deleted").getAsBoolean());
        follow(invite, EmailEntryActivity.class);
    }

    @Test
    public void decliningAnInviteKnownOnlyByItsTokenLeavesForEmailEntry() {
        String owner = backend().createUser("Di Roe", "di@example.com", "secret123");
        // Only the family's invite token is used here, not an invite record, so the screen has
        // nothing but the token to look the invite up by.
        String token = backend().family(backend().createFamily(owner, "Roes")).get("invite_token").getAsString();

        // The token is the link's last path segment; the intent is aimed straight at
        // InviteActivity instead of being resolved.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://i.kinfold.example/j/" + token));
        link.setClass(RuntimeEnvironment.getApplication(), InviteActivity.class);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, link).setup().get();
        awaitInviteShown(invite, "Roes");

        decline(invite);
        // Declining by token alone still leaves for email entry.
        follow(invite, EmailEntryActivity.class);
    }

    @Test
    public void followedInviteComesBackThroughTheDeepLink() throws Exception {
        String owner = backend().createUser("Ed Fox", "ed@example.com", "secret123");
        String family = backend().createFamily(owner, "Foxes");
        String inviteId = backend().addInvite(family);

        EmailEntryActivity email = launch(EmailEntryActivity.class, new EmailEntryActivityBundle());
        email.findViewById(R.id.text_followed_invite).performClick();
        // The followed-invite text opens a view intent for the browser, taken off the queue here.
        Intent browse = shadowOf(email).getNextStartedActivity();
        // The intent is a view action, as a browser link would be.
        assertEquals(Intent.ACTION_VIEW, browse.getAction());

        // The browser opens the page, which sends it back to the app with the invite.
        HttpURLConnection page = (HttpURLConnection) new URL(browse.getDataString()).openConnection();
        // Redirects are not followed, so the Location header, the app link the page sends back,
        // can be read directly.
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        // BROWSABLE is added as a browser adds it, so resolution only matches filters that accept
        // links opened from the web.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0);
        // Resolving through the package manager checks that the manifest routes this link to
        // DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        // The resolved component is set on the intent before it is used to build the activity.
        back.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        DeepLinkActivity dispatch = Robolectric.buildActivity(DeepLinkActivity.class, back).setup().get();

        // The deep link passes through the cookie check before the invite screen opens.
        CookieCheckActivity cookie = follow(dispatch, CookieCheckActivity.class);
        InviteActivity invite = follow(cookie, InviteActivity.class);
        awaitInviteShown(invite, "Foxes");

        // Leave no invite for this IP behind for the other tests.
        decline(invite);
        // Waiting for the deleted flag keeps the next test from starting while the decline is
        // still under way.
        idleUntil("the invite to be deleted", () -> backend().invite(inviteId).get("deleted").getAsBoolean());
    }

    @Test
    public void loggedInUserJoinsAnInvite() {
        String owner = backend().createUser("Fay Holm", "fay@example.com", "secret123");
        String family = backend().createFamily(owner, "Holms");
        String inviteId = backend().addInvite(family);
        String guest = backend().createUser("Gus Holm", "gus@example.com", "secret123");
        // Gus already has a family of his own, so the join adds a second membership rather than a
        // first.
        backend().createFamily(guest, "Gus own");
        // Gus is logged in before the invite opens, so the join needs no email step.
        assertStarted(logIn("gus@example.com", "secret123"), TimelineActivity.class);

        // The invite is built as the IP check would hand it on.
        InviteActivity invite = launch(InviteActivity.class, new InviteActivityBundle(backendInvite(inviteId)));
        awaitInviteShown(invite, "Holms");
        invite.findViewById(R.id.button_join_invite).performClick();
        // The outcome of the join is awaited through the next started activity, then checked as
        // the timeline and as membership on the backend.
        idleUntil("the join", () -> shadowOf(invite).peekNextStartedActivity() != null);

        assertStarted(invite, TimelineActivity.class);
        assertTrue(isMember(family, guest));
        // The invite's completed flag can lag behind the navigation, so it is polled.
        idleUntil("the invite to be completed", () -> backend().invite(inviteId).get("completed").getAsBoolean());
    }

    @Test
    public void logInWithAnInviteJoinsTheFamily() {
        String owner = backend().createUser("Hal Berg", "hal@example.com", "secret123");
        String family = backend().createFamily(owner, "Bergs");
        String inviteId = backend().addInvite(family);
        String guest = backend().createUser("Ida Berg", "ida@example.com", "secret123");

        InviteActivity invite = launch(InviteActivity.class, new InviteActivityBundle(backendInvite(inviteId)));
        awaitInviteShown(invite, "Bergs");
        // The invite screen has its own email field and check button, so submitEmail drives it
        // too; a known address goes on to log-in.
        submitEmail(invite, "ida@example.com");
        LoginActivity login = follow(invite, LoginActivity.class);

        ((EditText) login.findViewById(R.id.input_password)).setText("secret123");
        login.findViewById(R.id.button_login).performClick();
        // Logging in from an invite also joins the family before the timeline opens.
        idleUntil("login and join", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, TimelineActivity.class);
        assertTrue(isMember(family, guest));
        idleUntil("the invite to be completed", () -> backend().invite(inviteId).get("completed").getAsBoolean());
    }

    @Test
    public void resetPasswordMailsAKnownEmailAndRefusesAnUnknownOne() {
        backend().createUser("Jo Dahl", "jo@example.com", "secret123");
        // Log-in is launched with Jo's address already filled in through its bundle.
        LoginActivity login = launch(LoginActivity.class, new LoginActivityBundle("jo@example.com"));
        login.findViewById(R.id.button_forgotten_password).performClick();
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);

        ((EditText) reset.findViewById(R.id.input_email_reset)).setText("nobody@example.com");
        // An unknown address gets an error dialog and the screen stays open.
        reset.findViewById(R.id.button_password_reset).performClick();
        assertEquals(reset.getString(R.string.reset_password_email_input_unrecognised_error_prompt_body),
                awaitDialogContent(reset));
        // Dismissing the error leaves the reset screen open for a second try.
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(reset.isFinishing());

        ((EditText) reset.findViewById(R.id.input_email_reset)).setText("jo@example.com");
        reset.findViewById(R.id.button_password_reset).performClick();
        // The known address gets the sent dialog, whose text warns about mail that does not
        // arrive.
        assertEquals(reset.getString(R.string.email_sent_alert_warning_if_dont_receive), awaitDialogContent(reset));
        // The backend's reset_mails counter holds exactly one mail for Jo.
        assertEquals(1, backend().user("jo@example.com").get("reset_mails").getAsInt());
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the success dialog closes the screen, unlike the error dialog.
        idleUntil("the screen to close", reset::isFinishing);
    }

    @Test
    public void signUpWithAnInviteJoinsTheFamilyAndOpensTheTimeline() {
        String owner = backend().createUser("Kai Ness", "kai@example.com", "secret123");
        String family = backend().createFamily(owner, "Nesses");
        String inviteId = backend().addInvite(family);

        InviteActivity invite = launch(InviteActivity.class, new InviteActivityBundle(backendInvite(inviteId)));
        awaitInviteShown(invite, "Nesses");
        // This address has no account, so the invite screen sends it to sign-up.
        submitEmail(invite, "lea@example.com");
        RegisterActivity register = follow(invite, RegisterActivity.class);

        // Sign-up from an invite is expected to go straight to the timeline.
        signUp(register, "Lea Ness", "secret123");
        idleUntil("sign-up and join", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertStarted(register, TimelineActivity.class);
        // Lea had no account before; her id is read from the backend after sign-up to check her
        // membership.
        assertTrue(isMember(family, backend().user("lea@example.com").get("id").getAsString()));
        idleUntil("the invite to be completed", () -> backend().invite(inviteId).get("completed").getAsBoolean());
    }

    @Test
    public void signUpWithoutAnInviteCreatesTheGroupAndGoesToTheNuxScreens() {
        // A bundle with only the address means sign-up without an invite.
        RegisterActivity register = launch(RegisterActivity.class, new RegisterActivityBundle("max@example.com"));
        signUp(register, "Max Ek", "secret123");
        // Without an invite, sign-up first asks for a group name; the assertion below checks that
        // no user exists yet.
        NewGroupActivity group = follow(register, NewGroupActivity.class);
        assertNull("nothing is registered before the group is named", backend().user("max@example.com"));
        group.findViewById(R.id.button_create_group).performClick();
        // An empty group name shows its error in place.
        assertTrue(shows(group, R.string.group_name_input_empty_error));
        // showsInTurn lets queued messages play out over 15 seconds of the looper clock, so an
        // account-exists message shown later would still be caught.
        assertFalse("a form mistake claimed the account exists", showsInTurn(group, R.string.signup_email_input_error_account_exists));

        ((EditText) group.findViewById(R.id.input_group_name)).setText("Eks");
        group.findViewById(R.id.button_create_group).performClick();
        idleUntil("sign-up and the group", () -> shadowOf(group).peekNextStartedActivity() != null);

        // The user and the group are created only after a name is given.
        JsonElement families = backend().user("max@example.com").get("families");
        // The new user's first family carries the name entered.
        assertEquals("Eks", families.getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        String next = shadowOf(group).getNextStartedActivity().getComponent().getShortClassName();
        // Either spelling of the NUX prefix is accepted; only the class name relative to the
        // package is compared.
        assertTrue(next + " is not a NUX screen", next.startsWith(".ui.activity.Nux") || next.startsWith(".ui.activity.NUX"));
    }

    @Test
    public void aShortPasswordIsRefusedBeforeAnyRequest() {
        // An empty Invite is passed along with the address.
        RegisterActivity register = launch(RegisterActivity.class,
                new RegisterActivityBundle("ned@example.com", new Invite()));
        // A five-character password, which the test expects the form itself to refuse.
        signUp(register, "Ned Ash", "12345");
        // A fixed 300 ms idle gives a request the chance to start; the absence of the user on the
        // backend then shows that none was sent.
        idleFor(300);
        assertTrue(shows(register, R.string.signup_password_input_error_too_short));
        assertFalse("a form mistake claimed the account exists", showsInTurn(register, R.string.signup_email_input_error_account_exists));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(backend().user("ned@example.com"));
    }

    /** After logging out, the same password logs in again and a wrong one is refused. */
    @Test
    public void registeredUserLogsOutAndLogsInAgainWithTheSamePassword() {
        String owner = backend().createUser("Ola Vik", "ola@example.com", "secret123");
        String inviteId = backend().addInvite(backend().createFamily(owner, "Viks"));
        RegisterActivity register = launch(RegisterActivity.class,
                new RegisterActivityBundle("pia@example.com", backendInvite(inviteId)));
        // Pia signs up through an invite, so the timeline opens directly.
        signUp(register, "Pia Vik", "pass1234");
        idleUntil("sign-up", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertStarted(register, TimelineActivity.class);
        idleUntil("the invite to be completed", () -> backend().invite(inviteId).get("completed").getAsBoolean());

        AccountActivity account = launch(AccountActivity.class, null);
        // Logout asks for confirmation; the dialog's positive button carries it out.
        account.findViewById(R.id.logout_container).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout is confirmed by the stored cookie becoming an empty string.
        idleUntil("logout", () -> SharedPreferenceManager.getStringValue(account, "cookie").isEmpty());

        LoginActivity wrong = launch(LoginActivity.class, new LoginActivityBundle("pia@example.com"));
        ((EditText) wrong.findViewById(R.id.input_password)).setText("pass12345");
        wrong.findViewById(R.id.button_login).performClick();
        // The refusal message is polled until it shows.
        idleUntil("the refusal", () -> shows(wrong, R.string.login_incorrect_error_text));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // No session is stored after the refusal.
        assertTrue(SharedPreferenceManager.getStringValue(wrong, "cookie").isEmpty());

        // The original password still logs in after the refusal.
        assertStarted(logIn("pia@example.com", "pass1234"), TimelineActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** Takes the activity the screen started last, without starting it. */
    private static void assertStarted(Activity from, Class<?> expected) {
        // Compares full class names; the intent is removed from the queue, so each started screen
        // can be asserted only once.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void submitEmail(Activity screen, String address) {
        ((EditText) screen.findViewById(R.id.input_email)).setText(address);
        // Works on any screen that has these two ids, such as email entry and the invite screen.
        screen.findViewById(R.id.button_check_email).performClick();
        // Peeks rather than takes, leaving the started intent for follow or assertStarted.
        idleUntil("the email check", () -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    private static void signUp(RegisterActivity register, String name, String password) {
        ((EditText) register.findViewById(R.id.input_name)).setText(name);
        ((EditText) register.findViewById(R.id.input_password)).setText(password);
        // Only clicks; callers wait for the outcome themselves, since a refused form starts
        // nothing.
        register.findViewById(R.id.button_register).performClick();
    }

    private static void decline(InviteActivity invite) {
        // No thanks opens a confirmation dialog, whose positive button carries out the decline.
        invite.findViewById(R.id.text_no_thanks).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void awaitInviteShown(InviteActivity invite, String familyName) {
        // The progress layout going away marks the invite info as loaded.
        idleUntil("the invite info", () -> invite.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        String message = ((TextView) invite.findViewById(R.id.text_invite_message)).getText().toString();
        // The message is also the failure text, so a mismatch shows what was displayed.
        assertTrue(message, message.contains(familyName));
    }

    /** The invite as the invites API sends it, the way the IP check hands it on. */
    private static Invite backendInvite(String inviteId) {
        // Only the id and the token are set; the other fields keep their defaults.
        Invite invite = new Invite();
        invite.id = inviteId;
        // The token is read from the backend's record of the invite.
        invite.inviteToken = backend().invite(inviteId).get("invite_token").getAsString();
        return invite;
    }

    private static boolean isMember(String familyId, String userId) {
        // Linear scan of the family's members array, matching each member's id.
        for (JsonElement m : backend().family(familyId).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(userId)) return true;
        }
        return false;
    }

    private static String awaitDialogContent(Activity screen) {
        // A one-element array lets the lambda hand out the matching dialog, since captured locals
        // must be effectively final.
        Dialog[] shown = new Dialog[1];
        idleUntil("a dialog", () -> {
            // Always the latest dialog, so a progress dialog can give way to the answer between
            // polls.
            Dialog d = ShadowDialog.getLatestDialog();
            // A progress dialog ("Resetting your password…") may show first; the answer is the one after it.
            TextView content = d instanceof MaterialDialog && ((MaterialDialog) d).getProgressBar() == null
                    ? ((MaterialDialog) d).getContentView() : null;
            // A dialog counts only when it is showing, has no progress bar and has non-empty
            // content text.
            if (d.isShowing() && content != null && content.getText().length() > 0) {
                shown[0] = d;
                return true;
            }
            return false;
        });
        // Reads the content of the dialog caught above, not whichever dialog is latest now.
        return ((MaterialDialog) shown[0]).getContentView().getText().toString();
    }

    /** Whether the screen shows the text, e.g. in a crouton. */
    private static boolean shows(Activity screen, int textRes) {
        // Idles the main looper first, so posted view changes run before the tree is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Searches the whole window from its decor view, so text added outside the layout, such as
        // a crouton, is found.
        return findText(screen.getWindow().getDecorView(), screen.getString(textRes));
    }

    /** Whether the text shows while the croutons queued now take their turns (15 s of the clock). */
    private static boolean showsInTurn(Activity screen, int textRes) {
        // Thirty checks spaced 500 ms apart cover 15 seconds of the looper clock; it returns true
        // at the first sighting.
        for (int i = 0; i < 30; i++) {
            if (shows(screen, textRes)) return true;
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return false;
    }

    private static boolean findText(View view, String text) {
        // Needs an exact match of the whole text of a TextView, searching depth-first through view
        // groups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
