/*
 * Holds one notification as Gson maps it, keeping its content as raw JSON, and derives the related
 * story id from it. equals and hashCode both rest on id alone.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class Notification {
    /**
     * Values expected in contentType.
     */
    public static final String CONTENT_TYPE_COMMENT = "comment";
    public static final String CONTENT_TYPE_STORY = "story";
    @SerializedName("id")
    public String id = "";

    /**
     * Raw JSON left unparsed. getStoryId turns it into a Comment only when contentType is a
     * comment.
     */
    @SerializedName("content")
    public JsonElement content;

    @SerializedName("seen")
    public boolean seen;

    @SerializedName("family_id")
    public String familyId = "";

    @SerializedName("content_id")
    public String contentId = "";

    @SerializedName("comment_id")
    public String commentId = "";

    @SerializedName("story_id")
    public String storyId = "";

    @SerializedName("content_type")
    public String contentType = "";

    @SerializedName("timestamp")
    public String timestamp = "";

    @SerializedName("story")
    public Story story;

    public Comment comment;

    public int contentPosition = 0;

    /**
     * For a story notification, the story id is contentId itself. For a comment notification, it
     * is read from the Comment parsed out of content. Any other contentType, including the empty
     * default, yields null.
     */
    public String getStoryId() {
        String sId = null;
        if (contentType.equals(CONTENT_TYPE_STORY)) {
            sId = contentId;
        } else if (contentType.equals(CONTENT_TYPE_COMMENT)) {
            Gson gson = new Gson();
            Comment comment = gson.fromJson(content, Comment.class);
            sId = comment.storyId;
        }
        return sId;
    }

    /**
     * Notifications are equal when their ids match, and all other fields are ignored. hashCode
     * hashes the same id so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Notification{" +
                "id='" + id + '\'' +
                ", content=" + content +
                ", seen=" + seen +
                ", familyId='" + familyId + '\'' +
                ", contentId='" + contentId + '\'' +
                ", commentId='" + commentId + '\'' +
                ", storyId='" + storyId + '\'' +
                ", contentType='" + contentType + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", story=" + story +
                ", comment=" + comment +
                ", contentPosition=" + contentPosition +
                '}';
    }
}
