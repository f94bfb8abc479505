/*
 * Walks the app's new-user flows. Full sign-ups, with and without an invite, drive the real
 * screens against the test backend. Smaller tests attach a recording Holder to NuxPresenter and
 * set conditions through ConditionManager to see which screen, gob or overlay each step brings.
 * Conditions are shared state held by ConditionManager and acted on by the presenter, so
 * setCondition idles the main looper after each change before the test checks. The custom
 * application clears both singletons for each test, a fake media store feeds the gallery, and
 * every timeline opened here is closed after its test.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtaren.webapp.adapter.GalleryItemAdapter;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.nux.INuxGobViewHolder;
import com.galtaren.webapp.nux.INuxOverlayViewHolder;
import com.galtaren.webapp.nux.NuxPresenter;
import com.galtaren.webapp.nux.component.gob.NuxGobComponent;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.nux.condition.Conditions;
import com.galtaren.webapp.presenter.BasePresenter;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.NuxNewGroupActivityBundle;
import com.galtaren.webapp.routing.bundles.NuxSetAvatarActivityBundle;
import com.galtaren.webapp.routing.bundles.RegisterActivityBundle;
import com.galtaren.webapp.ui.activity.GalleryActivity;
import com.galtaren.webapp.ui.activity.NUXGalleryActivity;
import com.galtaren.webapp.ui.activity.NewGroupActivity;
import com.galtaren.webapp.ui.activity.NuxFirstCommentActivity;
import com.galtaren.webapp.ui.activity.NuxNewGroupActivity;
import com.galtaren.webapp.ui.activity.NuxSelectAttachmentsActivity;
import com.galtaren.webapp.ui.activity.NuxSetAvatarActivity;
import com.galtaren.webapp.ui.activity.RegisterActivity;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.view.AttachMediaOverlayView;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.galtaren.webapp.ui.view.InviteMissingMembersOverlayView;
import com.galtaren.webapp.ui.view.NUXBarView;
import com.galtaren.webapp.ui.view.SwitchGroupsOverlayView;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.google.gson.JsonElement;
import com.soundcloud.android.crop.CropImageActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import retrofit.Callback;
import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-user experience, from the sign-up through its screens, gobs and overlays. */
@Config(application = NuxTest.FreshProcessApplication.class)
public class NuxTest extends AppTestCase {

    /**
     * Four photos are refused and five become the first post; then the invite gob, the avatar
     * screen and the welcome gob, while the screens left behind end as the system ends them.
     */
    @Test
    public void signUpWithoutInviteLeadsThroughTheGalleryToTheFirstPostAndTheGobs() throws Exception {
        // Six photos: four to be refused, a fifth to reach the minimum and a sixth to pick and put
        // back.
        seedGallery(6);
        RegisterActivity register = launch(RegisterActivity.class, new RegisterActivityBundle("una@example.com"));
        ((EditText) register.findViewById(R.id.input_name)).setText("Una Berg");
        ((EditText) register.findViewById(R.id.input_password)).setText("secret123");
        register.findViewById(R.id.button_register).performClick();
        // followKept keeps the group screen's controller so the test can destroy the screen later,
        // once the timeline opens over it.
        ActivityController<NewGroupActivity> groupScreen = followKept(register, NewGroupActivity.class);
        NewGroupActivity group = groupScreen.get();
        ((EditText) group.findViewById(R.id.input_group_name)).setText("Bergs");
        group.findViewById(R.id.button_create_group).performClick();
        // Sign-up and group creation go over the network, so the test waits until the group screen
        // starts its next screen.
        idleUntil("sign-up and the group", () -> shadowOf(group).peekNextStartedActivity() != null);

        ActivityController<NuxSelectAttachmentsActivity> selectScreen = followKept(group, NuxSelectAttachmentsActivity.class);
        NuxSelectAttachmentsActivity select = selectScreen.get();
        select.findViewById(R.id.button_begin).performClick();
        NUXGalleryActivity gallery = follow(select, NUXGalleryActivity.class);
        // The grid wraps the gallery adapter in a sticky-headers wrapper; unwrapping it gives
        // positions that count only media items, 0 to 5 here.
        GalleryItemAdapter items = (GalleryItemAdapter) ((StickyGridHeadersBaseAdapterWrapper)
                ((StickyGridHeadersGridView) gallery.findViewById(R.id.photo_grid)).getAdapter()).getWrappedAdapter();
        // The gallery loads the six seeded rows from the fake media store in the background, so
        // the test waits for all of them.
        idleUntil("the media", () -> items.getCount() == 6);
        // Picks positions 0 to 3, four items, one short of the five the gallery asks for.
        for (int i = 0; i < 4; i++) pick(gallery, items, i);
        // Each photo's processing, when it ends, clears the messages shown so far: Done is tapped
        // until the refusal shows.
        idleUntil("four refused", () -> {
            tap(nuxBar(gallery, R.id.etoolbar));
            shadowOf(Looper.getMainLooper()).idle();
            // Idling runs the tap's handling; the refusal is then searched for as exact text
            // anywhere in the window.
            return findText(gallery.getWindow().getDecorView(), "Select at least 5 items before continuing");
        });
        // Four items were refused, so no screen was started.
        assertNull(shadowOf(gallery).peekNextStartedActivity());
        pick(gallery, items, 4);
        // A sixth is put back at once, while it is still being processed: it stays out of the post.
        pick(gallery, items, 5);
        // A second pick of position 5 takes it back out, leaving five items for the post.
        pick(gallery, items, 5);
        tap(nuxBar(gallery, R.id.etoolbar));
        // Done goes on only once processing of the picked items has ended, which shows as the
        // gallery starting the timeline.
        idleUntil("the media to be processed", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        TimelineActivity timeline = openTimeline(gallery);
        // The timeline opens in a new task, and the screens under it end.
        selectScreen.pause().stop().destroy();
        groupScreen.pause().stop().destroy();
        // The group made at sign-up is the first family on the user's backend record.
        String family = backend().user("una@example.com").getAsJsonArray("families").get(0).getAsJsonObject().get("id").getAsString();
        // The post is made in the background after the timeline opens; the wait ends once the
        // backend holds exactly one story.
        awaitWithServices("the first post", () -> backend().stories(family).size() == 1);
        // Five attachments show that the sixth, put back while it was still being processed,
        // stayed out.
        assertEquals(5, backend().stories(family).get(0).getAsJsonObject().getAsJsonArray("attachments").size());
        // The adapter is checked for null first, since it may not exist until the timeline's
        // fragment is up.
        idleUntil("the post on the timeline", () -> storyAdapter(timeline) != null
                && storyAdapter(timeline).getTimeline().size() == 1
                && storyAdapter(timeline).getTimeline().get(0).images.size() == 5);
        NUXBarView bar = nuxBar(timeline, R.id.extended_toolbar);
        // The gob counts as shown once the bar becomes visible, and its title must be the
        // explore-and-invite text.
        idleUntil("the invite gob", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals(timeline.getString(R.string.GOB_explore_and_invite), bar.getTitle());

        tap(bar);
        NuxSetAvatarActivity avatar = follow(timeline, NuxSetAvatarActivity.class);
        // The chooser was started before the avatar screen; follow took the later avatar screen,
        // so the chooser is the start that remains.
        assertEquals("the invite opens first", Intent.ACTION_CHOOSER, shadowOf(timeline).getNextStartedActivity().getAction());
        // Later finishes the avatar screen without a photo, and the flow goes on to the welcome
        // gob.
        avatar.findViewById(R.id.text_later).performClick();
        assertTrue(avatar.isFinishing());
        idleUntil("the welcome gob", () -> timeline.getString(R.string.GOB_welcome_group).equals(bar.getTitle()));
    }

    /** The first-comment screen and gob, the avatar screen, the media overlay and gob, the invite overlay, the welcome. */
    @Test
    public void signUpWithInviteLeadsFromTheFirstCommentThroughAvatarMediaAndInviteToWelcome() throws Exception {
        String owner = backend().createUser("Ivo Dahl", "ivo@example.com", "secret123");
        String family = backend().createFamily(owner, "Dahls");
        String story = backend().postStory(owner, family, "Hello all");
        Invite invite = new Invite();
        invite.id = backend().addInvite(family);
        // The invite is built from the backend's own invite record, so the register screen carries
        // an id and token the backend accepts.
        invite.inviteToken = backend().invite(invite.id).get("invite_token").getAsString();
        RegisterActivity register = launch(RegisterActivity.class, new RegisterActivityBundle("vera@example.com", invite));
        ((EditText) register.findViewById(R.id.input_name)).setText("Vera Dahl");
        ((EditText) register.findViewById(R.id.input_password)).setText("secret123");
        register.findViewById(R.id.button_register).performClick();
        // With an invite, sign-up joins the existing group and the register screen goes straight
        // to the timeline, with no new-group screen.
        idleUntil("sign-up and join", () -> shadowOf(register).peekNextStartedActivity() != null);
        TimelineActivity timeline = openTimeline(register);

        // The timeline starts the first-comment screen by itself once the flow reacts to the
        // invited sign-up.
        idleUntil("the first-comment screen", () -> shadowOf(timeline).peekNextStartedActivity() != null);
        NuxFirstCommentActivity firstComment = follow(timeline, NuxFirstCommentActivity.class);
        // The prompt must name the group the invite joined, formatted here with Dahls.
        assertTrue(findText(firstComment.getWindow().getDecorView(), String.format(firstComment.getString(R.string.add_first_comment_prompt_title), "Dahls")));
        firstComment.findViewById(R.id.button_begin).performClick();
        NUXBarView bar = nuxBar(timeline, R.id.extended_toolbar);
        assertEquals(timeline.getString(R.string.GOB_add_first_comment), bar.getTitle());

        // The comment is made through the client rather than the UI; the avatar screen must follow
        // from it.
        GaltarenClient.getInstance(timeline).createComment("first-comment", story, "Hi there");
        awaitWithServices("the avatar screen", () -> shadowOf(timeline).peekNextStartedActivity() != null);
        NuxSetAvatarActivity avatar = follow(timeline, NuxSetAvatarActivity.class);
        // The backend holds exactly the one comment just made on the owner's story.
        assertEquals(1, backend().story(story).getAsJsonArray("comments").size());
        avatar.findViewById(R.id.text_later).performClick();

        idleUntil("the add-media overlay", () -> ShadowDialog.getLatestDialog() instanceof AttachMediaOverlayView
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.text_later).performClick();
        idleUntil("the add-media gob", () -> timeline.getString(R.string.GOB_select_photos_and_videos).equals(bar.getTitle()));
        tap(bar);
        // Tapping the add-media gob starts the gallery screen, which is not run: its result is fed
        // back directly instead.
        Intent gallery = shadowOf(timeline).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        Intent chosen = new Intent()
                .putParcelableArrayListExtra("selected-images", new ArrayList<>(Arrays.asList(photo())))
                .putParcelableArrayListExtra("selected-videos", new ArrayList<Video>());
        // One ready photo and no videos, under the extras the timeline reads, arrive as a
        // successful gallery result.
        shadowOf(timeline).receiveResult(gallery, Activity.RESULT_OK, chosen);
        // Submitting posts the photo. The backend then holds the owner's first story plus this
        // one, two in all, before the invite overlay is checked.
        timeline.findViewById(R.id.button_submit).performClick();
        awaitWithServices("the invite overlay", () -> ShadowDialog.getLatestDialog() instanceof InviteMissingMembersOverlayView
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, backend().stories(family).size());
        // Later dismisses the invite overlay, which leads to the welcome gob.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_later).performClick();
        idleUntil("the welcome gob", () -> timeline.getString(R.string.GOB_welcome_group).equals(bar.getTitle()));
    }

    /** The tenth post opens the new-groups screen; its groups are made, then the switch overlay shows. */
    @Test
    public void theTenthPostOpensTheNewGroupsScreenWhoseGroupsAreCreated() {
        String owner = backend().createUser("Oda Lind", "oda@example.com", "secret123");
        String family = backend().createFamily(owner, "Linds");
        TimelineActivity timeline = openTimeline(logIn("oda@example.com", "secret123"));
        // Setting the count to 9 makes the next post the tenth without posting nine times.
        ConditionManager.getInstance().setCount(timeline, "post-count", 9);
        // The story list must be ready before posting, so the new post reaches it.
        idleUntil("the timeline", () -> storyAdapter(timeline) != null);

        ((EditText) timeline.findViewById(R.id.edit_new_post)).setText("Our tenth post");
        timeline.findViewById(R.id.button_submit).performClick();
        awaitWithServices("the new-groups screen", () -> shadowOf(timeline).peekNextStartedActivity() != null);
        // One story on the backend shows the post went through before the new-groups screen
        // opened.
        assertEquals(1, backend().stories(family).size());
        NuxNewGroupActivity groups = follow(timeline, NuxNewGroupActivity.class);
        ((EditText) groups.findViewById(R.id.input_group_one)).setText("Cousins");
        ((EditText) groups.findViewById(R.id.input_group_two)).setText("Book club");
        groups.findViewById(R.id.button_next).performClick();
        // Both groups are created over the network, and the screen starts the timeline only after
        // the answers come back.
        idleUntil("the groups", () -> shadowOf(groups).peekNextStartedActivity() != null);

        Set<String> names = new HashSet<>();
        for (JsonElement f : backend().user("oda@example.com").getAsJsonArray("families")) {
            names.add(f.getAsJsonObject().get("name").getAsString());
        }
        // Compared as sets, since the test does not fix the order of the user's families.
        assertEquals(new HashSet<>(Arrays.asList("Linds", "Cousins", "Book club")), names);
        // The switch-groups overlay shows on the timeline opened after the new groups exist.
        openTimeline(groups);
        idleUntil("the switch-group overlay", () -> ShadowDialog.getLatestDialog() instanceof SwitchGroupsOverlayView
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** "Next" leaves the screen instead of spinning for ever, with no name given or a group that fails. */
    @Test
    public void newGroupsScreenGoesOnWithNoNameOrAFailedGroup() throws Exception {
        String owner = backend().createUser("Pal Ek", "pal@example.com", "secret123");
        backend().createFamily(owner, "Eks");
        logIn("pal@example.com", "secret123");
        NuxNewGroupActivity groups = launch(NuxNewGroupActivity.class, new NuxNewGroupActivityBundle());
        groups.findViewById(R.id.button_next).performClick();
        // With no names entered, Next goes to the timeline at once and marks the screen as seen.
        assertEquals(TimelineActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferenceManager.getBooleanValue(groups, "new-groups-screen-seen"));

        // Of two groups, the second meets a network error; the first is made all the same.
        NuxNewGroupActivity again = launch(NuxNewGroupActivity.class, new NuxNewGroupActivityBundle());
        // The real client is kept so the fake one can forward to it.
        GaltarenApiClient real = GaltarenApiClient.getInstance();
        Field presenter = NuxNewGroupActivity.class.getDeclaredField("mNewGroupsPresenter");
        presenter.setAccessible(true);
        Field client = BasePresenter.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        // The presenter's apiClient field is replaced by reflection with a client that fails only
        // for Book club, with a network error, and forwards every other name to the real client.
        client.set(presenter.get(again), new GaltarenApiClient() {
            @Override
            public void createFamily(String familyName, Callback<Family> cb) {
                if (familyName.equals("Book club")) {
                    cb.failure(RetrofitError.networkError("http://127.0.0.1/", new IOException("no network")));
                } else {
                    real.createFamily(familyName, cb);
                }
            }
        });
        ((EditText) again.findViewById(R.id.input_group_one)).setText("Cousins");
        ((EditText) again.findViewById(R.id.input_group_two)).setText("Book club");
        // Starts left from the screen's launch are cleared, so the start peeked next belongs to
        // this Next.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.button_next).performClick();
        idleUntil("the screen to go on", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(TimelineActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Two families: Eks from setup and Cousins, while Book club failed.
        assertEquals(2, backend().user("pal@example.com").getAsJsonArray("families").size());
    }

    /** A photo picked from the gallery is cropped square and uploaded as the avatar. */
    @Test
    public void avatarPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
        String id = backend().createUser("Rut Alm", "rut@example.com", "secret123");
        backend().createFamily(id, "Alms");
        logIn("rut@example.com", "secret123");
        NuxSetAvatarActivity avatar = launch(NuxSetAvatarActivity.class, new NuxSetAvatarActivityBundle("Rut Alm", 80));
        // Opens the source menu from the avatar button and chooses the gallery item.
        chooseAvatarSource(avatar, R.id.action_gallery);

        Intent pick = shadowOf(avatar).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file's URI comes back as the gallery result; the screen answers by starting
        // the cropper.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("picked.jpg"))));
        Intent crop = shadowOf(avatar).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper writes the square photo where it was asked to.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        // The crop result carries the same output URI. The screen then finishes, marks itself seen
        // and uploads the square photo.
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        assertTrue(avatar.isFinishing());
        assertTrue(SharedPreferenceManager.getBooleanValue(avatar, "set-avatar-screen-seen"));
        // The upload is over once the backend's avatar field for the user is no longer empty.
        idleUntil("the avatar upload", () -> !backend().user(id).get("avatar").getAsString().isEmpty());
    }

    /** Without a camera app, choosing the camera leaves the avatar screen as it is. */
    @Test
    public void cameraChoiceWithoutACameraAppStartsNothing() {
        String id = backend().createUser("Sam Ros", "sam@example.com", "secret123");
        backend().createFamily(id, "Roses");
        logIn("sam@example.com", "secret123");
        NuxSetAvatarActivity avatar = launch(NuxSetAvatarActivity.class, new NuxSetAvatarActivityBundle("Sam Ros", 40));
        // Earlier starts are cleared, so a null afterwards means the camera choice started
        // nothing.
        shadowOf(avatar).clearNextStartedActivities();
        chooseAvatarSource(avatar, R.id.action_camera);
        // With no app registered for the camera, no intent is started and the screen stays open.
        assertNull(shadowOf(avatar).getNextStartedActivity());
        assertFalse(avatar.isFinishing());
    }

    /** A step starts when its start condition holds, and the next one when its end condition does. */
    @Test
    public void stepsStartOnTheirStartConditionAndEndOnTheirEndCondition() {
        Holder screen = Holder.attach();
        setCondition("registered", true);
        assertNull("an unrelated condition starts nothing", shadowOf(screen.mActivity).getNextStartedActivity());

        // The invited-sign-up condition starts that flow, whose first step opens the first-comment
        // screen.
        setCondition("registered-with-invite", true);
        assertEquals(NuxFirstCommentActivity.class.getName(), shadowOf(screen.mActivity).getNextStartedActivity().getComponent().getClassName());
        // Seeing that screen ends the step; the next step shows the add-first-comment gob,
        // recorded by its string id.
        setCondition("first-comment-screen-seen", true);
        assertEquals(Arrays.asList(R.string.GOB_add_first_comment), screen.mShown);
        setCondition("content-created", true);
        // content-created ends the comment step and opens the avatar screen, whose bundle carries
        // the progress value 40.
        Intent avatar = shadowOf(screen.mActivity).getNextStartedActivity();
        assertEquals(NuxSetAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals(40, ((NuxSetAvatarActivityBundle) avatar.getParcelableExtra(RouteMaster.EXTRA_BUNDLE)).getProgress());
        setCondition("set-avatar-screen-seen", true);
        // Once the avatar screen is seen, the next step shows the media overlay, recorded as the
        // dialog itself right after the gob's id.
        assertTrue(screen.mShown.get(1) instanceof AttachMediaOverlayView);
    }

    /** The new-groups screen comes with the tenth post exactly. */
    @Test
    public void theTenthPostOpensTheNewGroupsScreenOnce() {
        Holder screen = Holder.attach();
        // post-count reaches 9 after nine increments and starts nothing. The tenth opens the
        // new-groups screen, and an eleventh starts nothing again.
        for (int i = 0; i < 9; i++) ConditionManager.getInstance().increment(RuntimeEnvironment.getApplication(), "post-count");
        assertNull(shadowOf(screen.mActivity).getNextStartedActivity());
        ConditionManager.getInstance().increment(RuntimeEnvironment.getApplication(), "post-count");
        assertEquals(NuxNewGroupActivity.class.getName(), shadowOf(screen.mActivity).getNextStartedActivity().getComponent().getClassName());
        ConditionManager.getInstance().increment(RuntimeEnvironment.getApplication(), "post-count");
        assertNull(shadowOf(screen.mActivity).getNextStartedActivity());
    }

    /** The flows are built anew from the saved conditions, and a gob waits for a screen to show it. */
    @Test
    public void aFlowResumesFromItsSavedConditions() {
        setCondition("registered-without-invite", true);
        setCondition("select-attachments-screen-seen", true);
        setCondition("nux-gallery-seen", true);
        ((Application) RuntimeEnvironment.getApplication()).resetNux();

        // The gob pending since the reset is shown as soon as a holder attaches.
        Holder screen = Holder.attach();
        assertEquals(Arrays.asList(R.string.GOB_explore_and_invite), screen.mShown);
        // Steps already done reopen no screens.
        assertNull(shadowOf(screen.mActivity).getNextStartedActivity());
    }

    /** After a log-out clears the conditions, resetNux starts the flows over and the old ones fall silent. */
    @Test
    public void resetNuxStartsOver() {
        Holder screen = Holder.attach();
        setCondition("registered-with-invite", true);
        setCondition("first-comment-screen-seen", true);
        // The first-comment start is cleared so later checks see only starts made after the reset.
        shadowOf(screen.mActivity).clearNextStartedActivities();

        // Clearing every condition key, as a log-out does, and then calling resetNux drops the old
        // flows: content-created, which the old flow was waiting on, now starts nothing.
        SharedPreferenceManager.resetValues(RuntimeEnvironment.getApplication(), Conditions.ALL);
        ((Application) RuntimeEnvironment.getApplication()).resetNux();
        setCondition("content-created", true);
        assertNull("the old flow went on", shadowOf(screen.mActivity).getNextStartedActivity());
        setCondition("registered-with-invite", true);
        // The new flow starts over from the invited sign-up and opens the first-comment screen
        // again.
        assertEquals(NuxFirstCommentActivity.class.getName(), shadowOf(screen.mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The condition is set and the main looper idled, so the presenter's reaction is done before
     * the caller checks.
     */
    private static void setCondition(String name, boolean value) {
        ConditionManager.getInstance().setBoolean(RuntimeEnvironment.getApplication(), name, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen that can show gobs and overlays, and records them: a gob by its text, an overlay itself. */
    private static class Holder implements INuxGobViewHolder, INuxOverlayViewHolder<Dialog> {
        /**
         * A bare activity gives the presenter a context to start screens from, so started intents
         * are read from its shadow.
         */
        final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * Gobs are recorded by string resource id and overlays as the dialogs themselves, in the
         * order they are shown.
         */
        final List<Object> mShown = new ArrayList<>();

        static Holder attach() {
            Holder holder = new Holder();
            // Registers the holder with the NuxPresenter singleton, which routes later gobs and
            // overlays to it.
            NuxPresenter.getInstance().attachView(holder);
            return holder;
        }

        @Override public void displayGob(NuxGobComponent gob) { mShown.add(gob.getStringResId()); }
        @Override public void dismissGob() { }
        /**
         * Returning true reports the overlay as shown.
         */
        @Override public boolean displayOverlay(Dialog overlay) { mShown.add(overlay); return true; }
        @Override public void createPresenters() { }
        @Override public void attachToPresenters() { }
        @Override public void detachFromPresenters() { }
        @Override public Context getContext() { return mActivity; }
    }

    /** Follows to the screen the given one started, keeping its controller to end it as the system does. */
    private static <T extends Activity> ActivityController<T> followKept(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is built from the intent it was started with, and its controller is returned
        // so the test can later pause, stop and destroy it.
        return Robolectric.buildActivity(expected, next).setup();
    }

    /**
     * Every timeline opened through openTimeline, so closeTimelines can end them; it is static and
     * emptied after each test.
     */
    private static final List<ActivityController<TimelineActivity>> sTimelines = new ArrayList<>();

    /** Opens the timeline that the screen started; it is closed after the test. */
    private static TimelineActivity openTimeline(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, next).setup();
        sTimelines.add(controller);
        return controller.get();
    }

    /** A timeline left open would go on hearing the buses and be laid out over the next test's data. */
    @After
    public void closeTimelines() {
        for (ActivityController<TimelineActivity> controller : sTimelines) {
            View decor = controller.get().getWindow().getDecorView();
            // Ending the lifecycle may leave the decor view attached to the window manager; it is
            // removed at once so the old timeline is not laid out during the next test.
            controller.pause().stop().destroy();
            if (decor.getParent() != null) controller.get().getWindowManager().removeViewImmediate(decor);
        }
        sTimelines.clear();
    }

    private static void chooseAvatarSource(NuxSetAvatarActivity avatar, int item) {
        avatar.findViewById(R.id.button_add_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar button shows a popup menu; its list is found inside the content of the latest
        // popup window.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) {
                // performItemClick with a null view calls the item click listener as a tap on that
                // row would.
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached when no menu row carries the given item id.
        throw new AssertionError("no such menu item");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static void pick(NUXGalleryActivity gallery, GalleryItemAdapter items, int position) {
        // getView builds a fresh row for the position, and clicking it runs the adapter's
        // handling, which picks or unpicks that item without using the grid's laid-out rows.
        items.getView(position, null, (ViewGroup) gallery.findViewById(R.id.photo_grid)).performClick();
    }

    /** The NUX bar of the screen's toolbar; a tap on it is a tap on its container. */
    private static NUXBarView nuxBar(android.app.Activity screen, int toolbarId) {
        return ((ExtendedToolbar) screen.findViewById(toolbarId)).getNuxBar();
    }

    private static void tap(NUXBarView bar) {
        // The bar's click handling sits on its container, so that view is clicked.
        bar.findViewById(R.id.container_nux_bar).performClick();
    }

    /**
     * Depth-first search that is true only when some TextView's whole text equals the given
     * string.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static File jpeg(String name) throws IOException {
        // Writes a real 40 by 30 JPEG into the app's external files directory, so decoding and
        // upload have an actual image to read.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    /** A photo as the gallery hands it on, made and ready to upload. */
    private static Image photo() throws IOException {
        Image image = new Image();
        // The generated uuid goes into both file names, so several photos do not overwrite one
        // another.
        image.generateUUID();
        image.file = jpeg("photo-" + image.uuid + ".jpg");
        image.thumb = jpeg("thumb-" + image.uuid + ".jpg");
        image.url = image.file.getAbsolutePath();
        image.ratio = 75f;
        return image;
    }

    /** Puts n small photos into the device's media store, where the gallery's loader reads them. */
    private static void seedGallery(int n) throws Exception {
        // Registers the fake provider under the media store authority, so resolver calls for
        // MediaStore URIs reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        for (int i = 1; i <= n; i++) {
            File photo = jpeg("photo" + i + ".jpg");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
            // Each photo gets a DATE_ADDED one greater than the previous one, giving them a fixed
            // order by date.
            values.put(MediaStore.MediaColumns.DATE_ADDED, 1400000000L + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** The device's media store: photos inserted into it are listed as files of the image type. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * mRows only supplies the column names; each query builds a fresh cursor with them.
         */
        private final MatrixCursor mRows = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE});
        private final List<Object[]> mPhotos = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and follow insert order, and every row is typed as an image whatever
            // URI it was inserted under.
            mPhotos.add(new Object[]{mPhotos.size() + 1, values.getAsString(MediaStore.MediaColumns.DATA),
                    values.getAsLong(MediaStore.MediaColumns.DATE_ADDED), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            return Uri.withAppendedPath(uri, String.valueOf(mPhotos.size()));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(mRows.getColumnNames());
            // Rows come back only for the external files URI; any other URI, including the images
            // URI used for inserting, gets an empty cursor with the same columns.
            if (uri.equals(MediaStore.Files.getContentUri("external"))) {
                for (Object[] photo : mPhotos) rows.addRow(photo);
            }
            return rows;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * A new process for each test: besides what the upload tests drop, the NUX presenter and the
     * condition manager, which would keep the last test's pending component and flows.
     */
    public static class FreshProcessApplication extends AppTestCase.FreshProcessApplication {
        @Override
        public void onCreate() {
            try {
                // Each singleton's INSTANCE field is set to null by reflection before
                // super.onCreate runs, so this test's start-up does not meet the previous test's
                // objects. A missing field fails the test with an AssertionError.
                for (Class<?> type : new Class<?>[]{NuxPresenter.class, ConditionManager.class}) {
                    Field instance = type.getDeclaredField("INSTANCE");
                    instance.setAccessible(true);
                    instance.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }
}
