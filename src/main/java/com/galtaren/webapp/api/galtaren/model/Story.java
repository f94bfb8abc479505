/*
 * Models a story post as Gson maps it, plus client-side state: where it came from, whether it is
 * pending or failed, and whether it was seen or expanded. StoryDeserializer splits the server's
 * generic attachments into images and videos, and the has* checks read only those typed lists. The
 * ISO 8601 timestamp drives both the recent-post check and the relative time label, and a null
 * timestamp counts as pending. equals and hashCode cover the same fields and leave out
 * attachments.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class Story {
    /**
     * Values for source.
     */
    public static final int SOURCE_REMOTE = 0;
    public static final int SOURCE_LOCAL = 1;
    /**
     * Values for state. They share their numbers with Image's state constants.
     */
    public static final int STATE_ERROR = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DEFAULT = 2;

    private String attachmentThumb;

    public int source;

    @SerializedName("id")
    public String id = "";

    @SerializedName("family")
    public String familyId = "";

    @SerializedName("poster")
    public String posterId = "";

    @SerializedName("text")
    public String text = "";

    @SerializedName("image")
    public String image = "";

    @SerializedName("template")
    public String template = "";

    @SerializedName("timestamp")
    public String timestamp = "";

    @SerializedName("pending")
    public boolean pending;

    @SerializedName("comments")
    public ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Untyped attachments as received. StoryDeserializer converts them into images and videos.
     */
    @SerializedName("attachments")
    public ArrayList<ApiAttachment> attachments = new ArrayList<>();

    /**
     * Filled by StoryDeserializer from the IMAGE and VIDEO entries of attachments.
     */
    public ArrayList<Video> videos = new ArrayList<>();

    public ArrayList<Image> images = new ArrayList<>();

    public boolean seen = true;

    public boolean localSeen = true;

    public boolean expand = false;

    public int state = STATE_DEFAULT;

    public String errorStatus;

    public boolean hasImages() {
        return images != null && images.size() > 0;
    }

    public boolean hasVideos() {
        return videos != null && videos.size() > 0;
    }

    /**
     * True when either typed list is non-empty. The raw attachments list is not checked.
     */
    public boolean hasAttachments() {
        return (images != null && images.size() > 0) || (videos != null && videos.size() > 0);
    }

    public boolean hasComments(){
        return comments != null && comments.size() > 0;
    }

    /**
     * A story with no server timestamp counts as still posting, whatever its state.
     */
    public boolean isPending() {
        return timestamp == null || state == STATE_PENDING;
    }

    /**
     * True when timestamp, parsed as an ISO 8601 date-time, is at most 60000 ms (one minute)
     * before now. Future timestamps also count. timestamp must be non-null and in that format, or
     * Joda's parser throws.
     */
    public boolean wasPostedRecently(){
        DateTimeFormatter parser = ISODateTimeFormat.dateTime();
        DateTime dt = parser.parseDateTime(timestamp);
        long timestampEpoch = dt.getMillis();
        long current = DateTime.now().getMillis();
        return (current - timestampEpoch) <= 60000;
    }

    /**
     * Builds the label for the post time by checking in order. Pending, which includes a null
     * timestamp, gives the posting text. STATE_ERROR gives the error title. Under one minute gives
     * the now text. Anything older gets Android's abbreviated relative span at second granularity.
     * Because pending is checked first, a failed story with a null timestamp still shows as
     * posting.
     */
    public String getPostTimeSpan(Context context){
        String result;
        if (isPending()) {
            result = context.getString(R.string.timestamp_posting);
        } else {
            if(state == STATE_ERROR){
                result =  context.getString(R.string.posting_post_error_title);
            }else{

                DateTimeFormatter parser = ISODateTimeFormat.dateTime();
                DateTime dt = parser.parseDateTime(timestamp);
                long timestampEpoch = dt.getMillis();

                long now = System.currentTimeMillis();
                // Example: a post 45 s old shows the now label, and one 5 minutes old gets the
                // relative span.
                if ((now - timestampEpoch) < 60000) {
                    result = context.getString(R.string.timestamp_now);
                } else {
                    result = DateUtils.getRelativeTimeSpanString(timestampEpoch, now,
                            DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("STORY :: [id] %s | [familyId] %s | [posterId] %s | [text] %s | " +
                        "[image] %s | [template] %s | [timestamp] %s | [pending] %s | [comments] %s | " +
                        "[videos] %s | [images] %s | [seen] %s | [localSeen] %s | [expand] %s | " +
                        "[state] %s | [source] %s | [errorStatus] %s | [attachmentThumb] %s ", id, familyId, posterId, text,
                image, template, timestamp, pending, comments, videos, images, seen, localSeen, expand, state, source, errorStatus, attachmentThumb);
    }

    /**
     * Compares every field except attachments, and list fields element by element. hashCode mixes
     * the same 18 fields so the two agree. Changing any of them while the story is a key in a hash
     * map or set changes its hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Story story = (Story) o;

        if (expand != story.expand) return false;
        if (localSeen != story.localSeen) return false;
        if (pending != story.pending) return false;
        if (seen != story.seen) return false;
        if (source != story.source) return false;
        if (state != story.state) return false;
        if (attachmentThumb != null ? !attachmentThumb.equals(story.attachmentThumb) : story.attachmentThumb != null)
            return false;
        if (comments != null ? !comments.equals(story.comments) : story.comments != null)
            return false;
        if (errorStatus != null ? !errorStatus.equals(story.errorStatus) : story.errorStatus != null)
            return false;
        if (familyId != null ? !familyId.equals(story.familyId) : story.familyId != null)
            return false;
        if (id != null ? !id.equals(story.id) : story.id != null) return false;
        if (image != null ? !image.equals(story.image) : story.image != null) return false;
        if (images != null ? !images.equals(story.images) : story.images != null) return false;
        if (posterId != null ? !posterId.equals(story.posterId) : story.posterId != null)
            return false;
        if (template != null ? !template.equals(story.template) : story.template != null)
            return false;
        if (text != null ? !text.equals(story.text) : story.text != null) return false;
        if (timestamp != null ? !timestamp.equals(story.timestamp) : story.timestamp != null)
            return false;
        return !(videos != null ? !videos.equals(story.videos) : story.videos != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (familyId != null ? familyId.hashCode() : 0);
        result = 31 * result + (posterId != null ? posterId.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (template != null ? template.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (pending ? 1 : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + (videos != null ? videos.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (seen ? 1 : 0);
        result = 31 * result + (localSeen ? 1 : 0);
        result = 31 * result + (expand ? 1 : 0);
        result = 31 * result + state;
        result = 31 * result + source;
        result = 31 * result + (errorStatus != null ? errorStatus.hashCode() : 0);
        result = 31 * result + (attachmentThumb != null ? attachmentThumb.hashCode() : 0);
        return result;
    }
}
