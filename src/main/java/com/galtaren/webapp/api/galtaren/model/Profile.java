/*
 * Gson mapping of per-user boolean flags, each tied to its JSON key. A key absent from the JSON
 * leaves its flag false.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

public class Profile {
    @SerializedName("invited_user")
    public boolean flagInvitedUser;

    @SerializedName("seen_invite_modal")
    public boolean flagSeenInviteModal;

    @SerializedName("posted_Story")
    public boolean flagPostedStory;

    @SerializedName("seen_multiple_families_coach_mark")
    public boolean flagSeenMultipleFamiliesCoachMark;

    @SerializedName("first_visit")
    public boolean flagFirstVisit;
}
