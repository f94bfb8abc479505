/*
 * Holds shared keys as plain constants with no logic: intent and notification keys, remote
 * version-check keys, content provider URIs, SQLite table names and the column names of each
 * table. Code that reads or writes these stores depends on the exact strings, so changing one
 * silently breaks any matching query, key lookup or URI. Column strings such as id,
 * complete_object, seen, state and pending repeat across tables; each one names a separate column
 * in its own table.
 */
package com.galtaren.webapp.api.galtaren;

public class Consts {
    public static final String GALTAREN_INVITE_EMAIL = "invites@app-host.example";

    public static final String EXTRA_MESSAGE_KEY = "extra_message";
    /**
     * If passed to NotificationManager.notify, a repeated id replaces the notification already
     * shown instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;

    public static String HEADER_SET_COOKIE = "Set-Cookie";

    public static final String FAMILY_MEMBER_HAS_LEFT = "family_member_has_left";

    /**
     * Contains a space, unlike the other keys, so it must be matched exactly as written.
     */
    public static final String LOAD_FRAGMENT_FOR_FAMILY = "load family";

    /**
     * The three event strings are lower-case words, and String.equals comparisons against them are
     * case-sensitive.
     */
    public static final String NOTIFICATION_EVENT_CREATE = "create";
    public static final String NOTIFICATION_EVENT_UPDATE = "update";
    public static final String NOTIFICATION_EVENT_DELETE = "delete";

    /**
     * Content type names are lower-case singular nouns, distinct from the capitalised table names
     * further down.
     */
    public static final String CONTENT_TYPE_STORY = "story";
    public static final String CONTENT_TYPE_COMMENT = "comment";

    // Version check keys
    public static final String REQUIRED_BUILD_NUMBER = "requiredBuildNumber";
    /**
     * These keys are camelCase, unlike the snake_case column names below, and must match their
     * source keys character for character.
     */
    public static final String UPGRADE_URL = "upgradeURL";
    public static final String UPGRADE_ALERT_TITLE = "alertTitle";
    public static final String UPGRADE_MESSAGE = "upgradeMessage";
    public static final String UPGRADE_BUTTON_TITLE = "alertButtonTitle";
    public static final String UPGRADE_BUTTON_CANCEL = "alertCancelButtonTitle";
    public static final String UPGRADE_CANCELLABLE = "cancellable";
    public static final String VERSION_PRODUCTION = "production";
    public static final String VERSION_BETA = "beta";

    /**
     * A template with exactly one %s placeholder, so String.format needs one argument; with the
     * argument beta it yields a URL ending in version-check-beta.json.
     */
    public static final String GALTAREN_APP_VERSION_URL =
            "http://www.app-host-beta.example/android-shutdown/version-check-%s.json";

    /**
     * The primary key column is _id, which is a different string from the id column declared for
     * each model below, so the two cannot be swapped in a query.
     */
    public static final String GALTAREN_DB_PRIMARY_KEY = "_id";

    // Content Provider Uris
    public static final String GALTAREN_CONTENT_USER =
            "content://com.galtaren.webapp.data.contentURI/User";
    /**
     * Each content URI is the same authority plus a path segment equal to the matching table name
     * constant; for example, the Timeline URI ends in /Timeline, the same as TIMELINE_TABLE_NAME.
     */
    public static final String GALTAREN_CONTENT_TIMELINE =
            "content://com.galtaren.webapp.data.contentURI/Timeline";
    public static final String GALTAREN_CONTENT_NOTIFICATION =
            "content://com.galtaren.webapp.data.contentURI/Notification";

    public static final String GALTAREN_CONTENT_COMMENT =
            "content://com.galtaren.webapp.data.contentURI/Comment";

    public static final String GALTAREN_CONTENT_FAMILY =
            "content://com.galtaren.webapp.data.contentURI/Family";
    public static final String GALTAREN_CONTENT_MEMBER =
            "content://com.galtaren.webapp.data.contentURI/Member";
    public static final String GALTAREN_CONTENT_STORY =
            "content://com.galtaren.webapp.data.contentURI/Story";
    public static final String GALTAREN_CONTENT_IMAGE =
            "content://com.galtaren.webapp.data.contentURI/Image";
    /**
     * VideoSource has a table name below but no content URI in this class.
     */
    public static final String GALTAREN_CONTENT_VIDEO =
            "content://com.galtaren.webapp.data.contentURI/Video";


    // Table names
    public static final String TABLE_USER_NAME = "User";
    public static final String TIMELINE_TABLE_NAME = "Timeline";
    public static final String NOTIFICATION_TABLE_NAME = "Notification";

    public static final String COMMENT_TABLE_NAME = "Comment";

    public static final String NAME_FAMILY_TABLE = "Family";
    public static final String NAME_MEMBER_TABLE = "Member";
    public static final String STORY_TABLE_NAME = "Story";
    public static final String IMAGE_TABLE_NAME = "Image";

    public static final String VIDEO_TABLE_NAME = "Video";
    /**
     * The last two constants of this class are named for this table.
     */
    public static final String VIDEOSOURCE_TABLE_NAME = "VideoSource";

    // Paged Content Keys
    public static final String TIMELINE_ID = "id";
    public static final String TIMELINE_STORIES = "stories";
    public static final String TIMELINE_STORY_CONTENT = "story_content";
    public static final String TIMELINE_NOTIFICATIONS = "notifications";
    public static final String TIMELINE_NOTIFICATION_CONTENT = "notification_content";
    public static final String TIMELINE_NEXT_PAGE = "next_page";

    // User model database fields
    public static final String USER_TABLE_ID = "id";
    /**
     * Despite its name, this is the name column of the user table, not a table name;
     * TABLE_USER_NAME holds the table name.
     */
    public static final String USER_TABLE_NAME = "name";
    public static final String USER_TABLE_EMAIL = "email";
    public static final String USER_TABLE_AVATAR = "avatar";
    public static final String USER_TABLE_PREMIUM = "premium";
    /**
     * The same complete_object string is declared as a column for the notification, family,
     * member, story, comment, image and video tables too.
     */
    public static final String USER_TABLE_COMPLETE_OBJECT = "complete_object";
    public static final String USER_TABLE_IS_DUMMY = "is_dummy";
    public static final String USER_TABLE_PREMIUM_TRIAL_USED = "premium_trial_used";
    public static final String USER_TABLE_PREMIUM_WILL_RENEW = "premium_will_renew";
    public static final String USER_TABLE_PREMIUM_TYPE = "premium_type";
    public static final String USER_TABLE_PREMIUM_EXPIRATION = "premium_expiration";
    public static final String USER_TABLE_PREMIUM_START = "premium_start_date";
    public static final String USER_TABLE_PREMIUM_PRODUCT_ID = "premium_product_id";
    public static final String USER_TABLE_PREMIUM_PLATFORM = "premium_platform";
    public static final String USER_TABLE_TRIAL_EXPIRATION = "trial_expiration";
    public static final String USER_TABLE_ENABLE_EMAIL_NOTIFICATIONS = "enable_email_notifications";
    public static final String USER_TABLE_JOIN_INVITE_TOKEN = "join_invite_token";
    public static final String USER_TABLE_DROPBOX_SYNC = "dropbox_sync";

    //Notification model database fields
    public static final String NOTIFICATION_TABLE_ID = "id";
    /**
     * Notification rows carry separate family, story, content and comment id columns beside their
     * own id, all in snake_case.
     */
    public static final String NOTIFICATION_TABLE_FAMILY_ID = "family_id";
    public static final String NOTIFICATION_TABLE_STORY_ID = "story_id";
    public static final String NOTIFICATION_TABLE_CONTENT_ID = "content_id";
    public static final String NOTIFICATION_TABLE_COMMENT_ID = "comment_id";
    public static final String NOTIFICATION_TABLE_CONTENT_TYPE = "content_type";
    public static final String NOTIFICATION_TABLE_SEEN = "seen";
    public static final String NOTIFICATION_TABLE_TIMESTAMP = "timestamp";
    public static final String NOTIFICATION_TABLE_CONTENT = "content";
    public static final String NOTIFICATION_TABLE_COMPLETE_OBJECT = "complete_object";

    //Family model database fields
    public static final String FAMILY_TABLE_ID = "id";
    public static final String FAMILY_TABLE_CREATOR = "creator";
    public static final String FAMILY_TABLE_DATE_JOINED = "date_joined";
    public static final String FAMILY_TABLE_NAME = "name";
    public static final String FAMILY_TABLE_INVITE_TOKEN = "invite_token";
    public static final String FAMILY_TABLE_INVITE_LINK = "invite_link";
    public static final String FAMILY_TABLE_COMPLETE_OBJECT = "complete_object";

    //Member model database fields
    public static final String MEMBER_TABLE_ID = "id";
    public static final String MEMBER_TABLE_NAME = "name";
    public static final String MEMBER_TABLE_EMAIL = "email";
    public static final String MEMBER_TABLE_AVATAR = "avatar";
    public static final String MEMBER_TABLE_IS_DUMMY = "is_dummy";
    public static final String MEMBER_TABLE_FAMILY = "family_id";
    public static final String MEMBER_TABLE_COMPLETE_OBJECT = "complete_object";

    //Story model database fields
    public static final String STORY_TABLE_ID = "id";
    /**
     * The story columns for family and poster have no _id suffix, unlike the story_id and
     * family_id columns elsewhere, so column names have to be copied exactly and not inferred.
     */
    public static final String STORY_TABLE_FAMILY = "family";
    public static final String STORY_TABLE_POSTER = "poster";
    public static final String STORY_TABLE_TIMESTAMP = "timestamp";
    public static final String STORY_TABLE_TEMPLATE = "template";
    public static final String STORY_TABLE_IMAGES_LIST = "images_list";
    public static final String STORY_TABLE_VIDEOS_LIST = "videos_list";
    public static final String STORY_TABLE_COMMENTS_LIST = "comments_list";
    public static final String STORY_TABLE_TEXT = "text";
    public static final String STORY_TABLE_SOURCE = "source";
    public static final String STORY_TABLE_NOTIFICATIONS_LIST = "notifications_list";
    public static final String STORY_TABLE_STATE = "state";
    public static final String STORY_TABLE_COMPLETE_OBJECT = "complete_object";
    /**
     * nonce, pending, dirty and error_status are stored beside state as separate columns; no
     * values for them are defined here.
     */
    public static final String STORY_TABLE_NONCE = "nonce";
    public static final String STORY_TABLE_PENDING = "pending";
    public static final String STORY_TABLE_SEEN = "seen";
    public static final String STORY_TABLE_DIRTY = "dirty";
    public static final String STORY_TABLE_IMAGE = "image";
    public static final String STORY_TABLE_ERROR_STATUS = "error_status";

    //Comment model database fields
    public static final String COMMENT_TABLE_ID = "id";
    /**
     * A comment refers to its story through the story column, while images and videos use
     * story_id.
     */
    public static final String COMMENT_TABLE_STORY = "story";
    public static final String COMMENT_TABLE_POSTER = "poster";
    public static final String COMMENT_TABLE_TIMESTAMP = "timestamp";
    public static final String COMMENT_TABLE_TEXT = "text";
    public static final String COMMENT_TABLE_SOURCE = "source";
    public static final String COMMENT_TABLE_STATE = "state";
    public static final String COMMENT_TABLE_PENDING = "pending";
    public static final String COMMENT_TABLE_COMPLETE_OBJECT = "complete_object";
    public static final String COMMENT_TABLE_SEEN = "seen";
    /**
     * This is the only camelCase column in the class, so a snake_case local_seen would not match
     * it.
     */
    public static final String COMMENT_TABLE_LOCAL_SEEN = "localSeen";

    //Image model database fields
    public static final String IMAGE_TABLE_ID = "id";

    /**
     * Images have three identifier columns, id, local_id and uuid, each with its own string.
     */
    public static final String IMAGE_TABLE_LOCAL_ID = "local_id";
    public static final String IMAGE_TABLE_STORY_ID = "story_id";
    public static final String IMAGE_TABLE_UUID = "uuid";
    /**
     * original_url, url and url_scheme are three separate columns.
     */
    public static final String IMAGE_TABLE_ORIGINAL_URL = "original_url";
    public static final String IMAGE_TABLE_URL = "url";
    public static final String IMAGE_TABLE_URL_SCHEME = "url_scheme";
    public static final String IMAGE_TABLE_WIDTH = "width";
    public static final String IMAGE_TABLE_HEIGHT = "height";
    public static final String IMAGE_TABLE_IS_FULL_RES = "is_full_res";
    public static final String IMAGE_TABLE_IS_FINAL = "is_final";
    public static final String IMAGE_TABLE_SIZES = "sizes";
    public static final String IMAGE_TABLE_THUMB = "thumb";
    public static final String IMAGE_TABLE_FILE = "file";
    /**
     * size and filesize are different columns with different strings, so use the exact constant.
     */
    public static final String IMAGE_TABLE_SIZE = "size";
    public static final String IMAGE_TABLE_STATE = "state";
    public static final String IMAGE_TABLE_FILESIZE = "filesize";
    public static final String IMAGE_TABLE_PENDING = "pending";
    public static final String IMAGE_TABLE_RATIO = "ratio";
    public static final String IMAGE_TABLE_COMPLETE_OBJECT = "complete_object";

    //Video model database fields
    public static final String VIDEO_TABLE_ID = "id";
    /**
     * Video uses remote_url where images use original_url, and local_thumb and local_file where
     * images use thumb and file.
     */
    public static final String VIDEO_TABLE_LOCAL_ID = "local_id";
    public static final String VIDEO_TABLE_STORY_ID = "story_id";
    public static final String VIDEO_TABLE_UUID = "uuid";
    public static final String VIDEO_TABLE_REMOTE_URL = "remote_url";
    public static final String VIDEO_TABLE_URL = "url";
    public static final String VIDEO_TABLE_LOCAL_THUMB = "local_thumb";
    public static final String VIDEO_TABLE_LOCAL_FILE = "local_file";
    public static final String VIDEO_TABLE_SOURCES = "sources";
    public static final String VIDEO_TABLE_RATIO = "ratio";
    public static final String VIDEO_TABLE_STATE = "state";
    public static final String VIDEO_TABLE_THUMBNAIL = "thumbnail";
    public static final String VIDEO_TABLE_PENDING = "pending";
    public static final String VIDEO_TABLE_COMPLETE_OBJECT = "complete_object";
    public static final String VIDEO_TABLE_RUNTIME = "runtime";

    /**
     * VideoSource columns; the mime type constant has no TABLE in its name, unlike the url
     * constant.
     */
    public static final String VIDEOSOURCE_TABLE_URL = "url";
    public static final String VIDEOSOURCE_MIME_TYPE = "mime_type";
}
