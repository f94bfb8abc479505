/*
 * Preference keys that name each NUX condition. A condition's name is one of these strings, and
 * ConditionManager matches each changed preference key against those names. ALL gathers every key
 * into one list.
 */
package com.galtaren.webapp.nux.condition;

import java.util.Arrays;
import java.util.List;

public class Conditions {

    public static final String SEEN_INVITE_MODAL = "invite-modal-seen";
    public static final String SEEN_INVITE_OVERLAY = "invite-overlay-seen";
    public static final String SEEN_WELCOME = "welcome-seen";
    public static final String SEEN_FIRST_COMMENT_SCREEN = "first-comment-screen-seen";
    public static final String SEEN_SET_AVATAR_SCREEN = "set-avatar-screen-seen";
    public static final String SEEN_NEW_GROUPS_SCREEN = "new-groups-screen-seen";
    public static final String SEEN_SWITCH_GROUP = "switch-group-seen";
    public static final String SEEN_ADD_MEDIA_OVERLAY = "add-media-overlay-seen";
    public static final String SEEN_NUX_GALLERY = "nux-gallery-seen";
    public static final String SEEN_SELECT_ATTACHMENTS_SCREEN = "select-attachments-screen-seen";
    public static final String OPENED_GALLERY = "gallery-opened";
    public static final String CREATED_CONTENT = "content-created";
    public static final String DECLINED_ATTACH_MEDIA = "attach-media-declined";
    public static final String NUMBER_OF_POSTS = "post-count";
    public static final String REGISTERED = "registered";
    public static final String REGISTERED_WITH_INVITE = "registered-with-invite";
    public static final String REGISTERED_WITHOUT_INVITE = "registered-without-invite";
    public static final String CREATED_POST_WITH_ATTACHMENTS = "post-with-attachments-created";

    /**
     * Holds all eighteen constants above, in an order different from their declaration, so a new
     * key has to be added here too to appear in ALL. Arrays.asList returns a fixed-size list: set
     * works, but add or remove throws UnsupportedOperationException.
     */
    public static List<String> ALL = Arrays.asList(
            SEEN_INVITE_MODAL,
            SEEN_WELCOME,
            SEEN_SWITCH_GROUP,
            SEEN_ADD_MEDIA_OVERLAY,
            CREATED_CONTENT,
            DECLINED_ATTACH_MEDIA,
            OPENED_GALLERY,
            SEEN_INVITE_OVERLAY,
            SEEN_FIRST_COMMENT_SCREEN,
            NUMBER_OF_POSTS,
            SEEN_NEW_GROUPS_SCREEN,
            SEEN_SET_AVATAR_SCREEN,
            REGISTERED,
            REGISTERED_WITH_INVITE,
            REGISTERED_WITHOUT_INVITE,
            CREATED_POST_WITH_ATTACHMENTS,
            SEEN_SELECT_ATTACHMENTS_SCREEN,
            SEEN_NUX_GALLERY
    );
}
