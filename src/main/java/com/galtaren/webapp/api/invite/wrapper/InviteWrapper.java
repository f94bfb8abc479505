/*
 * Unwraps the JSON invite object; invite stays null when the key is missing.
 */
package com.galtaren.webapp.api.invite.wrapper;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.api.invite.model.Invite;

public class InviteWrapper {
    @SerializedName("invite")
    public Invite invite;
}
