/*
 * Walks the app on a phone-sized screen from launch to the account screen, one tap at a time. It
 * seeds a backend with users, families and a story, then reaches each activity with follow from
 * the one before, waiting with idleUntil wherever a tap leads to asynchronous work. The touch
 * helper checks the view with assertOnScreen, taps its centre through the root view and moves the
 * main looper's clock on. The type helper builds on touch, and popupText looks only in windows
 * that are not activity screens.
 */
package com.galtaren.webapp;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.EmailEntryActivity;
import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.ui.activity.IntroActivity;
import com.galtaren.webapp.ui.activity.LoginActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone of 360 by 740 dp, drawn for real: from the launcher to the timeline, its
 * family list, the emoticons and the account screen's dialog, each step a touch in the middle of a
 * control that must have a size, lie on the screen and answer the touch.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenTest extends AppTestCase {

    @Test
    public void aPhoneReachesEachScreenByTouchFromTheStart() {
        // Ann belongs to both families, but Bob, who writes the only story, is added only to Oaks,
        // so seeing that story shows the switch to Oaks worked.
        String ann = backend().createUser("Ann Lee", "ann@example.com", "secret123");
        String bob = backend().createUser("Bob Lee", "bob@example.com", "secret123");
        backend().createFamily(ann, "Lees");
        String oaks = backend().createFamily(ann, "Oaks");
        backend().addMember(oaks, bob);
        backend().postStory(bob, oaks, "Acorns everywhere");

        // ACTION_MAIN is the intent a launcher sends, and setup() takes the activity through
        // create, start and resume so its views are laid out.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        IntroActivity intro = follow(entry, IntroActivity.class);
        touch(intro.findViewById(R.id.button_begin));
        // The tap's result arrives asynchronously, so the next activity can only be followed once
        // a start has been recorded.
        idleUntil("the invite check", () -> shadowOf(intro).peekNextStartedActivity() != null);

        EmailEntryActivity email = follow(intro, EmailEntryActivity.class);
        type(email.findViewById(R.id.input_email), "ann@example.com");
        touch(email.findViewById(R.id.button_check_email));
        idleUntil("the email check", () -> shadowOf(email).peekNextStartedActivity() != null);

        LoginActivity login = follow(email, LoginActivity.class);
        type(login.findViewById(R.id.input_password), "secret123");
        touch(login.findViewById(R.id.button_login));
        idleUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);

        TimelineActivity timeline = follow(login, TimelineActivity.class);
        // Touching the group switch any earlier could fail, because touch requires it to be laid
        // out on the screen.
        idleUntil("the timeline", () -> storyAdapter(timeline) != null);
        // The anchor is a Spinner, so this tap opens its dropdown in a separate window, where
        // popupText finds the entry.
        touch(timeline.getGroupSwitchAnchorView());
        touch(popupText("Oaks"));
        idleUntil("the Oaks story", () -> storyInTimeline(timeline, "Acorns everywhere") != null);
        // Checks the spinner's own selection as well as the story, so the switch is proved in both
        // places.
        assertEquals("Oaks", ((Family) ((Spinner) timeline.getGroupSwitchAnchorView()).getSelectedItem()).name);

        touch(timeline.findViewById(R.id.button_pick_emoticon));
        ViewGroup emoticons = (ViewGroup) timeline.findViewById(R.id.container_emoticon);
        // All six emoticons must fit the 360 dp width, and each is checked on its own.
        assertEquals(6, emoticons.getChildCount());
        for (int i = 0; i < emoticons.getChildCount(); i++) assertOnScreen(emoticons.getChildAt(i));
        // Tapping the third emoticon, at index 2, should add a comment whose text starts with the
        // emote prefix.
        touch(emoticons.getChildAt(2));
        assertTrue(storyInTimeline(timeline, "Acorns everywhere").comments.get(0).text.startsWith(":emote:"));

        ArrayList<View> overflow = new ArrayList<>();
        // The overflow button is found by its content description, the AppCompat string for it;
        // get(0) throws if nothing matches.
        timeline.getExtendedToolbar().findViewsWithText(overflow,
                timeline.getString(R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        touch(overflow.get(0));
        touch(popupText(timeline.getString(R.string.timeline_menu_account)));
        AccountActivity account = follow(timeline, AccountActivity.class);
        touch(account.findViewById(R.id.delete_container));
        // The dialog shown by the tap is read from Robolectric's record of the latest dialog.
        MaterialDialog delete = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirming button must be reachable, but only the cancel button is tapped.
        assertOnScreen(delete.getActionButton(DialogAction.POSITIVE));
        touch(delete.getActionButton(DialogAction.NEGATIVE));
        assertFalse(delete.isShowing());
        // After cancelling, the account must still exist in the backend.
        assertNotNull(backend().user("ann@example.com"));
    }

    /** Fails unless the view is shown with a size, wholly on the screen. */
    private static void assertOnScreen(View view) {
        // Builds a label for failure messages from the class name, quoted text for a TextView and
        // the id's entry name when it has a positive id, for example TextView "Oaks".
        String name = view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "");
        // isShown fails if this view or any ancestor is hidden or detached.
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        // Screen pixels are compared with the display's size; a 100 px wide view at x 300 on a 360
        // px screen ends at 400 and fails.
        assertTrue(name + " at " + at[0] + "," + at[1] + " lies off the screen",
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
    }

    /** A finger's tap in the middle of the view, given to its window as the screen gives it. */
    private static void touch(View view) {
        assertOnScreen(view);
        int[] at = new int[2];
        // Window coordinates are used because the events go to the window's root view, which works
        // in that window's space.
        view.getLocationInWindow(at);
        // A view at 40,100 sized 200x48 is tapped at 140,124.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share down time t, and the up comes 50 ms later, well short of a long press,
        // so it is a plain tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The clock moves on, so what a list runs after the pressed state (its item click) runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Touches the field, which must take the focus, and types into it. */
    private static void type(View field, String text) {
        touch(field);
        // Focus proves the tap reached the field; setText then replaces its contents directly.
        assertTrue("the touch reached the field", field.hasFocus());
        ((EditText) field).setText(text);
    }

    /** The one view in a window over the screens (a dropdown or a menu) that shows the text. */
    private static View popupText(String text) {
        // Robolectric's shadow of the window manager lists every view added as a window.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(WindowManager.class));
        ArrayList<View> found = new ArrayList<>();
        for (View window : windows.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // Activity windows are skipped so that text on the screens beneath, such as the
            // spinner's current family, is not matched.
            if (params.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && window.isShown()) {
                window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
        }
        // No match or more than one match fails the test.
        assertEquals("views over the screen that show " + text, 1, found.size());
        return found.get(0);
    }
}
