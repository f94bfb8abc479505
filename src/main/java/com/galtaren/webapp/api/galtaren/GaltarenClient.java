/*
 * Combines a local data store, a remote API client and two upload queues behind one process-wide
 * instance that is created from the application context. Writes such as new comments and stories
 * go to the local store first, are announced on NEW_CONTENT_BUS, and are then handed to an upload
 * queue or sent to the API. Reads usually answer from local data at once, then refresh from the
 * API, save the reply, and send the newer result either through the caller's callback or as a bus
 * event. The instance also subscribes to the image, video and push buses, and its handlers at the
 * end write incoming notifications, stories, comments, images and members into the local store.
 */
package com.galtaren.webapp.api.galtaren;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.FamilyMember;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.StoryDeserializer;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.api.galtaren.wrapper.NotificationWrapper;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.queue.CommentUploadQueue;
import com.galtaren.webapp.queue.StoryUploadQueue;
import com.galtaren.webapp.task.CommentUploadTask;
import com.galtaren.webapp.task.StoryUploadTask;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GaltarenClient {

    /**
     * Source tags set on stories, comments and timeline events to show where data came from. Some
     * calls below use the raw numbers 0 and 1, which equal SOURCE_BOTH and SOURCE_LOCAL.
     */
    public static final int SOURCE_BOTH = 0;
    public static final int SOURCE_LOCAL = 1;
    public static final int SOURCE_REMOTE = 2;

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static GaltarenClient INSTANCE = null;

    /**
     * Local store used for every read here and written before or alongside each remote call.
     */
    private final GaltarenDataClient dataClient;
    private final GaltarenApiClient  apiClient;
    /**
     * Queues that receive upload tasks for stories and comments already saved locally; each is
     * given its own Gson instance.
     */
    private final StoryUploadQueue    storyQueue;
    private final CommentUploadQueue  commentQueue;

    /**
     * Only getInstance calls this, so there is one set of queues and one bus registration per
     * process.
     */
    private GaltarenClient(Context context) {
        this.dataClient = GaltarenDataClient.getInstance(context);
        this.apiClient = GaltarenApiClient.getInstance();
        this.storyQueue = StoryUploadQueue.getInstance(context, new Gson());
        this.commentQueue = CommentUploadQueue.getInstance(context, new Gson());

        registerEventBuses();
    }

    /**
     * Keeps the application context, so the singleton never holds an Activity; the context
     * argument is ignored after the first call.
     */
    public static GaltarenClient getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GaltarenClient(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private void registerEventBuses() {
        unRegisterEventBuses();
        // Registers this object so the onEvent and onEventBackgroundThread handlers below receive
        // events; NEW_CONTENT_BUS and IAN_BUS are only posted to from here.
        EventBusHelper.IMAGE_PROCESSOR_BUS.register(this);
        EventBusHelper.PUSHER_BUS.register(this);
        EventBusHelper.VIDEO_PROCESSOR_BUS.register(this);
    }

    public void unRegisterEventBuses() {
    }

    public User getCurrentUser() {
        return this.dataClient.getCurrentUser();
    }

    public void setCurrentUser(User currentUser) {
        this.dataClient.setCurrentUser(currentUser);
    }

    /**
     * The caller supplies commentId, so the local row and the queued upload task share one id. The
     * timestamp uses Joda's ISO 8601 form with milliseconds and zone offset.
     */
    public void createComment(String commentId, String storyId, String commentText) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTime();
        DateTime dt = DateTime.now();
        String timestamp = dt.toString(parser);
        Comment comment = new Comment();
        comment.id = commentId;
        comment.storyId = storyId;
        comment.text = commentText;
        comment.pending = true;
        comment.state = Comment.STATE_PENDING;
        // A current user must already be stored; if getCurrentUser returns null, this line throws
        // before anything is saved.
        comment.posterId = getCurrentUser().id;
        comment.timestamp = timestamp;

        dataClient.insertComment(comment);

        EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.NewCommentEvent(comment));

    /* Enqueue comment */
        commentQueue.add(new CommentUploadTask(commentId, comment));
    }


    /**
     * familyStoryIds maps a family id to the story id to use in that family. The original story
     * and one copy per entry are saved locally, but only the original and the map go to the upload
     * task.
     */
    public void createStory(String originalStoryId,
                            String originalFamilyId,
                            HashMap<String, String> familyStoryIds,
                            String body,
                            ArrayList<Image> images,
                            ArrayList<Video> videos) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTime();
        DateTime dt = DateTime.now();
        String timestamp = dt.toString(parser);
        Story story = new Story();
        story.id = originalStoryId;
        story.familyId = originalFamilyId;
        story.images = images;
        story.videos = videos;
        story.text = body;
        // Unlike createComment, the pending flag is false here even though state is STATE_PENDING.
        story.pending = false;
        story.state = Story.STATE_PENDING;
        story.timestamp = timestamp;
        story.posterId = getCurrentUser().id;

    /* Storage in local db */
        if (originalStoryId != null) {
            // The original story is posted with postSticky and stored only when it has an id; the
            // per-family copies below are stored either way.
            EventBusHelper.NEW_CONTENT_BUS.postSticky(new EventBusHelper.NewStoryEvent(story));
            dataClient.insertStory(story);
        }

        ArrayList<Story> storyWithMultipleGroups = new ArrayList<Story>();
        // Example: a map of {"f2": "s2", "f3": "s3"} yields two copies, story s2 in family f2 and
        // story s3 in family f3, each with its own copies of the media whose storyId is s2 or s3.
        for (Map.Entry<String, String> entry : familyStoryIds.entrySet()) {
            Story nStory = new Story();
            nStory.id = entry.getValue();
            nStory.familyId = entry.getKey();
            nStory.text = story.text;
            nStory.pending = story.pending;
            nStory.state = story.state;
            nStory.timestamp = story.timestamp;
            nStory.posterId = story.posterId;

            // images and videos from the caller must be non-null, and a new Story must start with
            // lists that can be added to.
            for (Image image : story.images) {
                Image nImage = new Image(image);
                nImage.storyId = nStory.id;
                nStory.images.add(nImage);
            }
            for (Video video : story.videos) {
                Video nVideo = new Video(video);
                nVideo.storyId = nStory.id;
                nStory.videos.add(nVideo);
            }

            storyWithMultipleGroups.add(nStory);
        }

        // Copies go in as one batch, and an empty map inserts an empty list. The queued task then
        // carries only the original story and the id map.
        dataClient.insertStories(storyWithMultipleGroups);

    /* Enqueue story */
        storyQueue.add(new StoryUploadTask(originalStoryId, story, familyStoryIds));
    }

    /**
     * Removes the member only from the local store; no API call is made.
     */
    public void kickFamilyMember(User user) {
        dataClient.deleteFamilyMember(new FamilyMember(user));
    }

    /**
     * Keys are user ids, so if two members share an id, the one read last is kept.
     */
    public HashMap<String, User> getFamilyMembers(String familyId) {
        Cabin.log("GaltarenClient", "Get Family Members for Family %s", familyId);
        ArrayList<User> members = dataClient.getMembers(familyId);
        HashMap<String, User> membersMap = new HashMap<>();
        for (User member : members) {
            membersMap.put(member.id, member);
        }
        return membersMap;
    }

    public Family getFamily(String familyId) {
        return dataClient.getFamily(familyId);
    }

    /**
     * Deletes locally first and posts the delete event at once without waiting for the server. The
     * analytics event is sent only when the API call succeeds, and a failed call leaves the local
     * delete in place.
     */
    public void deleteStory(final Story story) {
        dataClient.deleteStory(story);
        apiClient.deleteStory(story.id, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {

                Properties params = new Properties();
                params.putValue("by", getCurrentUser().id);
                AnalyticsHelper.getInstance().track("Delete story", params);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.StoryEvent(story, story.id, EventBusHelper.EVENT_DELETE));
    }

    public void insertFamily(Family family) {
        dataClient.insertFamily(family);
        // Posts a FamilyEvent with type 0 after each local insert; createFamily's own insert does
        // not post one.
        EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.FamilyEvent(family, family.id, 0));
    }

    public Family getFirstFamily() {
        // Throws if no families are stored locally, because get(0) is called on an empty list.
        return dataClient.getFamilies().get(0);
    }

    public void insertImage(Image image) {
        dataClient.insertImage(image);
    }

    public void insertVideo(Video video) {
        dataClient.insertVideo(video);
    }

    /**
     * The returned family is marked justCreated before the caller sees it, and it is saved locally
     * only when the server supplied an id. cb may be null.
     */
    public void createFamily(String newGroupName, final Callback<Family> cb) {
        apiClient.createFamily(newGroupName, new Callback<Family>() {
            @Override
            public void success(Family family, Response response) {
                family.justCreated = true;
                if (family.id != null) {
                    dataClient.insertFamily(family);
                }

                if (cb != null) {
                    cb.success(family, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * cb can be called twice: first with the stored user and a null Response, then with the API
     * user if that user differs. cb must be non-null, and an API failure is still reported even
     * after the stored user was delivered.
     */
    public void fetchUser(Callback<User> cb) {
    /* Get from db and send to UI immediately. */
        final User dbUser = dataClient.getCurrentUser();
        if (dbUser != null) {
            cb.success(dbUser, null);
        }

    /* Get from api, and resend. */
        final Callback<User> callback = cb;
        apiClient.getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // With stored user A, an API reply equal to A causes no second callback and no
                // write, while a different reply is stored, its families are saved, and cb is
                // called again.
                if (dbUser == null || !dbUser.equals(user)) {
                    setCurrentUser(user);
                    insertNewUser(user);
                    callback.success(user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public User getFamilyMember(String posterId) {
        return dataClient.getMember(posterId);
    }

    /**
     * The API update is sent with no callback, and the local write happens straight away whatever
     * the server answers.
     */
    public void updateFamily(Family family) {
        apiClient.updateFamily(family.id, family.name, null);
        dataClient.insertFamily(family);
    }

    public void leaveFamily(Family family) {
        // Same pattern as updateFamily: a remote call with no callback, followed at once by the
        // local delete.
        apiClient.leaveFamily(family.id, null);
        dataClient.deleteFamily(family);
    }

    public void resetFamilyInviteToken(String id, final Callback<Family> callback) {
        apiClient.resetFamilyInviteToken(id, new Callback<Family>() {
            @Override
            public void success(Family family, Response response) {
                // The family returned with the new token overwrites the stored copy before the
                // caller is told.
                dataClient.insertFamily(family);
                if (callback != null) {
                    callback.success(family, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * Updates reuse the same insert calls that store new rows.
     */
    public void updateStories(ArrayList<Story> stories) {
        dataClient.insertStories(stories);
    }

    public void updateComment(String id, Comment comment) {
        dataClient.insertComment(comment);
    }

    public void updateImage(String uuid) {
    }

    public void updateVideo(String uuid) {
    }

    /**
     * The one-element array lets the anonymous callback read and set the flag showing that a local
     * answer was already given. Because the flag starts false, the local path always answers
     * through cb, and the remote reply then goes out as a UserEvent instead of a second cb call.
     */
    public void getUserFamilies(final CancelableCallback cb) {
        final boolean[] returnedUserFamilies = {false};

    /* Return locally get UserFamilies, for this user,
     * if we get one, then, we consider them the source of truth.
     */
        User user = getCurrentUser();
        if (user != null) {
            List<Family> families = dataClient.getFamilies();
            // Stored families replace the user's list only when there are some; user.families must
            // be non-null for the check that follows.
            if (families.size() > 0) {
                user.families = new ArrayList<Family>(families);
            }
            if (user.families.size() > 0) {
                if (returnedUserFamilies[0]) {
                    EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.UserEvent(user, user.id, EventBusHelper.EVENT_GET));
                } else {
                    if (cb != null) {
                        cb.success(user, null);
                    }
                }
                returnedUserFamilies[0] = true;
            }

      /* Make sure our current user has access to the updated families*/
            setCurrentUser(user);
        }

    /* Make Remote API call */
        apiClient.getUserFamilies(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The same user object is stored through the data client twice, once directly and
                // once through setCurrentUser.
                dataClient.setCurrentUser(user);
                setCurrentUser(user);

                // Posts one sticky notifications event for each family, using that family's
                // notifications and an empty tag.
                for (Family family : user.families) {
                    Log.e("NewNotificationsEvent", "3");
                    EventBusHelper.IAN_BUS.postSticky(new EventBusHelper.NewNotificationsEvent(family.notifications, ""));
                }
                if (returnedUserFamilies[0]) {
                    EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.UserEvent(user, user.id, EventBusHelper.EVENT_GET));
                } else {
                    if (cb != null) {
                        cb.success(user, response);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure reaches cb only if no local answer was given; otherwise the stale
                // local result stands.
                if (!returnedUserFamilies[0] && cb != null) {
                    cb.failure(error);
                }
            }
        });
    }

    /**
     * Fills the cached user's families from the local store only when the list is empty, then
     * saves the user. It needs a current user with a non-null families list.
     */
    public ArrayList<Family> getUserFamilies() {
        User user = getCurrentUser();

        if (user.families.size() == 0) {
            List<Family> families = dataClient.getFamilies();
            user.families = new ArrayList<Family>(families);
      /* Make sure our current user has access to the updated families*/
            setCurrentUser(user);
        }
        return user.families;
    }

    public void getMember(String familyId, String posterId, Callback<User> cb) {
        // Reads only the local store; a missing member is reported as failure(null), so failure
        // handlers must allow a null error.
        User member = dataClient.getMember(posterId);
        if (member != null) {
            cb.success(member, null);
        } else {
            cb.failure(null);
        }
    }

    /**
     * The returned list is the empty one created here. Fetched notifications arrive only through
     * cb, with a null Response, and as a NotificationsEvent tagged SOURCE_REMOTE; the flag is
     * still false when checked, so the request is always made.
     */
    public ArrayList<Notification> getNotifications(String familyId, final Callback<ArrayList<Notification>> cb) {
        final boolean[] notificationsFound = {false};
        ArrayList<Notification> notifications = new ArrayList<Notification>();

        if (!notificationsFound[0]) {
            apiClient.getNotifications(familyId, new Callback<ArrayList<Notification>>() {

                @Override
                public void success(ArrayList<Notification> notifications, Response response) {
                    EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.NotificationsEvent(notifications, SOURCE_REMOTE));
                    if (cb != null) {
                        cb.success(notifications, null);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (cb != null) {
                        cb.failure(error);
                    }
                }
            });
        }
        return notifications;
    }

    /**
     * Results can go out in three ways: a local page sent to cb, a remote page posted only as a
     * TimelineUpdateEvent, and an immediate reread of local data. cb is called only from the local
     * path, and only after the notifications request succeeds.
     */
    public void getFamilyTimelineWithPagination(final String familyId,
                                                final String beforeTimestamp,
                                                final String afterTimestamp,
                                                int pageSize,
                                                final int requestSource,
                                                final Callback<Timeline> cb) {
        ArrayList<Notification> notifications = new ArrayList<>();
        // One-element array so the notifications callback can reach the local timeline.
        final Timeline[] finalTimeline = new Timeline[1];

        /* Return the local timeline for this family first. */
        Timeline timeline;

        if ((timeline = dataClient.getTimeline(familyId, beforeTimestamp,
                afterTimestamp, pageSize)) != null) {
            // A local page with no family or zero stories is skipped, so cb is not called from
            // this path and the remote request below is still made.
            if (timeline.family != null && timeline.stories.size() > 0) {
                finalTimeline[0] = timeline;

                apiClient.getNotifications(timeline.family.id, new Callback<ArrayList<Notification>>() {
                    @Override
                    public void success(ArrayList<Notification> notifications, Response response) {
                        finalTimeline[0].notifications = notifications;

                        if (finalTimeline[0].notifications != null) {
                            Log.e("NewNotificationsEvent", "2");
                            EventBusHelper.IAN_BUS.post(new EventBusHelper.NewNotificationsEvent(finalTimeline[0].notifications, "LocalClient :: Get Family Timeline With Pagination"));
                        }

                        if (cb != null) {
                            // cb receives the timeline before its stories and comments are marked
                            // SOURCE_LOCAL; the event posted after the marking carries
                            // SOURCE_BOTH.
                            cb.success(finalTimeline[0], null);
                        }

                        for (Story story : finalTimeline[0].stories) {
                            story.source = SOURCE_LOCAL;
                            for (Comment comment : story.comments) {
                                comment.source = SOURCE_LOCAL;
                            }
                        }
                        EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.TimelineUpdateEvent(finalTimeline[0], SOURCE_BOTH));
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }
        // The flag is created for each remote timeline call, so every call allows at most one
        // follow-up page. It is local to this call, so overlapping timeline requests don't share
        // it.
        final boolean[] paginated = {false};

    /* Make Remote API call */
        apiClient.getFamilyTimelineWithPagination(familyId, beforeTimestamp, afterTimestamp, pageSize, new Callback<Timeline>() {
            @Override
            public void success(final Timeline timeline, Response response) {
                // Each remote page, follow-up pages included, is stored before notifications are
                // fetched.
                dataClient.insertTimeline(timeline);
                // Keeps this callback so a follow-up request can reuse it.
                final Callback thisCallback = this;

                apiClient.getNotifications(timeline.family.id, new Callback<ArrayList<Notification>>() {
                    @Override
                    public void success(ArrayList<Notification> notifications, Response response) {
                        timeline.notifications = notifications;

                        // Fewer than 10 stories and no follow-up yet sends one more request for a
                        // 10-story page from the same page start (no "after" bound). It reuses
                        // this same callback, so that reply is inserted and gets notifications
                        // again. A 4-story page triggers one follow-up; since the flag is already
                        // true, that reply always takes the else branch.
                        if (timeline.stories.size() < 10 && !paginated[0]) {
                            apiClient.getFamilyTimelineWithPagination(familyId, beforeTimestamp, null, 10, thisCallback);
                            paginated[0] = true;
                        } else {
                            paginated[0] = true;
                            // insertFamily also posts a FamilyEvent, so subscribers get that event
                            // before the timeline update.
                            insertFamily(timeline.family);

                            for (Story story : timeline.stories) {
                                // 0 is the value of SOURCE_BOTH.
                                story.source = 0;
                                for (Comment comment : story.comments) {
                                    comment.source = 0;
                                }
                            }

                            if (timeline.notifications != null) {
                                Log.e("NewNotificationsEvent", "1");
                                EventBusHelper.IAN_BUS.post(new EventBusHelper.NewNotificationsEvent(timeline.notifications, "LocalClient :: Get Family Timeline With Pagination from API"));
                            }

                            // 1 is the value of SOURCE_LOCAL, even though this page came from the
                            // API.
                            EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.TimelineUpdateEvent(timeline, 1));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }


            @Override
            public void failure(RetrofitError error) {

            }
        });


    /* Try to return one more local Timeline */
        final Timeline dbTimeline = dataClient.getTimeline(familyId,
                beforeTimestamp, afterTimestamp, pageSize);
        // Runs right after the remote request is started, not after its reply, so it rereads the
        // same local page as before. dbTimeline may be null and is posted as it is.
        EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.TimelineUpdateEvent(dbTimeline, 0));
    }

    /**
     * Saves only the user's families; the user record itself is stored through setCurrentUser.
     */
    public void insertNewUser(User user) {
        dataClient.insertFamilies(user.families);
    }

  /*
   ************************************************************
   * Logic manager for Events
   ************************************************************
   */

    public void onEvent(EventBusHelper.SeenNotificationEvent event) {
    }

    /**
     * Any notification is forwarded to IAN_BUS first. A "story" event deserializes
     * notification.content with StoryDeserializer, while a "comment" event stores the comment
     * object already on the notification. eventType must be non-null whenever a notification is
     * present.
     */
    public void onEventBackgroundThread(EventBusHelper.NewContentNotificationtEvent event) {
        String eventType = event.eventType;
        Notification notification = event.notification;
        // A new Gson with the story adapter is built for each event.
        Gson gson = new GsonBuilder().registerTypeAdapter(Story.class, new StoryDeserializer()).create();

        if (notification != null) {
            EventBusHelper.IAN_BUS.post(new EventBusHelper.NewNotificationEvent(notification, "LocalClient :: NewContentNotificationtEvent"));
        }

        if (notification != null && eventType.equals("story")) {
            Story story = gson.fromJson(notification.content, Story.class);
            dataClient.insertStory(story);
        } else if (notification != null && eventType.equals("comment")) {
            dataClient.insertComment(notification.comment);
        }
    }

    public void onEventBackgroundThread(EventBusHelper.ImageUploadedEvent event) {
        // Stores the image carried by the upload event, which records the result of the upload
        // locally.
        dataClient.insertImage(event.image);
    }

    /**
     * Parses the member JSON, stores the member under the given family, and then reposts the raw
     * JSON string, not the parsed user, on NEW_CONTENT_BUS.
     */
    public void onEventBackgroundThread(EventBusHelper.PusherFamilyMemberEvent event) {
        String familyId = event.familyId;
        String data = event.data;

        Gson gson = new GsonBuilder().create();
        User member = gson.fromJson(data, User.class);
        dataClient.insertMember(member, familyId);
        EventBusHelper.NEW_CONTENT_BUS.post(data);
    }

    public void onEventBackgroundThread(EventBusHelper.PusherFamilyNotificationEvent event) {
        String eventType = event.eventName;
        String data = event.data;

        Gson gson = new GsonBuilder().registerTypeAdapter(Story.class, new StoryDeserializer()).create();
        // data is expected to contain a notification object, since its fields are read directly
        // without a null check.
        NotificationWrapper notificationResponse = gson.fromJson(data, NotificationWrapper.class);
        Notification notification = notificationResponse.notification;

        // contentType chooses the model, and only "create" events are stored; stories use the
        // custom deserializer and comments use plain Gson mapping.
        if (notification.contentType != null && notification.contentType.equals("story")) {
            if (eventType.equals("create")) {
                Story story = gson.fromJson(notification.content, Story.class);
                dataClient.insertStory(story);
            } else if (eventType.equals("delete")) {
            }
        } else if (notification.contentType != null && notification.contentType.equals("comment")) {
            if (eventType.equals("create")) {
                Comment comment = gson.fromJson(notification.content, Comment.class);
                dataClient.insertComment(comment);
            }
        }
    }

    /**
     * Forwards any notification to IAN_BUS, stores a story only for "update" events on story
     * content, and always posts the notification, which may be null, on NEW_CONTENT_BUS.
     */
    public void onEventBackgroundThread(EventBusHelper.PusherFamilyUpdateEvent event) {
        String eventType = event.eventName;
        String data = event.data;

        Gson gson = new GsonBuilder().registerTypeAdapter(Story.class, new StoryDeserializer()).create();
        NotificationWrapper notificationResponse = gson.fromJson(data, NotificationWrapper.class);
        Notification notification = notificationResponse.notification;

        if (notification != null) {
            EventBusHelper.IAN_BUS.post(new EventBusHelper.NewNotificationEvent(notification, "LocalClient :: PusherFamilyUpdateEvent"));
        }

        if (notification != null && notification.contentType != null &&
                notification.contentType.equals("story") &&
                eventType.equals("update")) {
            Story story = gson.fromJson(notification.content, Story.class);
            dataClient.insertStory(story);
        }

        EventBusHelper.NEW_CONTENT_BUS.post(notification);
    }

    /**
     * Local data is cleared right after the remote logout starts, without waiting for cb, so local
     * data is gone even if the server call fails.
     */
    public void logout(Context context, Callback<Object> cb) {
        apiClient.logout(context, cb);
        dataClient.clearAllData();
    }
}
