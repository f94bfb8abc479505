/*
 * Runs the app's open timeline against the test backend and its realtime server. It checks that
 * changes made by another family member arrive without a refresh. Each test opens the timeline as
 * one member and waits until the app is subscribed to the family's channel. It then acts as the
 * other member, through send with that member's session cookie or through backend helpers. Finally
 * it polls the timeline or the app's stores for the result.
 */
package com.galtaren.webapp;

import android.net.ConnectivityManager;

import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.pusher.client.connection.ConnectionState;

import org.java_websocket.WebSocket;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What another member does on the backend reaches the open timeline through the realtime
 * server, without a refresh.
 */
public class RealtimeTest extends AppTestCase {

    @After
    public void closeTimelines() {
        // Closes any timeline a test left open, so none carries into the next test.
        closeOpenTimelines();
    }

    @Test
    public void anotherMembersStoryCommentAndDeletionShowOnOpenTimeline() throws IOException {
        String ann = backend().createUser("Ann Lee", "ann@example.com", "secret123");
        String bob = backend().createUser("Bob Lee", "bob@example.com", "secret123");
        String family = backend().createFamily(ann, "Lees");
        backend().addMember(family, bob);
        TimelineActivity timeline = openTimeline("ann@example.com");
        // The channel name is families-<family id>-notifications. The test waits for the
        // subscription so no event is sent before the app listens.
        idleUntil("the realtime subscription",
                () -> sServers.realtime.isSubscribed("families-" + family + "-notifications"));

        // Bob's app uploads a photo and posts it.
        String bobCookie = backend().createSession(bob);
        // The attachment is uploaded before the story that imports it by its id, bob-photo, at
        // position 0.
        send(bobCookie, "PUT", "v2/attachment/bob-photo", new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("is_final", "false")
                .addFormDataPart("is_full_res", "false")
                .addFormDataPart("attachment", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), "jpeg"))
                .build());
        send(bobCookie, "PUT", "v2/story/bob-story", new FormEncodingBuilder()
                .add("text", "From Bob").add("families", family + ":bob-story")
                .add("import_attachments", "bob-photo").add("order[bob-photo]", "0").build());

        idleUntil("Bob's story on the timeline", () -> storyInTimeline(timeline, "From Bob") != null);
        // The story must arrive with its one photo. The photo must also be written to local
        // storage.
        assertEquals("its photo", 1, storyInTimeline(timeline, "From Bob").images.size());
        idleUntil("Bob's story stored with its photo",
                () -> GaltarenDataClient.getInstance(app()).getImages("bob-story").size() == 1);

        // The comment is posted through a backend helper and must appear under the story without a
        // refresh.
        backend().postComment(bob, "bob-story", "Nice light");
        idleUntil("Bob's comment under it", () -> hasComment(storyInTimeline(timeline, "From Bob"), "Nice light"));

        // DELETE carries no body, so null is passed.
        send(bobCookie, "DELETE", "v2/story/bob-story", null);
        idleUntil("the story gone", () -> storyInTimeline(timeline, "From Bob") == null);
    }

    @Test
    public void realtimeUpdatesResumeWhenTheNetworkReturns() {
        String ann = backend().createUser("Ann Ray", "ann.ray@example.com", "secret123");
        String bob = backend().createUser("Bob Ray", "bob.ray@example.com", "secret123");
        String family = backend().createFamily(ann, "Rays");
        backend().addMember(family, bob);
        TimelineActivity timeline = openTimeline("ann.ray@example.com");
        String channel = "families-" + family + "-notifications";
        idleUntil("the realtime subscription", () -> sServers.realtime.isSubscribed(channel));

        // The connection drops with the network, and the network comes back.
        setNetwork(null);
        for (WebSocket socket : sServers.realtime.connections()) socket.close(1001, "network lost");
        // Waits until the client sees the drop, so the reconnect below follows the network's
        // return.
        idleUntil("the connection lost", () -> PusherService.getInstance().getConnectionStatus() == ConnectionState.DISCONNECTED);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // A new subscription on the same channel shows the app reconnected by itself.
        idleUntil("subscribed again", () -> sServers.realtime.isSubscribed(channel));

        // A story posted after the reconnect shows that events flow again.
        backend().postStory(bob, family, "Back online");
        idleUntil("Bob's story on the timeline", () -> storyInTimeline(timeline, "Back online") != null);
    }

    @Test
    public void memberWhoJoinsIsAddedToTheFamily() {
        String ann = backend().createUser("Ann Fox", "ann.fox@example.com", "secret123");
        String cid = backend().createUser("Cid Fox", "cid.fox@example.com", "secret123");
        String family = backend().createFamily(ann, "Foxes");
        openTimeline("ann.fox@example.com");
        // Membership changes come on the separate families-<family id>-members channel.
        idleUntil("the realtime subscription", () -> sServers.realtime.isSubscribed("families-" + family + "-members"));

        backend().addMember(family, cid);
        // The app's member list for the family must now contain the new member's id.
        idleUntil("Cid among the members",
                () -> GaltarenClient.getInstance(app()).getFamilyMembers(family).containsKey(cid));
    }

    private static boolean hasComment(Story story, String text) {
        // Returns true at the first comment whose text matches exactly, and false if none does.
        for (Comment c : story.comments) if (text.equals(c.text)) return true;
        return false;
    }

    /** A request as another member's app sends it, with that member's session cookie. */
    private static void send(String cookie, String method, String path, RequestBody body) throws IOException {
        // The full url is the backend's base url, then /api/, then the path. For example,
        // v2/story/bob-story becomes <base>/api/v2/story/bob-story.
        Request request = new Request.Builder().url(backend().getBaseUrl() + "/api/" + path)
                .header("Cookie", cookie).method(method, body).build();
        Response response = new OkHttpClient().newCall(request).execute();
        // Any answer outside 2xx fails the test, with the method, path and status code in the
        // message.
        assertTrue(method + " " + path + ": " + response.code(), response.isSuccessful());
        // Closes the body, since the response content is not read.
        response.body().close();
    }
}
