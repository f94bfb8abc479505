/*
 * One playable encoding of a video, its URL and mime type, mapped from JSON by Gson and passed
 * between Android components as a Parcelable.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoSource implements Parcelable {
    /**
     * Video.getMp4Url picks the first source whose mimeType equals MIME_MP4.
     */
    public static String MIME_MP4 = "video/mp4";
    public static String MIME_WEBM = "video/webm";

    /**
     * Video MimeType.
     */
    @SerializedName("mime_type") public String mimeType;

    /**
     * Video URL.
     */
    @SerializedName("url") public String url;

    public VideoSource() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes url first, then mimeType; the Parcel constructor reads them back in this same
        // order.
        dest.writeString(this.url);
        dest.writeString(this.mimeType);
    }

    private VideoSource(Parcel in) {
        this.url = in.readString();
        this.mimeType = in.readString();
    }

    public static final Parcelable.Creator<VideoSource> CREATOR = new Parcelable.Creator<VideoSource>() {
        public VideoSource createFromParcel(Parcel source) {
            return new VideoSource(source);
        }

        public VideoSource[] newArray(int size) {
            return new VideoSource[size];
        }
    };
}
