/*
 * Gson fills these fields from the annotated JSON keys; any flag missing from the JSON stays
 * false.
 */
package com.galtaren.webapp.api.invite.model;

import com.google.gson.annotations.SerializedName;

public class InviteChangeResult {
    @SerializedName("id")
    public String inviteId;

    @SerializedName("completed")
    public boolean completed = false;

    @SerializedName("deleted")
    public boolean deleted = false;
}
