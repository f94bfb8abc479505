/*
 * Gson reads the JSON status value into statusMessage; it stays null when the key is absent.
 */
package com.galtaren.webapp.api.invite.model;

import com.google.gson.annotations.SerializedName;

public class Status {
    @SerializedName("status")
    public String statusMessage;
}
