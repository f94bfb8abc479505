/*
 * Drives the timeline screen as a signed-in user against the test backend. It covers listing
 * stories per family and paging older ones, switching and ordering families, and posting text,
 * photos and videos to one or more families. It also covers saving media, commenting, deleting,
 * retrying a failed post, marking notifications seen, and the dialogs shown at given post counts.
 * Every test first calls seed, which uses a static counter to give new addresses to Ann and Bob
 * and to build their two shared families. Assertions read the app's own adapters and the rows
 * built by the helpers below, and check backend state through backend() or HTTP, polling where
 * work is asynchronous.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.adapter.FamilySelectorDropdownAdapter;
import com.galtaren.webapp.adapter.StoryArrayAdapter;
import com.galtaren.webapp.api.galtaren.GaltarenDatabaseClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.TimelineItem;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.GroupSettingsActivityBundle;
import com.galtaren.webapp.ui.activity.AccountActivity;
import com.galtaren.webapp.ui.activity.GalleryActivity;
import com.galtaren.webapp.ui.activity.GroupSettingsActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.view.AttachmentImageView;
import com.galtaren.webapp.ui.view.AttachmentVideoView;
import com.galtaren.webapp.ui.view.EmoticonView;
import com.galtaren.webapp.ui.view.FamilyBarView;
import com.galtaren.webapp.ui.view.SelectableMediaView;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline screen as a user drives it, against the replacement backend.
 * Each test has its own users (the backend lives for the whole class).
 */
public class TimelineTest extends AppTestCase {

    /**
     * Counts seed calls across the class; it is static because each test runs on a new instance,
     * and each call needs a new number for the addresses.
     */
    private static int sRun;
    /**
     * Ids returned by the backend for Ann, Bob and their two families, plus Ann's address for
     * opening her timeline.
     */
    private String mAnn, mBob, mLees, mOaks, mAnnEmail;

    /** Ann made "Lees" (Bob joined) and "Oaks" (Bob joined too); nobody has posted yet. */
    private void seed() {
        // Pre-increment, so the first seed uses 1 and the third gives the ann3 and bob3 addresses.
        int n = ++sRun;
        mAnnEmail = "ann" + n + "@example.com";
        mAnn = backend().createUser("Ann Lee", mAnnEmail, "secret123");
        mBob = backend().createUser("Bob Lee", "bob" + n + "@example.com", "secret123");
        mLees = backend().createFamily(mAnn, "Lees");
        mOaks = backend().createFamily(mAnn, "Oaks");
        // Ann created both families, so only Bob is added as a member.
        backend().addMember(mLees, mBob);
        backend().addMember(mOaks, mBob);
    }

    @Test
    public void startsOnTheFirstFamilyWithBothInTheSwitcherAndSwitchingListsTheOther() {
        seed();
        // Posted oldest first, so the newest-first listing below reads newer, older.
        backend().postStory(mBob, mLees, "older");
        backend().postStory(mAnn, mLees, "newer");
        backend().postStory(mBob, mOaks, "acorns");
        TimelineActivity timeline = openTimeline(mAnnEmail);

        idleUntil("Lees listed", () -> texts(timeline).size() == 2);
        assertEquals(Arrays.asList("newer", "older"), texts(timeline));
        // The layout is polled too, because the toolbar's height is only known after layout.
        idleUntil("the first card below the toolbar and its avatars", () -> belowToolbar(timeline));

        AppCompatSpinner switcher = switcher(timeline);
        FamilySelectorDropdownAdapter families = (FamilySelectorDropdownAdapter) switcher.getAdapter();
        // The adapter's last row is the create-group entry, so two families give a count of three.
        assertEquals("two families and the create-group row", 3, families.getCount());
        assertEquals("Lees", families.getItem(0).name);
        assertEquals("Oaks", families.getItem(1).name);
        // Bob's post in Oaks is unread for Ann, so its badge holds one notification.
        idleUntil("Oaks' unread badge", () -> families.getItem(1).notifications.size() == 1);

        // Index 1 is Oaks; selecting it replaces the listed stories.
        switcher.setSelection(1);
        idleUntil("Oaks listed", () -> texts(timeline).equals(Arrays.asList("acorns")));
        assertEquals("Oaks", ((Family) switcher.getSelectedItem()).name);
        idleUntil("Oaks' first card below the toolbar", () -> belowToolbar(timeline));
    }

    @Test
    public void eachMenuEntryOpensItsScreenOrDialog() {
        seed();
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null);

        // Robolectric's menu-item click runs the options handler without a visible menu.
        shadowOf(timeline).clickMenuItem(R.id.action_group_settings);
        Intent settings = shadowOf(timeline).getNextStartedActivity();
        assertEquals(GroupSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The bundle carries the current family's id, which is Lees.
        assertEquals(mLees, ((GroupSettingsActivityBundle) settings.getParcelableExtra(RouteMaster.EXTRA_BUNDLE)).getFamilyId());

        shadowOf(timeline).clickMenuItem(R.id.action_account);
        assertEquals(AccountActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());

        // The invite link shared is the family's token link.
        shadowOf(timeline).clickMenuItem(R.id.action_invite);
        Intent chooser = shadowOf(timeline).getNextStartedActivity();
        // The share may come wrapped in a chooser or be sent directly; both forms are accepted.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link runs from the first "http" to the end of the text, trimmed; its last path
        // segment must be the family's invite token.
        String link = text.substring(text.indexOf("http")).trim();
        assertEquals(backend().family(mLees).get("invite_token").getAsString(), Uri.parse(link).getLastPathSegment());

        // Reset so that the check below only sees a dialog this menu entry opened.
        ShadowDialog.reset();
        shadowOf(timeline).clickMenuItem(R.id.action_help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset();
        // The backup entry is checked by the same rule: it only has to show a dialog.
        shadowOf(timeline).clickMenuItem(R.id.action_dropbox_backup);
        assertTrue("Dropbox needs premium: its dialog says so", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollingToTheEndLoadsOlderStories() {
        seed();
        // With pages of ten, 25 stories load in three steps: 10, then 20, then the last 5.
        for (int i = 1; i <= 25; i++) backend().postStory(mAnn, mLees, "story " + i);
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("first page", () -> texts(timeline).size() == 10);
        // Newest first, so story 25 heads the list.
        assertEquals("story 25", texts(timeline).get(0));

        // The second page only loads once the end of the list is reported as reached.
        scrollToEnd(timeline);
        idleUntil("second page", () -> texts(timeline).size() == 20);
        scrollToEnd(timeline);
        idleUntil("last page", () -> texts(timeline).size() == 25);
        // The oldest story ends up at index 24.
        assertEquals("story 1", texts(timeline).get(24));
        // Closes this timeline so the Oaks part starts on a fresh screen.
        closeTimelines();

        // With 11 stories unread the first load reaches past the first page; the rest follow.
        for (int i = 1; i <= 12; i++) backend().postStory(mAnn, mOaks, "oak " + i);
        // Bob's 11 posts, oak 13 to oak 23, are the ones unread for Ann; her own twelve are not.
        for (int i = 13; i <= 23; i++) backend().postStory(mBob, mOaks, "oak " + i);
        TimelineActivity oaks = openTimeline(mAnnEmail);
        // Index 1 is Oaks, the second family in the switcher.
        switcher(oaks).setSelection(1);
        // Newest first, oak 23 down to oak 13 is eleven stories, so seeing oak 13 shows the first
        // load went past a ten-item page.
        idleUntil("the unread stories", () -> texts(oaks).contains("oak 13"));
        // Keeps paging until all 23 show, waiting for the list to grow after each scroll so no
        // page is requested twice.
        while (texts(oaks).size() < 23) {
            int shown = texts(oaks).size();
            scrollToEnd(oaks);
            idleUntil("an older page after " + shown, () -> texts(oaks).size() > shown);
        }
        // The oldest of the 23 sits at index 22.
        assertEquals("oak 1", texts(oaks).get(22));
    }

    @Test
    public void postWithTextAndTwoPhotosToBothFamiliesIsPendingThenConfirmed() throws Exception {
        seed();
        TimelineActivity timeline = openTimeline(mAnnEmail);
        // Two family bars mean the posting panel can offer both Lees and Oaks.
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null && familyBars(timeline).size() == 2);

        Image one = pickedPhoto(), two = pickedPhoto();
        Intent picked = new Intent()
                .putParcelableArrayListExtra("selected-images", new ArrayList<>(Arrays.asList(one, two)))
                .putParcelableArrayListExtra("selected-videos", new ArrayList<>());
        // Hands the picked media to the timeline fragment as a gallery result with request code 1
        // and RESULT_OK.
        timelineFragment(timeline).onActivityResult(1, Activity.RESULT_OK, picked);
        ((EditText) timeline.findViewById(R.id.edit_new_post)).setText("Beach day");
        timeline.findViewById(R.id.button_submit).performClick();
        // The family panel opens with Lees ticked; Ann ticks Oaks too.
        for (FamilyBarView bar : familyBars(timeline)) bar.getCheckBox().setChecked(true);
        // The post goes to every family whose box is ticked.
        timeline.findViewById(R.id.button_post).performClick();

        Story pending = storyInTimeline(timeline, "Beach day");
        assertNotNull("the post is shown at once", pending);
        // The story shows at once in a pending state, before any upload finishes.
        assertTrue(pending.isPending());

        // awaitWithServices is used where the work runs in started services; each family must hold
        // exactly one story.
        awaitWithServices("both families hold it", () -> backend().stories(mLees).size() == 1 && backend().stories(mOaks).size() == 1);
        JsonObject story = backend().stories(mLees).get(0).getAsJsonObject();
        assertEquals("Beach day", story.get("text").getAsString());
        // Both photos are attached to the single story in each family.
        assertEquals(2, story.getAsJsonArray("attachments").size());
        assertEquals(2, backend().stories(mOaks).get(0).getAsJsonObject().getAsJsonArray("attachments").size());
        // The local copy leaves the pending state once the backend confirms it.
        awaitWithServices("confirmed", () -> !storyInTimeline(timeline, "Beach day").isPending());

        // The photo is served back at the URL the timeline gives.
        JsonObject attachment = story.getAsJsonArray("attachments").get(0).getAsJsonObject();
        String uuid = attachment.get("id").getAsString();
        // Bytes read from the attachment URL must equal what the backend stored under the
        // attachment id.
        try (InputStream in = new URL(attachment.get("url").getAsString()).openStream()) {
            assertArrayEquals(backend().attachment(uuid), readAll(in));
        }
    }

    @Test
    public void aPhotoOpensFullScreenAndSavesIntoPicturesGaltaren() throws Exception {
        seed();
        // Returns the backend id of the new story, which must match the story the fresh timeline
        // shows.
        String story = postPhotoStory("Sunset");
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("the photo story", () -> storyInTimeline(timeline, "Sunset") != null);
        Story shown = storyInTimeline(timeline, "Sunset");
        assertEquals(story, shown.id);

        // A single photo shows in the story's header until the story is opened.
        AttachmentImageView photo = find(row(timeline, TimelineItem.TYPE_STORY, shown), AttachmentImageView.class);
        // A double tap opens the full-screen viewer.
        doubleTap(photo);
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.fullscreen_image_container).getVisibility());

        ShadowDialog.reset();
        // A long press opens a save dialog; its positive button starts the save.
        longPress(photo);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Saved media go to a Galtaren folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Galtaren");
        // Exactly one file after the first save.
        idleUntil("the saved photo", () -> folder.listFiles() != null && folder.listFiles().length == 1);
        closeTimelines();

        // Two saved videos are two files.
        postStory("Clip one", new ArrayList<>(), new ArrayList<>(Arrays.asList(pickedVideo("one.mp4"))));
        // Each postStory call opens and closes its own timeline, so both videos are on the backend
        // before this fresh timeline opens.
        postStory("Clip two", new ArrayList<>(), new ArrayList<>(Arrays.asList(pickedVideo("two.mp4"))));
        TimelineActivity again = openTimeline(mAnnEmail);
        for (String clip : Arrays.asList("Clip one", "Clip two")) {
            idleUntil(clip, () -> storyInTimeline(again, clip) != null);
            // The row is rebuilt for each clip, and its first video view is the one long-pressed.
            AttachmentVideoView video = find(row(again, TimelineItem.TYPE_STORY, storyInTimeline(again, clip)), AttachmentVideoView.class);
            ShadowDialog.reset();
            // The long-click handler is called directly instead of through touch events.
            video.onLongClick(video);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        // Three files means each video saved as a file of its own, besides the photo.
        idleUntil("the photo and both videos", () -> folder.listFiles().length == 3);
    }

    @Test
    public void aCommentAndAnEmojiAppearUnderTheStoryAndOnTheBackend() {
        seed();
        String story = backend().postStory(mBob, mLees, "New puppy");
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("the story", () -> storyInTimeline(timeline, "New puppy") != null);
        Story shown = storyInTimeline(timeline, "New puppy");

        // Comments are typed into the reply row that belongs to the story.
        View reply = row(timeline, TimelineItem.TYPE_REPLY, shown);
        ((EditText) reply.findViewById(R.id.edit_comment)).setText("So cute");
        // The comment is sent first, then the emoticon, so the backend order is text then emoji.
        reply.findViewById(R.id.button_comment).performClick();
        find(row(timeline, TimelineItem.TYPE_REPLY, shown), EmoticonView.class).performClick();

        // Both the comment and the emoji are added to the shown story at once, giving two
        // comments.
        assertEquals(2, storyInTimeline(timeline, "New puppy").comments.size());
        awaitWithServices("both on the backend", () -> backend().story(story).getAsJsonArray("comments").size() == 2);
        JsonArray comments = backend().story(story).getAsJsonArray("comments");
        assertEquals("So cute", comments.get(0).getAsJsonObject().get("text").getAsString());
        // The emoji is stored as text with an :emote: prefix.
        assertTrue(comments.get(1).getAsJsonObject().get("text").getAsString().startsWith(":emote:"));
    }

    @Test
    public void aCommentOnAStillPendingStoryIsNotSent() {
        seed();
        String story = backend().postStory(mBob, mLees, "Still processing");
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("the story", () -> storyInTimeline(timeline, "Still processing") != null);
        Story shown = storyInTimeline(timeline, "Still processing");
        // As a server copy of a story whose posting is not finished says.
        shown.pending = true;

        // The story has been set to pending above, so the reply row is built for a pending story.
        View reply = row(timeline, TimelineItem.TYPE_REPLY, shown);
        ((EditText) reply.findViewById(R.id.edit_comment)).setText("Too early");
        reply.findViewById(R.id.button_comment).performClick();

        // A 500 ms idle followed by running the started services gives any send every chance to
        // happen; both counts must stay zero.
        idleFor(500);
        runStartedServices();
        assertEquals(0, shown.comments.size());
        assertEquals(0, backend().story(story).getAsJsonArray("comments").size());
    }

    @Test
    public void deletingOnesOwnStoryRemovesItFromTheScreenAndTheBackend() {
        seed();
        String story = backend().postStory(mAnn, mLees, "Oops");
        // Bob's comment on the story, which the delete must also remove from the device.
        backend().postComment(mBob, story, "Nice");
        TimelineActivity timeline = openTimeline(mAnnEmail);
        // Also waits for the comment to reach the local database, so its removal can be checked
        // afterwards.
        idleUntil("the story and its comment", () -> storyInTimeline(timeline, "Oops") != null
                && GaltarenDatabaseClient.getInstance(app()).getComments(story).size() == 1);

        View header = row(timeline, TimelineItem.TYPE_STORY, storyInTimeline(timeline, "Oops"));
        // The actions button opens a popup menu with a delete entry.
        header.findViewById(R.id.button_story_actions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric's popup shadow exposes the listener, which is called with the delete item
        // before the confirmation dialog is answered.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The backend returns null for a story that no longer exists.
        idleUntil("gone from the backend", () -> backend().story(story) == null);
        assertNull(storyInTimeline(timeline, "Oops"));
        // Deleting the story also clears its comments from the local database.
        assertTrue("its comment left the device", GaltarenDatabaseClient.getInstance(app()).getComments(story).isEmpty());
    }

    @Test
    public void aFailedPostIsSentAgainByTappingItsTime() throws Exception {
        seed();
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null && familyBars(timeline).size() == 2);
        // Ann is out of Lees on the server for a while (left from another device), so the post is refused.
        java.net.HttpURLConnection leave = (java.net.HttpURLConnection) new URL(backend().getBaseUrl() + "/api/v2/family/" + mLees).openConnection();
        // A DELETE on the family's path with Ann's session takes her out of Lees on the server.
        leave.setRequestMethod("DELETE");
        leave.setRequestProperty("Cookie", backend().createSession(mAnn));
        // A 200 answer confirms that she has left before the post is attempted.
        assertEquals(200, leave.getResponseCode());

        post(timeline, "Try again");
        // Refused by the server, the post is left in the error state.
        awaitWithServices("the post failed", () -> storyInTimeline(timeline, "Try again").state == Story.STATE_ERROR);
        // Ann is put back before the retry, so the second attempt succeeds.
        backend().addMember(mLees, mAnn);
        // Tapping the failed story's timestamp sends it again.
        row(timeline, TimelineItem.TYPE_STORY, storyInTimeline(timeline, "Try again")).findViewById(R.id.text_timestamp).performClick();

        awaitWithServices("the post on the backend", () -> backend().stories(mLees).size() == 1);
        // Once confirmed, the story returns to the default state.
        awaitWithServices("confirmed", () -> storyInTimeline(timeline, "Try again").state == Story.STATE_DEFAULT);
    }

    @Test
    public void onlyThePosterOrTheFamilyCreatorMayDelete() {
        seed();
        // Cy's address uses the same run number as the seeded users.
        String cy = backend().createUser("Cy Oak", "cy" + sRun + "@example.com", "secret123");
        // Rays belongs to Bob, with Ann and Cy as members.
        String rays = backend().createFamily(mBob, "Rays");
        backend().addMember(rays, mAnn);
        backend().addMember(rays, cy);
        backend().postStory(mBob, mLees, "bob in lees");
        backend().postStory(mAnn, rays, "ann in rays");
        backend().postStory(cy, rays, "cy in rays");
        TimelineActivity timeline = openTimeline(mAnnEmail);

        idleUntil("Lees", () -> storyInTimeline(timeline, "bob in lees") != null);
        // Ann created Lees, so she may delete Bob's story there.
        assertTrue("Ann made Lees", canDelete(timeline, "bob in lees"));

        AppCompatSpinner switcher = switcher(timeline);
        FamilySelectorDropdownAdapter families = (FamilySelectorDropdownAdapter) switcher.getAdapter();
        // Four rows: Lees, Oaks, Rays and the create-group row.
        idleUntil("Rays in the switcher", () -> families.getCount() == 4);
        // The switcher position is looked up from the family's id.
        switcher.setSelection(families.getPosition(rays));
        idleUntil("Rays", () -> storyInTimeline(timeline, "cy in rays") != null && storyInTimeline(timeline, "ann in rays") != null);
        // The poster may always delete her own story.
        assertTrue("her own story", canDelete(timeline, "ann in rays"));
        // Rays was made by Bob, so Ann may not delete Cy's story there.
        assertFalse("another member's story in Bob's family", canDelete(timeline, "cy in rays"));
    }


    @Test
    public void theSwitcherListsTheCurrentFamilyFirstThenUnreadOnesThenByName() {
        seed();
        // The lower-case name tests the name order: ignoring case, alders sorts before Lees, while
        // a case-sensitive order would put Lees first.
        String alders = backend().createFamily(mAnn, "alders");
        String cedars = backend().createFamily(mAnn, "Cedars");
        backend().postStory(mBob, mOaks, "unread in Oaks");
        TimelineActivity timeline = openTimeline(mAnnEmail);

        FamilySelectorDropdownAdapter families = (FamilySelectorDropdownAdapter) switcher(timeline).getAdapter();
        // Four families plus the create-group row make five rows; Oaks at index 1 shows one unread
        // story.
        idleUntil("Oaks unread", () -> families.getCount() == 5 && families.getItem(1).notifications.size() == 1);
        // Selecting Cedars makes it the current family.
        switcher(timeline).setSelection(families.getPosition(cedars));
        idleUntil("Cedars shown", () -> storyAdapter(timeline) != null);
        List<String> names = new ArrayList<>();
        // Stops one short of the count, leaving out the create-group row.
        for (int i = 0; i < families.getCount() - 1; i++) names.add(families.getItem(i).name);
        // Current first (Cedars), then unread (Oaks), then by name ignoring case (alders, Lees).
        assertEquals(Arrays.asList("Cedars", "Oaks", "alders", "Lees"), names);
        // The id check confirms that the third row is the family created above, not just one with
        // a matching name.
        assertEquals(alders, families.getItem(2).id);
    }

    @Test
    public void seeingAStoryMarksItsNotificationSeen() throws Exception {
        seed();
        backend().postStory(mBob, mLees, "Look at this");
        // Bob's post counts as one unseen notification for Ann in Lees.
        assertEquals(1, unseen(mAnn, mLees));
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("the story", () -> storyInTimeline(timeline, "Look at this") != null);
        // The row is built only for its effect of showing the story; the returned view is not
        // used.
        row(timeline, TimelineItem.TYPE_STORY, storyInTimeline(timeline, "Look at this"));

        idleUntil("seen on the backend", () -> unseen(mAnn, mLees) == 0);
        FamilySelectorDropdownAdapter families = (FamilySelectorDropdownAdapter) switcher(timeline).getAdapter();
        // Lees is the current family at index 0, and its badge empties once the backend agrees.
        idleUntil("the badge cleared", () -> families.getItem(0).notifications.isEmpty());
    }

    @Test
    public void theSwitchersLastRowCreatesAGroupAndOffersItsInviteLink() {
        seed();
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null);
        AppCompatSpinner switcher = switcher(timeline);
        // The last switcher row is the create-group entry; selecting it opens a name dialog.
        switcher.setSelection(switcher.getAdapter().getCount() - 1);

        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.getCustomView().findViewById(R.id.edit_input)).setText("Pines");
        // Submitting the name creates the family on the backend.
        name.getActionButton(DialogAction.POSITIVE).performClick();

        // Waits both for the new family to be selected and for the invite share to start.
        idleUntil("Pines shown", () -> "Pines".equals(((Family) switcher.getSelectedItem()).name)
                && shadowOf(timeline).peekNextStartedActivity() != null);
        String pines = ((Family) switcher.getSelectedItem()).id;
        assertEquals("Pines", backend().family(pines).get("name").getAsString());
        // Three families and the create-group row.
        assertEquals(4, switcher.getAdapter().getCount());
        // A group just made opens with its invite link offered.
        Intent chooser = shadowOf(timeline).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the new family's invite token.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(backend().family(pines).get("invite_token").getAsString()));
    }

    @Test
    public void theFirstPostOpensThePostIdeasAndASelfieStartsTheCamera() {
        seed();
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null && familyBars(timeline).size() == 2);
        post(timeline, "Hello all");
        // After this first post the post-ideas overlay is showing.
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.composer_panel_overlay_ideas).getVisibility());

        ListView ideas = (ListView) timeline.findViewById(R.id.post_ideas_list);
        // The idea at index 2 is built with the list's own adapter and clicked, which opens the
        // gallery.
        ideas.getAdapter().getView(2, null, ideas).performClick();
        Intent gallery = shadowOf(timeline).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // A fake camera registered for video capture gives the gallery an activity to start for
        // the selfie.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        // The gallery starts the video capture intent.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(galleryActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void twoPhotosPickedInTheGalleryArePostedWithTheStory() throws Exception {
        seed();
        // DeviceMedia answers under the media authority, the one MediaStore content URIs use.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null && familyBars(timeline).size() == 2);

        timeline.findViewById(R.id.button_attachment).performClick();
        Intent open = shadowOf(timeline).getNextStartedActivity();
        // The gallery is built from the intent the attachment button started.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.photo_grid);
        android.widget.ListAdapter cells = grid.getAdapter();
        // Polls until the grid has at least three rows.
        idleUntil("the device's photos", () -> cells.getCount() >= 3);
        // The grid's rows start with the day header; the photos follow it.
        int last = 0;
        // Clicks every cell that holds a photo, skips the header rows, and records the index of
        // the last one clicked.
        for (int i = 0; i < cells.getCount(); i++) {
            SelectableMediaView cell = find(cells.getView(i, null, grid), SelectableMediaView.class);
            if (cell != null) {
                cell.performClick();
                last = i;
            }
        }
        // The third photo is put back at once, while it is still being processed.
        find(cells.getView(last, null, grid), SelectableMediaView.class).performClick();
        // Back ends the gallery once its photos are processed, and the result is set for the
        // timeline.
        gallery.onBackPressed();
        idleUntil("the photos processed", gallery::isFinishing);

        // The gallery's result is delivered by hand to the timeline, for the intent that opened
        // it.
        shadowOf(timeline).receiveResult(open, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Two entries in the strip match the two photos still selected.
        assertEquals(2, ((ViewGroup) timeline.findViewById(R.id.selected_photos_layout)).getChildCount());
        post(timeline, "From the gallery");
        awaitWithServices("the story with both photos", () -> backend().stories(mLees).size() == 1
                && backend().stories(mLees).get(0).getAsJsonObject().getAsJsonArray("attachments").size() == 2);
    }

    @Test
    public void theEighthPostAsksToTellFriendsAndTheFourteenthToRate() {
        seed();
        TimelineActivity timeline = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(timeline) != null && familyBars(timeline).size() == 2);
        // A stored count of 7 makes the next post the eighth.
        SharedPreferenceManager.setIntValue(app(), "user-post-count", 7);

        post(timeline, "Post eight");
        // The eighth post shows a dialog asking to tell friends.
        MaterialDialog friends = (MaterialDialog) ShadowDialog.getLatestDialog();
        friends.getActionButton(DialogAction.POSITIVE).performClick();
        Intent share = shadowOf(timeline).getNextStartedActivity();
        // The share may come wrapped in a chooser or be sent directly.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT) != null ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, sent.getAction());

        // A stored count of 13 makes the next post the fourteenth.
        SharedPreferenceManager.setIntValue(app(), "user-post-count", 13);
        post(timeline, "Post fourteen");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The rate dialog is the one showing after that first positive click.
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // Rating opens a market: scheme link.
        assertEquals("market", shadowOf(timeline).getNextStartedActivity().getData().getScheme());
    }

    // ------------------------------------------------------------------ helpers

    /** The device's photo library: two JPEGs taken today, as MediaStore lists them. */
    public static class DeviceMedia extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so each row must give ten values in that
            // order.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // Non-image paths and projections of fewer than ten columns get an empty cursor, since
            // the rows below fill exactly ten.
            if (!uri.getPath().contains("images") || projection.length < 10) return cursor;
            // Three photos, with ids 1 to 3.
            for (int id = 1; id <= 3; id++) {
                File file = jpeg("photo" + id + ".jpg");
                // The date taken is now minus the id, so photo1 is the newest; the added and
                // modified dates are in seconds.
                long now = System.currentTimeMillis();
                // _ID, DATA, MIME_TYPE, DATE_MODIFIED, DATE_ADDED, DATE_TAKEN, ORIENTATION, WIDTH, HEIGHT, SIZE
                cursor.addRow(new Object[]{id, file.getAbsolutePath(), "image/jpeg", now / 1000, now / 1000, now - id, 0, 1600, 1200, file.length()});
            }
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Maps a URI ending in /2 to photo2.jpg, opened read-only whatever mode was asked for.
            return android.os.ParcelFileDescriptor.open(jpeg("photo" + uri.getLastPathSegment() + ".jpg"),
                    android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        private static File jpeg(String name) {
            // Created once in the app's external files directory, then reused by later queries.
            File file = new File(app().getExternalFilesDir(null), name);
            if (!file.exists()) {
                try {
                    // A 1600x1200 image written with the desktop ImageIO library, which JVM tests
                    // can reach; its pixels are left at zero.
                    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
                } catch (java.io.IOException e) {
                    // A failed write fails the test at once.
                    throw new AssertionError(e);
                }
            }
            return file;
        }
    }

    /** Types the text and posts it to the current family only. */
    private static void post(TimelineActivity timeline, String text) {
        ((EditText) timeline.findViewById(R.id.edit_new_post)).setText(text);
        // Submit opens the family panel, whose default choice is the current family, and post
        // sends to it.
        timeline.findViewById(R.id.button_submit).performClick();
        timeline.findViewById(R.id.button_post).performClick();
        // A short 200 ms idle lets the post's first steps run before the caller checks.
        idleFor(200);
    }

    /** The user's notifications in the family that the backend still counts as unseen. */
    private static int unseen(String userId, String familyId) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(backend().getBaseUrl()
                    + "/api/v2/me/notification?family_id=" + familyId).openConnection();
            // A session cookie for the user authenticates the request, and the count is the length
            // of the JSON array returned.
            c.setRequestProperty("Cookie", backend().createSession(userId));
            try (InputStream in = c.getInputStream()) {
                return new com.google.gson.JsonParser().parse(new String(readAll(in), "UTF-8")).getAsJsonArray().size();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(TimelineActivity timeline) {
        List<String> texts = new ArrayList<>();
        // Empty until both the fragment and its adapter exist, so polling can start early.
        if (timelineFragment(timeline) == null || storyAdapter(timeline) == null) return texts;
        for (TimelineItem item : storyAdapter(timeline).getItems()) {
            // Only story items are kept, so reply rows and other item types are skipped.
            if (item.type == TimelineItem.TYPE_STORY) texts.add(((Story) item.item).text);
        }
        return texts;
    }

    /** The composer card and the new-content bar start below the toolbar, avatar bar included. */
    private static boolean belowToolbar(TimelineActivity timeline) {
        // The toolbar's bottom edge is the line the composer and the new-content bar must clear.
        int bottom = timeline.getExtendedToolbar().getBottom();
        // The padding is read from the composer container's parent.
        View composer = (View) timeline.findViewById(R.id.composer_container).getParent();
        View newContent = timeline.findViewById(R.id.new_content_top);
        // Needs a laid-out toolbar, composer padding at least down to its bottom, and a
        // new-content top margin exactly equal to it.
        return timeline.getExtendedToolbar().getHeight() > 0 && composer.getPaddingTop() >= bottom
                && ((ViewGroup.MarginLayoutParams) newContent.getLayoutParams()).topMargin == bottom;
    }

    private static AppCompatSpinner switcher(TimelineActivity timeline) {
        // The group switch anchor is cast to a spinner, which is what the tests drive.
        return (AppCompatSpinner) timeline.getGroupSwitchAnchorView();
    }

    private static List<FamilyBarView> familyBars(TimelineActivity timeline) {
        List<FamilyBarView> bars = new ArrayList<>();
        ViewGroup container = (ViewGroup) timeline.findViewById(R.id.family_bar_container);
        // Empty when the container is absent, so callers can poll its size early.
        for (int i = 0; container != null && i < container.getChildCount(); i++) bars.add((FamilyBarView) container.getChildAt(i));
        return bars;
    }

    /** The row the list would show for the item, made by the timeline's own adapter. */
    private static View row(TimelineActivity timeline, int type, Object item) {
        StoryArrayAdapter adapter = storyAdapter(timeline);
        ListView list = timelineFragment(timeline).getListView();
        for (int i = 0; i < adapter.getCount(); i++) {
            TimelineItem at = adapter.getItemAtPosition(i);
            // Items are matched by identity, so the Story passed in must be the adapter's own
            // instance.
            if (at.type == type && at.item == item) {
                View row = adapter.getView(i, null, list);
                // Measured 1080 wide with unbounded height, then laid out, so the row's children
                // are sized as on screen.
                row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                return row;
            }
        }
        // Fails the test when the item has no row of that type.
        throw new AssertionError("no row for " + item);
    }

    private static boolean canDelete(TimelineActivity timeline, String text) {
        // Deletion is offered when the story's actions button is visible.
        return row(timeline, TimelineItem.TYPE_STORY, storyInTimeline(timeline, text))
                .findViewById(R.id.button_story_actions).getVisibility() == View.VISIBLE;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first; returns the first match, or null when there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A stop of a fling at the end of the list, as the list reports it to its scroll listeners. */
    private static void scrollToEnd(TimelineActivity timeline) {
        ListView list = timelineFragment(timeline).getListView();
        // Selects the last item, then lays the list out at 1080x1920 so the selection is reflected
        // in its visible range.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        try {
            // The listener is read through reflection from the AbsListView field, since no public
            // getter returns it.
            java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point, each 50 ms long, with the second starting 150 ms after the
        // first.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void longPress(View view) {
        // The clock is moved a second before the press and a second during it, so the hold
        // outlasts the platform's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event is stamped with the advanced clock, so it comes after the long press fires.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Ann posts a story with one photo through the app, then the app starts afresh on it. */
    private String postPhotoStory(String text) throws Exception {
        return postStory(text, new ArrayList<>(Arrays.asList(pickedPhoto())), new ArrayList<>());
    }

    private String postStory(String text, ArrayList<Image> photos, ArrayList<Video> videos) throws Exception {
        // The count before posting, so the wait below can spot one more story.
        int before = backend().stories(mLees).size();
        TimelineActivity first = openTimeline(mAnnEmail);
        idleUntil("Lees shown", () -> storyAdapter(first) != null);
        Intent picked = new Intent()
                .putParcelableArrayListExtra("selected-images", photos)
                .putParcelableArrayListExtra("selected-videos", videos);
        // Same request code and extras as a gallery result, with the lists given by the caller.
        timelineFragment(first).onActivityResult(1, Activity.RESULT_OK, picked);
        ((EditText) first.findViewById(R.id.edit_new_post)).setText(text);
        first.findViewById(R.id.button_submit).performClick();
        first.findViewById(R.id.button_post).performClick();
        // Waits for one more story than before, then closes the screen.
        awaitWithServices("the story on the backend", () -> backend().stories(mLees).size() == before + 1);
        closeTimelines();
        // Returns the id of the story at index 0 of the backend's Lees list.
        return backend().stories(mLees).get(0).getAsJsonObject().get("id").getAsString();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns no bytes.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
