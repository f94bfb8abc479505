/*
 * Exercises the offline upload path end to end: each test sets up users and families through
 * backend(), then either drives the timeline UI or calls the client directly. It switches the
 * network with setNetwork and polls with awaitWithServices or idleUntil until the backend or the
 * local store shows the expected result. Checks that something has not arrived are made only after
 * idling and running started services. Checks that something has arrived are polled rather than
 * asserted once.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.GaltarenDatabaseClient;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.queue.ImageUploadQueue;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.task.ImageUploadTask;
import com.galtaren.webapp.task.VideoUploadTask;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.MediaUploader;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The upload queues and services, from media and posts made in the app to the
 * backend, with the network banners and the queues' restart when the network returns.
 */
public class UploadQueueTest extends AppTestCase {

    @Test
    public void offlinePostWithPhotoAndVideoIsPendingThenUploadsWhenNetworkReturns() throws Exception {
        String ann = backend().createUser("Ann Lee", "ann@example.com", "secret123");
        String family = backend().createFamily(ann, "Lees");
        TimelineActivity timeline = openTimeline("ann@example.com");

        // Going offline before posting means the submit below can only queue its work; the banner
        // check waits until the UI has seen the change.
        setNetwork(null);
        idleUntil("offline banner", () -> bannerShows(timeline, "Not connected to Internet"));

        // What the gallery does with a chosen photo and video, then its result in the composer.
        Image photo = pickedPhoto();
        Video video = pickedVideo("clip.mp4");
        Intent result = new Intent()
                .putParcelableArrayListExtra("selected-images", new ArrayList<>(Arrays.asList(photo)))
                .putParcelableArrayListExtra("selected-videos", new ArrayList<>(Arrays.asList(video)));
        // Request code 1 and RESULT_OK deliver the picked media under the same extras keys as a
        // gallery result, and this must happen before the submit click so the post includes them.
        timelineFragment(timeline).onActivityResult(1, Activity.RESULT_OK, result);
        ((EditText) timeline.findViewById(R.id.edit_new_post)).setText("Beach day");
        timeline.findViewById(R.id.button_submit).performClick();

        // Idling and then running started services gives queued work a chance to run while
        // offline, so the checks below show it was held back rather than not yet attempted.
        idleFor(500);
        runStartedServices();
        Story pending = storyInTimeline(timeline, "Beach day");
        assertNotNull("the post is shown on the timeline", pending);
        assertTrue("the post shows as pending", pending.isPending());
        assertEquals(0, backend().stories(family).size());
        assertNull(backend().attachment(photo.uuid));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Returning false keeps polling, while the inner asserts fail the test at once if the
        // story arrives before either attachment.
        awaitWithServices("the story on the backend", () -> {
            if (backend().stories(family).size() == 0) return false;
            // The story is only sent once its photo and video are there.
            assertNotNull(backend().attachment(photo.uuid));
            assertNotNull(backend().attachment(video.uuid));
            return true;
        });
        idleUntil("offline banner cleared", () -> !bannerShows(timeline, "Not connected to Internet"));
        JsonObject story = backend().stories(family).get(0).getAsJsonObject();
        assertEquals("Beach day", story.get("text").getAsString());
        assertEquals(2, story.getAsJsonArray("attachments").size());
        // The attachment can first hold other bytes, so the full-size content is polled on its own
        // after the story check.
        awaitWithServices("the full-size photo", () -> Arrays.equals(FULL, backend().attachment(photo.uuid)));
        awaitWithServices("the post confirmed", () -> !storyInTimeline(timeline, "Beach day").isPending());
    }

    @Test
    public void fullResolutionWaitsForWifiUnlessMobileDataIsAllowed() throws Exception {
        String ann = backend().createUser("Ann Lee", "ann2@example.com", "secret123");
        String family = backend().createFamily(ann, "Lees");
        TimelineActivity timeline = openTimeline("ann2@example.com");
        // Mobile data is set before posting so the first upload happens off wifi.
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        Image photo = pickedPhoto();
        postFromComposer(timeline, photo, "On the road");
        awaitWithServices("the story on the backend", () -> backend().stories(family).size() == 1);
        // The extra idle and service run give any full-size upload a chance to run; the attachment
        // still equals THUMB, so only the thumbnail went out under the default preference.
        idleFor(1000);
        runStartedServices();
        assertArrayEquals("on mobile data only the thumbnail is sent", THUMB, backend().attachment(photo.uuid));

        // The preference is cleared first so the forced network check posted next on NETWORK_BUS
        // sees mobile data as allowed for full resolution.
        SharedPreferenceManager.setBooleanValue(app(), "highres-upload-wifi-only", false);
        EventBusHelper.NETWORK_BUS.post(new EventBusHelper.ForceNetworkCheckEvent());
        awaitWithServices("the full-size photo", () -> Arrays.equals(FULL, backend().attachment(photo.uuid)));
    }

    @Test
    public void failingVideoIsRetriedToItsLimitThenDroppedWithoutHoldingBackTheNextVideoOrTheStory() throws Exception {
        String ann = backend().createUser("Ann Lee", "ann3@example.com", "secret123");
        String family = backend().createFamily(ann, "Lees");
        openTimeline("ann3@example.com");

        // The first video's file is gone before it is processed; the second one is fine.
        Video lost = newVideo("lost.mp4");
        Video good = newVideo("good.mp4");
        // The assertTrue makes the test fail if the delete did not happen, so lost's task cannot
        // succeed by reading its file.
        assertTrue(lost.localFile.delete());
        VideoUploadQueue queue = VideoUploadQueue.getInstance(app());
        // lost is queued ahead of good, so good reaching the backend shows a failing head task
        // does not block the tasks behind it.
        queue.add(new VideoUploadTask(lost.uuid, lost.localFile));
        queue.add(new VideoUploadTask(good.uuid, good.localFile));
        GaltarenClient.getInstance(app()).insertVideo(good);
        // The ids map pairs each family with the story id for its copy; here one family maps to
        // the same id given as the first argument.
        HashMap<String, String> ids = new HashMap<>();
        ids.put(family, "story-after-videos");
        GaltarenClient.getInstance(app()).createStory("story-after-videos", family, ids, "Two clips",
                new ArrayList<Image>(), new ArrayList<>(Arrays.asList(good)));

        awaitWithServices("the story on the backend", () -> backend().stories(family).size() == 1);
        assertNotNull("the next video is still uploaded", backend().attachment(good.uuid));
        assertNull(backend().attachment(lost.uuid));
        // A size of 0 shows lost was removed once its retries ended rather than left at the head.
        assertEquals("the failed video left the queue", 0, queue.size());
    }

    @Test
    public void storyRefusedByServerIsRetriedToItsLimitThenMarkedFailed() throws Exception {
        String ann = backend().createUser("Ann Lee", "ann4@example.com", "secret123");
        String bob = backend().createUser("Bob Ray", "bob4@example.com", "secret123");
        String family = backend().createFamily(ann, "Lees");
        String notMine = backend().createFamily(bob, "Rays");
        openTimeline("ann4@example.com");

        HashMap<String, String> ids = new HashMap<>();
        // The only copy goes to Bob's family, which Ann does not belong to, so the server refuses
        // it.
        ids.put(notMine, "refused-story");
        GaltarenClient.getInstance(app()).createStory(null, family, ids, "Not allowed",
                new ArrayList<Image>(), new ArrayList<Video>());

        // storedStory reads the local record; STATE_ERROR is expected once retries end, and the
        // backend count shows nothing was accepted.
        awaitWithServices("the story marked failed", () -> storedStory("refused-story").state == Story.STATE_ERROR);
        assertEquals(0, backend().stories(notMine).size());
    }

    @Test
    public void postToSeveralFamiliesConfirmsEveryCopy() throws Exception {
        String ann = backend().createUser("Ann Lee", "ann5@example.com", "secret123");
        String lees = backend().createFamily(ann, "Lees");
        String rays = backend().createFamily(ann, "Rays");
        openTimeline("ann5@example.com");
        ConfirmedStories confirmed = new ConfirmedStories();
        // Registered before createStory so no confirmation is missed, and unregistered once both
        // have arrived.
        EventBusHelper.NEW_CONTENT_BUS.register(confirmed);

        // As the composer's family picker hands a post for two families to the client.
        HashMap<String, String> ids = new HashMap<>();
        ids.put(lees, "copy-for-lees");
        ids.put(rays, "copy-for-rays");
        GaltarenClient.getInstance(app()).createStory("copy-for-lees", lees, ids, "Hello both",
                new ArrayList<Image>(), new ArrayList<Video>());

        // Two entries keyed by story id mean each copy was confirmed separately.
        awaitWithServices("both copies confirmed", () -> confirmed.families.size() == 2);
        EventBusHelper.NEW_CONTENT_BUS.unregister(confirmed);
        assertEquals(lees, confirmed.families.get("copy-for-lees"));
        assertEquals(rays, confirmed.families.get("copy-for-rays"));
        // The second copy must exist on the backend as its own story, not only be confirmed
        // locally.
        assertNotNull(backend().story("copy-for-rays"));
    }

    /** Collects the stories the upload service confirms (StoryEvent type 2), by id. */
    public static class ConfirmedStories {
        /**
         * Maps story id to family id; a repeated event for the same id overwrites its entry, so
         * the size counts distinct confirmed copies.
         */
        final Map<String, String> families = new HashMap<>();

        public void onEvent(EventBusHelper.StoryEvent event) {
            // Only events of type 2 whose story is in STATE_DEFAULT are recorded; other event
            // types and stories in any other state are ignored.
            if (event.eventType == 2 && event.story.state == Story.STATE_DEFAULT) {
                families.put(event.story.id, event.story.familyId);
            }
        }
    }

    @Test
    public void commentReachesBackendAndLeavesPending() throws Exception {
        String ann = backend().createUser("Ann Lee", "ann6@example.com", "secret123");
        String family = backend().createFamily(ann, "Lees");
        String story = backend().postStory(ann, family, "Dinner");
        openTimeline("ann6@example.com");

        GaltarenClient.getInstance(app()).createComment("comment-1", story, "Looks good");

        // The backend check comes first; state 2 on the local comment is polled separately, since
        // the two need not change at the same moment.
        awaitWithServices("the comment on the backend", () -> backend().story(story).getAsJsonArray("comments").size() == 1);
        awaitWithServices("the comment confirmed",
                () -> GaltarenDatabaseClient.getInstance(app()).getComment("comment-1").state == 2);
    }

    @Test
    public void queuedUploadSurvivesAppRestart() throws Exception {
        // Offline, so uploadImage leaves the task queued for the reopened queue below to find.
        setNetwork(null);
        Image photo = newPhoto();
        MediaUploader.uploadImage(app(), photo);

        // A new process opens the same queue file.
        ImageUploadQueue reopened = ImageUploadQueue.create(app(), new Gson());
        ImageUploadTask task = reopened.peek();
        assertNotNull(task);
        assertEquals(photo.uuid, task.getId());
        // Matching thumb paths shows the payload comes back from storage with its file reference
        // intact.
        assertEquals(photo.thumb.getPath(), task.getPayload().thumb.getPath());
    }

    /**
     * The same steps as the first test's composer flow, without videos: media into the fragment
     * first, then text, then submit.
     */
    private static void postFromComposer(TimelineActivity timeline, Image photo, String text) {
        Intent result = new Intent()
                .putParcelableArrayListExtra("selected-images", new ArrayList<>(Arrays.asList(photo)))
                .putParcelableArrayListExtra("selected-videos", new ArrayList<Video>());
        timelineFragment(timeline).onActivityResult(1, Activity.RESULT_OK, result);
        ((EditText) timeline.findViewById(R.id.edit_new_post)).setText(text);
        timeline.findViewById(R.id.button_submit).performClick();
    }
}
