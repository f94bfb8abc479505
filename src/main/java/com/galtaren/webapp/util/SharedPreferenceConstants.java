/*
 * Holds the string keys for the app's SharedPreferences entries, plus a delay constant. PREFS_KEY
 * names the preferences file itself rather than an entry. Each PREFS_ constant is only a key name;
 * the stored type is set by whichever getter or setter touches it. REMIND_ME_LATER_DELAY is
 * 86400000 milliseconds, that is 24 × 60 × 60 × 1000.
 */
package com.galtaren.webapp.util;

public class SharedPreferenceConstants {

    /*************************************************************************
     *							SharedPreference Properties					 *
     *************************************************************************/

    public static final String PREFS_KEY = "galtaren-prefs";

    public static final String PREFS_CREATED_NEW_FAMILY = "created-new-family";
    public static final String PREFS_CREATE_FAMILY_PROMPT_CLOSED = "create-family-prompt-closed";
    public static final String PREFS_PRECACHE_ENABLED = "precache-enabled";
    public static final String PREFS_MOBILE_NOTIFICATIONS_ENABLED = "mobile-notifications-enabled";
    /**
     * Key names are stored as the string values, not the constant names. Renaming a value here
     * orphans whatever was saved under the old string.
     */
    public static final String PREFS_COOKIE = "cookie";
    public static final String PREFS_ENVIRONMENT = "environment-flag";
    public static final String PREFS_INVITE_ENVIRONMENT = "invites-environment-flag";
    public static final String PREFS_DSPEC_OVERLAY = "dspec-overlay";
    public static final String PREFS_GCM_REG_ID = "registration_id";
    public static final String PREFS_APP_VERSION = "appVersion";

    /**
     * The four nux keys form a group, and PROTECTED_KEYS lists all of them.
     */
    public static final String PREFS_NUX_FIRST_POSTS = "nux-first-posts";
    public static final String PREFS_NUX_INVITE_PEOPLE = "nux-invite-people";
    public static final String PREFS_NUX_PEOPLE_JOINED = "nux-people-joined";
    public static final String PREFS_NUX_COMPLETE = "nux-complete";

    public static final String PREFS_SEEN_TRIAL_EXPIRING_DIALOG = "seen-trial-expiring-dialog";
    public static final String PREFS_SEEN_TRIAL_EXPIRED_DIALOG = "seen-trial-expired-dialog";
    public static final String PREFS_NAVIGATED_UP = "navigated-up";

    public static final String PREFS_HIRES_WIFI_ONLY = "highres-upload-wifi-only";

    public static final String PREFS_JUST_LOGGED_IN = "just-logged-in";
    public static final String PREFS_JUST_SIGNED_UP = "just-signed-up";

    public static final String PREFS_SERVER_DOWN = "server-down";

    public static final String PREFS_FIRST_POST = "first-post";
    /**
     * Counter key. incrementIntValue reads a missing count as 0, so the first increment stores 1.
     */
    public static final String PREFS_USER_POST_COUNT = "user-post-count";

    public static final String PREFS_FIRST_INVITE_SEEN = "first-invite-seen";
    /**
     * Paired with REMIND_ME_LATER, this key sits next to the millisecond delay declared at the
     * bottom of the class.
     */
    public static final String PREFS_REMIND_ME_TIME = "remind-me-later-time";
    public static final String PREFS_REMIND_ME_LATER = "remind-me-later";
    public static final String PREFS_HAS_PREVIOUS_CRASH = "has-previous-crash";
    public static final String PREFS_SEEN_GALLERY_NUX = "seen-gallery-nux";

    public static final String PREFS_HAD_PREMIUM_TRIAL = "had-premium-trial";
    public static final String PREFS_POST_IDEAS_CLOSED = "post-ideas-closed";

    public static final String PREFS_NOTIFICATION_MSGS = "notification-messages";
    public static final String PREFS_NOTIFICATION_COUNT = "notification-count";

    public static final String PREFS_UPDATE_PREMIUM_SUB_ONCE = "once-update-premium-sub";

    public static final String PREFS_SEEN_FAMILY_PROMPT = "seen-family-prompt";

    public static final String PREFS_PREVIOUS_FAMILY = "previous-family-id";

    /**
     * Groups nine keys: the cookie, both environment flags, the registration id, the app version
     * and the four nux keys. Wrapped with Arrays.asList, it fits the List<String> that
     * resetValuesExcept takes, which clears every other key while keeping these.
     */
    public static final String[] PROTECTED_KEYS = {PREFS_COOKIE, PREFS_ENVIRONMENT, PREFS_INVITE_ENVIRONMENT,
            PREFS_GCM_REG_ID, PREFS_APP_VERSION, PREFS_NUX_FIRST_POSTS, PREFS_NUX_INVITE_PEOPLE,
            PREFS_NUX_PEOPLE_JOINED, PREFS_NUX_COMPLETE};

    /*************************************************************************
     *                            Constants To Use                            *
     **************************************************************************/
    public static final int REMIND_ME_LATER_DELAY = 86400000; ///< 1 Day

}
