/*
 * Holds the app's shared publish/subscribe plumbing: ten static greenrobot EventBus instances and
 * the event classes posted on them. EventBus delivers by the posted object's class, and each bus
 * is a separate instance, so a subscriber receives an event only when it handles that class and is
 * registered on the same bus that posted it. Several events carry no fields and signal by type
 * alone. The classes whose names start with Pusher clean up an escaped JSON string in their
 * constructor before storing it. Most of the rest wrap a model object, often with an id and one of
 * the EVENT_* operation codes.
 */
package com.galtaren.webapp.util;

import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class EventBusHelper {
    
    /**
     * Operation codes stored in the int eventType field of TimelineEvent, StoryEvent,
     * CommentEvent, FamilyEvent, UserEvent and NotificationsEvent; no constructor checks the
     * value, so subscribers must compare against these constants themselves.
     */
    public static final int EVENT_GET = 0;
    public static final int EVENT_CREATE = 1;
    public static final int EVENT_UPDATE = 2;
    public static final int EVENT_DELETE = 3;
    
    /**
     * Each bus keeps its own subscriber registry, so a post on one never reaches subscribers of
     * another; the fields are public and not final, so reassigning one would leave subscribers on
     * the old instance receiving nothing further.
     */
    public static EventBus UI_BUS = new EventBus();
    public static EventBus NETWORK_BUS = new EventBus();
    public static EventBus CROUTON_BUS = new EventBus();
    public static EventBus PUSHER_BUS = new EventBus();
    public static EventBus NEW_CONTENT_BUS = new EventBus();
    public static EventBus IMAGE_PROCESSOR_BUS = new EventBus();
    public static EventBus TASK_QUEUE_BUS = new EventBus();
    public static EventBus IAN_BUS = new EventBus();
    public static EventBus VIDEO_PROCESSOR_BUS = new EventBus();
    public static EventBus STORY_PROGRESS_BUS = new EventBus();
    
    /**
     * Carries no data: subscribers react to the class alone, so it must stay a distinct type even
     * with no members.
     */
    public static class NetworkBroadcastEvent {
    }
    
    public static class NetworkStateChangedEvent {
    }
    
    public static class ForceNetworkCheckEvent {
    }
    
    public static class NewCroutonEvent {
    }
    
    public static class PusherUserFamilyEvent {
        public String eventName;
        public String data;
        
        /**
         * Expects data to be the payload wrapped in one pair of quotes with its inner quotes
         * escaped; data must be non-null and at least two characters long, or substring throws
         * before this.data is set.
         */
        public PusherUserFamilyEvent(String eventName, String data) {
            this.eventName = eventName;

            // Since the data object received is actually an escaped json object, while also being escaped by pusher, and remove the enclosing quotes
            data = data.substring(1, data.length() - 1);
            // For example the raw text "{\"id\":\"7\"}" loses its outer quotes to become
            // {\"id\":\"7\"}, and this replace turns each backslash-quote pair into a plain quote,
            // giving {"id":"7"}.
            data = data.replace("\\\"", "\"");

            Log.e("XX", "Received Pusher Event: " + this.eventName + " from channel: UserFamilies");
            Log.e("XX", "" + data);

            // The parameter was reassigned above, so subscribers read the cleaned string, not the
            // raw one.
            this.data = data;
        }
    }
    
    public static class PusherFamilyNotificationEvent {
        public String eventName;
        public String data;

        public PusherFamilyNotificationEvent(String eventName, String data) {
            this.eventName = eventName;

            // Since the data object received is actually an escaped json object, while also being escaped by pusher, and remove the enclosing quotes
            data = data.substring(1, data.length() - 1);
            // After the quote step, one extra step runs here and not in the other push events: a
            // backslash followed by u and four hex digits loses its backslash, leaving u and the
            // digits as plain text.
            data = data.replace("\\\"", "\"");
            // For some reason pusher is escaping utf-8 characters
            data = data.replace("\\u", "u");


            Log.e("XX", "Received Pusher Event: " + this.eventName + " from channel: FamilyNotification");
            Log.e("XX", "" + data);

            this.data = data;
        }
    }
    
    public static class PusherFamilyUpdateEvent {
        public String eventName;
        public String data;

        public PusherFamilyUpdateEvent(String eventName, String data) {
            this.eventName = eventName;

            // Since the data object received is actually an escaped json object, while also being escaped by pusher, and remove the enclosing quotes
            data = data.substring(1, data.length() - 1);
            data = data.replace("\\\"", "\"");

            Log.e("XX", "Received Pusher Event: " + this.eventName + " from channel: FamilyUpdate");
            Log.e("XX", "" + data);

            this.data = data;
        }
        
    }
    
    /**
     * source records whether the timeline came from SOURCE_DB or SOURCE_API; the constructor
     * stores any int without checking it.
     */
    public static class TimelineUpdateEvent {

        public static final int SOURCE_DB = 0;
        public static final int SOURCE_API = 1;

        public Timeline timeline;
        public int source;
        
        public TimelineUpdateEvent(Timeline timeline, int source) {
            this.timeline = timeline;
            this.source = source;
        }
        
    }
    
    public static class ShowInviteEvent {
    }
    
    public static class NewStoryEvent {
        public Story story;
        public NewStoryEvent(Story story) {
            this.story = story;
        }
    }
    
    public static class NewCommentEvent {
        public Comment comment;
        public NewCommentEvent(Comment comment) {
            this.comment = comment;
        }
    }
    
    public static class PusherFamilyMemberEvent {
        public String familyId;
        public String eventName;
        public String data;

        public PusherFamilyMemberEvent(String familyId, String eventName, String data) {
            this.eventName = eventName;
            this.familyId = familyId;

            // Since the data object received is actually an escaped json object, while also being escaped by pusher, and remove the enclosing quotes
            data = data.substring(1, data.length() - 1);
            data = data.replace("\\\"", "\"");

            Log.e("XX", "Received Pusher Event: " + this.eventName + " from channel: FamilyMember");
            Log.e("XX", "" + data);

            this.data = data;
        }
    }
    
    /**
     * Has no constructor, so both fields start null and the poster must assign them before
     * posting.
     */
    public static class FamilyMembersUpdatedEvent {
        public String familyId;
        public ArrayList<User> members;
    }
    
    /**
     * Cleans data exactly as PusherUserFamilyEvent does and logs the same channel name, but as a
     * separate class it reaches only subscribers registered for this type.
     */
    public static class PusherUserFamiliesEvent {
        public String eventName;
        public String data;

        public PusherUserFamiliesEvent(String eventName, String data) {
            this.eventName = eventName;

            // Since the data object received is actually an escaped json object, while also being escaped by pusher, and remove the enclosing quotes
            data = data.substring(1, data.length() - 1);
            data = data.replace("\\\"", "\"");

            Log.e("XX", "Received Pusher Event: " + this.eventName + " from channel: UserFamilies");
            Log.e("XX", "" + data);

            this.data = data;
        }
    }
    
    /**
     * The two constructors fill disjoint fields: the map form leaves eventType and notification
     * null, and the single-notification form leaves familyNotifications null, so subscribers must
     * check which one was used. Inside this class the String EVENT_CREATE and EVENT_DELETE hide
     * the outer int constants of the same names.
     */
    public static class NewContentNotificationtEvent {
        
        public static final String EVENT_CREATE = "create";
        public static final String EVENT_DELETE = "delete";
        
        public HashMap<String, ArrayList<Notification>> familyNotifications;
        public String eventType;
        public Notification notification;
        
        public NewContentNotificationtEvent(HashMap<String, ArrayList<Notification>> familyNotifications) {
            this.familyNotifications = familyNotifications;
        }
        
        public NewContentNotificationtEvent(String eventType, Notification notification) {
            this.eventType = eventType;
            this.notification = notification;
        }
    }
    
    public static class ImageProcessedEvent {
        public Image image;
        public ImageProcessedEvent(Image image) {
            this.image = image;
        }
    }
    
    public static class ImageUploadedEvent {
        public Image image;
        public ImageUploadedEvent(Image image) {
            this.image = image;
        }
    }
    
    public static class AttachmentProcessedEvent {
        public String storyId;
        public AttachmentProcessedEvent(String storyId) {
            this.storyId = storyId;
        }
    }
    
    public static class NewNotificationEvent {
        public Notification notification;
        
        /**
         * src is used only in the log line; notification must be non-null because its id is read
         * before the field is set.
         */
        public NewNotificationEvent(Notification notification, String src) {
            Log.e("IAN_EVENT", "EVENT :: New Notification ["+ notification.id +"] :: " + src);
            this.notification = notification;
        }
        
    }
    
    public static class NewNotificationsEvent {
        /**
         * The initial empty list is replaced by the constructor argument; a null argument throws
         * at size() in the log call first, so this constructor never leaves the field null.
         */
        public ArrayList<Notification> notifications = new ArrayList<>();
        
        public NewNotificationsEvent(ArrayList<Notification> notifications, String src) {
            Log.e("IAN_EVENT", "EVENT :: New Notifications ["+ notifications.size() +"] :: " + src);
            this.notifications = notifications;
        }
        
    }
    
    public static class SeenNotificationEvent {
        public Notification notification;
        
        public SeenNotificationEvent(Notification notification, String src) {
            Log.e("IAN_EVENT", "EVENT :: Seen Notification ["+ notification.id +"] :: " + src);
            this.notification = notification;
        }
        
    }
    
    public static class RemoveNotificationEvent {
        public Notification notification;
        
        public RemoveNotificationEvent(Notification notification, String src) {
            Log.e("IAN_EVENT", "EVENT :: Remove Notification ["+ notification.id +"] :: " + src);
            this.notification = notification;
        }
        
        
    }
    
    /**
     * Carries both the object and its id, and nothing here requires either to be set or ties them
     * to eventType, so subscribers decide which to read; StoryEvent, CommentEvent, FamilyEvent and
     * UserEvent share this shape.
     */
    public static class TimelineEvent {
        public Timeline timeline;
        public String timelineId;
        public int eventType;

        public TimelineEvent(Timeline timeline, String timelineId, int eventType) {
            this.timeline = timeline;
            this.timelineId = timelineId;
            this.eventType = eventType;
        }
    }
    
    public static class StoryEvent {
        public Story story;
        public String storyId;
        public int eventType;

        public StoryEvent(Story story, String storyId, int eventType) {
            this.story = story;
            this.storyId = storyId;
            this.eventType = eventType;
        }
    }
    
    public static class CommentEvent {
        public Comment comment;
        public String commentId;
        public int eventType;

        public CommentEvent(Comment comment, String commentId, int eventType) {
            this.comment = comment;
            this.commentId = commentId;
            this.eventType = eventType;
        }
    }
    
    public static class FamilyEvent {
        public Family family;
        public String familyId;
        public int eventType;

        public FamilyEvent(Family family, String familyId, int eventType) {
            this.family = family;
            this.familyId = familyId;
            this.eventType = eventType;
        }
    }
    
    /**
     * Unlike UserEvent it carries no id or operation code; the class itself is the signal.
     */
    public static class PremiumEvent {
        public User user;

        public PremiumEvent(User user) {
            this.user = user;
        }
    }
    
    public static class UserEvent {
        public User user;
        public String userId;
        public int eventType;

        public UserEvent(User user, String userId, int eventType) {
            this.user = user;
            this.userId = userId;
            this.eventType = eventType;
        }
    }
    
    /**
     * Unlike NewNotificationsEvent it logs nothing and tags the list with an EVENT_* code instead
     * of a source string.
     */
    public static class NotificationsEvent {
        public ArrayList<Notification> notifications;
        public int eventType;
        
        public NotificationsEvent(ArrayList<Notification> notifications, int eventType) {
            this.notifications = notifications;
            this.eventType = eventType;
        }
    }

}
