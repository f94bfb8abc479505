/*
 * Gson-mapped account record with premium subscription state, family memberships and an avatar.
 * Its helpers turn the stored ISO-8601 strings into Joda DateTime values and display dates, build
 * resized avatar URLs, and overwrite one instance from another. Identity is the id alone, since
 * equals and hashCode ignore every other field. The date helpers differ on bad input: the
 * expiration getters return null, while the start-date helpers let the parse exception escape.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class User {
    @SerializedName("id") public String id = "";
    @SerializedName("name") public String name = "";
    @SerializedName("avatar") public String avatar = "";
    @SerializedName("email") public String email = "";
    @SerializedName("join_invite_token") public String joinInviteToken = "";
    @SerializedName("families") public ArrayList<Family> families = new ArrayList<Family>();
    @SerializedName("premium") public boolean hasPremium;
    @SerializedName("premium_expiration") public String premiumExpiration;
    @SerializedName("premium_will_renew") public boolean premiumWillRenew;
    @SerializedName("premium_trial_expiration") public String trialExpiration;
    @SerializedName("premium_type") public String premiumType;
    @SerializedName("premium_trial_used") public boolean premiumTrialUsed = false;
    @SerializedName("premium_paid_start") public String premiumStartDate;
    @SerializedName("premium_platform") public String premiumPlatform;
    @SerializedName("premium_product_id") public String premiumProduct;
    @SerializedName("dropbox_sync") public boolean dropboxSyncEnabled;
    @SerializedName("is_dummy") public boolean flagIsDummy;
    @SerializedName("enable_email_notifications") public boolean flagEmailNotifications;
    public boolean flagAndroidNotifications;

    /**
     * Helper variable used to quickly match an user with its family.
     */
    public String familyId;

    public boolean canDeletePost;

    /**
     * Parses premiumExpiration with the ISO date-time format (date, time and offset). A null field
     * gives null, and a string that fails to parse is swallowed and also gives null.
     */
    public DateTime getPremiumExpirationAsDate() {
        if (premiumExpiration == null) {
            return null;
        }
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        DateTime dateTime = null;
        try {
            dateTime = formatter.parseDateTime(premiumExpiration);

        } catch (IllegalArgumentException e) {
        }
        return dateTime;
    }

    /**
     * Same parsing and null rules as getPremiumExpirationAsDate, applied to trialExpiration.
     */
    public DateTime getTrialExpirationAsDate() {
        if (trialExpiration == null) {
            return null;
        }
        DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
        DateTime dateTime = null;
        try {
            dateTime = formatter.parseDateTime(trialExpiration);

        } catch (IllegalArgumentException e) {
        }
        return dateTime;
    }

    /**
     * Null or empty input gives null, but a malformed string throws IllegalArgumentException from
     * parseDateTime.
     */
    public DateTime getPremiumStartAsDate() {
        if (TextUtils.isEmpty(premiumStartDate)) {
            return null;
        }

        final DateTimeFormatter formatterIn = ISODateTimeFormat.dateTime();
        return formatterIn.parseDateTime(premiumStartDate);
    }

    /**
     * Returns an empty string when no start date is stored. Otherwise the ISO value is re-rendered
     * as a two-digit day, a short month name and a four-digit year. A malformed value throws
     * instead of returning empty.
     */
    public String getFormattedPremiumStartDate() {
        String formattedDate = "";
        if (!TextUtils.isEmpty(premiumStartDate)) {
            final DateTimeFormatter formatterIn = ISODateTimeFormat.dateTime();
            final DateTimeFormatter formatterOut = DateTimeFormat.forPattern("dd MMM yyyy");
            final DateTime dt = formatterIn.parseDateTime(premiumStartDate);
            formattedDate = dt.toString(formatterOut);
        }
        return formattedDate;
    }

    /**
     * Same formatting as getFormattedPremiumStartDate, applied to premiumExpiration.
     */
    public String getFormattedPremiumEndDate() {
        String formattedDate = "";
        if (!TextUtils.isEmpty(premiumExpiration)) {
            final DateTimeFormatter formatterIn = ISODateTimeFormat.dateTime();
            final DateTimeFormatter formatterOut = DateTimeFormat.forPattern("dd MMM yyyy");
            final DateTime dt = formatterIn.parseDateTime(premiumExpiration);
            formattedDate = dt.toString(formatterOut);
        }
        return formattedDate;
    }

    public User() {
        // Logs every allocation of a User
        Log.e("NewObjectAllocation", "User");
    }

    /**
     * Copies only the identity, display and family fields from the member, so premium and flag
     * fields keep their defaults. Unlike the no-argument constructor, this one does not log.
     */
    public User(FamilyMember member) {
        this.id = member.id;
        this.name = member.name;
        this.avatar = member.avatar;
        this.email = member.email;
        this.familyId = member.familyId;
    }

    /**
     * Get user avatar
     *
     * @return Avatar url
     */
    public String getAvatar() {
        // A null or empty avatar yields null, not an empty string.
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        // Any value without "http" somewhere in it, such as a local path, is returned unchanged;
        // this is a substring test, not a scheme test.
        if (!avatar.contains("http")) {
            return avatar;
        }

        // The avatar path gains a trailing "convert" segment and the query
        // w=120&h=120&fit=crop&rotate=exif, appended after any query the URL already had.
        Uri uri = Uri.parse(avatar);
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath("convert");
        builder.appendQueryParameter("w", "120");
        builder.appendQueryParameter("h", "120");
        builder.appendQueryParameter("fit", "crop");
        builder.appendQueryParameter("rotate", "exif");
        return builder.build().toString();
    }

    /**
     * Get user small avatar
     *
     * @return Avatar url
     */
    public String getSmallAvatar() {
        // Same rules as getAvatar, at 80px.
        if (TextUtils.isEmpty(avatar)) {
            return null;
        } else if (!avatar.contains("http")) {
            return avatar;
        } else {
            Uri uri = Uri.parse(avatar);
            Uri.Builder builder = uri.buildUpon();
            builder.appendPath("convert");
            builder.appendQueryParameter("w", "80");
            builder.appendQueryParameter("h", "80");
            builder.appendQueryParameter("fit", "crop");
            builder.appendQueryParameter("rotate", "exif");
            return builder.build().toString();
        }
    }

    /**
     * Get user large avatar
     *
     * @return Avatar url
     */
    public String getLargeAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        if (!avatar.contains("http")) {
            return avatar;
        }

        // Same transformation as getAvatar, with a 160 by 160 crop.
        Uri uri = Uri.parse(avatar);
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath("convert");
        builder.appendQueryParameter("w", "160");
        builder.appendQueryParameter("h", "160");
        builder.appendQueryParameter("fit", "crop");
        builder.appendQueryParameter("rotate", "exif");
        return builder.build().toString();
    }

    /**
     * Copies every public field of parsedUser onto this instance through reflection, nulls and
     * defaults included. Values that only this instance held, such as a set familyId, are
     * therefore replaced. Returns this for chaining. An IllegalAccessException on one field is
     * printed and that field is skipped.
     */
    public User merge(User parsedUser) {
        Field[] fields = User.class.getFields();
        for (Field field : fields) {
            try {
                Object mergeValue = field.get(parsedUser);
                field.set(this, mergeValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * True only when hasPremium is set and premiumType is exactly "paid". The isEmpty check comes
     * first, so a null type yields false instead of throwing.
     */
    public boolean isPremiumPaid() {
        return !TextUtils.isEmpty(premiumType) && hasPremium && premiumType.equals("paid");
    }

    /**
     * Same rule, with the type "trial".
     */
    public boolean isPremiumTrial() {
        return !TextUtils.isEmpty(premiumType) && hasPremium && premiumType.equals("trial");
    }

    /**
     * Counts whole calendar days from today's local date to the expiration's local date, ignoring
     * time of day. An expiration three calendar days after today gives 3 whatever its hour, and
     * past expirations give negative counts. Returns -1 when no expiration parses.
     */
    public int getPremiumDaysLeft() {
        return (getPremiumExpirationAsDate() == null) ? -1 : Days.daysBetween(DateTime.now().toLocalDate(), getPremiumExpirationAsDate().toLocalDate()).getDays();
    }

    /**
     * Returns -1 when no expiration parses, like getPremiumDaysLeft.
     */
    public int getPremiumHoursLeft() {
        return (getPremiumExpirationAsDate() == null) ? -1 : Hours.hoursBetween(DateTime.now().toLocalDate(), getPremiumExpirationAsDate().toLocalDate()).getHours();
    }

    /**
     * Two users are equal when their ids are equal, with both null counting as equal. hashCode
     * uses the same id, so the pair stays consistent in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        return !(id != null ? !id.equals(user.id) : user.id != null);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.format("USER :: [id] %s | [name] %s | [email] %s | [avatar] %s | [premium_product] %s | [dropbox] %s | [premium_platform] %s | [email_notifications] %s | [hasPremium] %s | [premiumExpiration] %s | [premiumWillRenew] %s | [premiumType] %s | [premiumTrialUsed] %s | [families] %s ",
                id, name, email, avatar, premiumProduct, dropboxSyncEnabled, premiumPlatform, flagEmailNotifications, hasPremium, premiumExpiration, premiumWillRenew, premiumType, premiumTrialUsed, families);
    }
}
