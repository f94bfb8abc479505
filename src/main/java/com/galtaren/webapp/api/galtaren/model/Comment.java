/*
 * Model for a story comment that mixes Gson-mapped server fields with client-only display state:
 * state marks error, pending or normal, source tells remote from local, and the seen flags track
 * viewing. getTimeSpan turns state and the ISO timestamp into a display label. isPending and
 * wasPostedRecently answer narrower questions from the same timestamp, and equality and hashing
 * use only the id.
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

public class Comment {

  /**
   * The constructor starts every comment at STATE_DEFAULT, so a pending or error state must be set
   * explicitly.
   */
  public static final int STATE_ERROR = 0;
  public static final int STATE_PENDING = 1;
  public static final int STATE_DEFAULT = 2;

  public static final int SOURCE_REMOTE = 0;
  public static final int SOURCE_LOCAL = 1;

  public int state;
  public int source;
  public int parentPosition;
  public boolean localSeen;

  public boolean seen;

  /**
   * Filled by the constructor with six fixed emote codes.
   */
  public ArrayList<String> emotes = new ArrayList<>();

  @SerializedName("pending")
  public boolean pending;
  @SerializedName("timestamp")
  public String timestamp;
  @SerializedName("text")
  public String text;
  @SerializedName("story")
  public String storyId;
  @SerializedName("poster")
  public String posterId;
  @SerializedName("id")
  public String id;

  /**
   * Starts as a seen comment with empty strings rather than nulls, which matters because
   * getTimeSpan treats only a null timestamp as posting.
   */
  public Comment() {
    state = STATE_DEFAULT;
    localSeen = seen = true;

    id = posterId = storyId = text = timestamp = "";
    emotes.add(":emote:love:");
    emotes.add(":emote:delighted:");
    emotes.add(":emote:smiling:");
    emotes.add(":emote:shocked:");
    emotes.add(":emote:sad:");
    emotes.add(":emote:unimpressed:");
  }

  /**
   * The checks run in order, so parsing happens only for a non-null timestamp in a state other
   * than pending or error. A comment 30 seconds old shows timestamp_now, while one 5 minutes old
   * gets an abbreviated relative span from DateUtils.
   */
  public String getTimeSpan(Context context) {
    String relativeTimestamp;

    if (timestamp == null) {
      relativeTimestamp = context.getString(R.string.timestamp_posting);

    } else if (state == STATE_PENDING) {
      relativeTimestamp = context.getString(R.string.timestamp_posting);

    } else if (state == STATE_ERROR) {
      relativeTimestamp = context.getString(R.string.posting_post_error_title);
    } else {
      DateTimeFormatter parser = ISODateTimeFormat.dateTime();
      DateTime dt = parser.parseDateTime(timestamp);
      long timestampEpoch = dt.getMillis();
      long now = System.currentTimeMillis();

      if (now - timestampEpoch < 60000) {
        relativeTimestamp = context.getString(R.string.timestamp_now);
      } else {
        relativeTimestamp = DateUtils.getRelativeTimeSpanString(timestampEpoch, now, DateUtils.SECOND_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE).toString();
      }
    }

    return relativeTimestamp;
  }

  /**
   * Unlike getTimeSpan, this parses timestamp with no null or state check. Its cutoff is
   * inclusive, so exactly 60000 ms counts as recent here but not as now there.
   */
  public boolean wasPostedRecently() {
    DateTimeFormatter parser = ISODateTimeFormat.dateTime();
    DateTime dt = parser.parseDateTime(timestamp);
    long timestampEpoch = dt.getMillis();

    if (DateTime.now().getMillis() - timestampEpoch <= 60000) {
      return true;
    }
    return false;
  }

  /**
   * Ignores the Gson pending field; only a null timestamp or the local pending state counts.
   */
  public boolean isPending() {
    return timestamp == null || state == STATE_PENDING;
  }

  @Override
  public String toString() {
    return "Comment{" +
           "state=" + state +
           ", source=" + source +
           ", parentPosition=" + parentPosition +
           ", localSeen=" + localSeen +
           ", seen=" + seen +
           ", pending=" + pending +
           ", timestamp='" + timestamp + '\'' +
           ", text='" + text + '\'' +
           ", storyId='" + storyId + '\'' +
           ", posterId='" + posterId + '\'' +
           ", id='" + id + '\'' +
           '}';
  }

  /**
   * Two comments are equal when their ids match, both null included, so copies differing in state
   * or text still match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Comment comment = (Comment) o;

    if (id != null ? !id.equals(comment.id) : comment.id != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }
}
