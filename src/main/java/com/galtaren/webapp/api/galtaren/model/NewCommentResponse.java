/*
 * Gson-mapped response holding a new comment and its story.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

public class NewCommentResponse {
    @SerializedName("comment")
    public Comment comment;
    @SerializedName("story")
    public Story story;
}
