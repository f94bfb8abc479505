/*
 * Video attachment that can come from the server or from the device. The inherited fields (uuid,
 * thumbnail, ratio, pending, sources) carry the server side, and the fields declared here hold the
 * local file, local thumbnail, remote URL, local id, runtime and state. It is passed between
 * Android components as a Parcelable, so writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order. Playback and display go through getMp4Url and
 * getThumbnail, which fall back from server data to local data.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

public class Video extends ApiAttachment implements Attachment<Video>, Parcelable {
    /**
     * Values for state. These are separate from the inherited pending flag, and both travel
     * through the parcel.
     */
    public static final int STATE_ERROR = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DEFAULT = 2;

    /**
     * Not written to the parcel, not copied by the copy constructor, and not compared in equals or
     * hashCode.
     */
    public String storyId;

    /**
     * Determine if the video source was a local file or remote URL.
     */
    public File localFile;

    /**
     * Local asset thumbnail.
     */
    public String localThumbnail = "";

    /**
     * URL of the remote video.
     */
    public String remoteUrl = "";

    /**
     * Local ID of the video.
     */
    public long localId;

    /**
     * Length of the video.
     */
    public long runtime;

    /**
     * Attachment video state: DEFAULT, PENDING, ERROR.
     */
    public int state = STATE_DEFAULT;

    public Video() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, and sources come back
     * through Java serialization. The file path was written as an empty string when localFile was
     * null, so only a non-empty path recreates a File.
     */
    private Video(Parcel in) {
        this.uuid = in.readString();
        this.thumbnail = in.readString();
        this.ratio = in.readFloat();
        this.localId = in.readLong();
        this.pending = in.readByte() != 0;
        this.sources = (ArrayList<VideoSource>) in.readSerializable();
        this.localThumbnail = in.readString();
        this.remoteUrl = in.readString();
        this.state = in.readInt();
        this.runtime = in.readLong();

        String localFilePath = in.readString();
        if (localFilePath.length() > 0) {
            this.localFile = new File(localFilePath);
        }
    }

    /**
     * Field-by-field copy that shares the sources list and the File with the original instead of
     * cloning them.
     */
    public Video(Video parcel) {
        this.uuid = parcel.uuid;
        this.thumbnail = parcel.thumbnail;
        this.ratio = parcel.ratio;
        this.localId = parcel.localId;
        this.pending = parcel.pending;
        this.sources = parcel.sources;
        this.localThumbnail = parcel.localThumbnail;
        this.remoteUrl = parcel.remoteUrl;
        this.state = parcel.state;
        this.runtime = parcel.runtime;
        this.localFile = parcel.localFile;
    }

    @Override
    public Video get() {
        return this;
    }

    @Override
    public String getAttachmentThumbnail(int screenWidth) {
        return getThumbnail(screenWidth);
    }

    /**
     * Prefers the server thumbnail when it is non-empty, otherwise returns the local one, which
     * defaults to an empty string. Every call logs which one it chose.
     */
    public String getThumbnail(int screenWidth) {
        String url = "";
        if (!TextUtils.isEmpty(this.thumbnail)) {
            Cabin.log("VideoAttachment", "Return remote thumbnail (%s) [%s]", this.thumbnail, this);
            url = this.thumbnail;
        } else {
            Cabin.log("VideoAttachment", "Return local thumbnail (%s) [%s]", localThumbnail, this);
            url = localThumbnail;
        }

        return url;
    }

    /**
     * Treats ratio as height given as a percentage of width, then truncates: width 1080 with ratio
     * 56.25 gives 1080 * 0.5625 = 607.5, returned as 607.
     */
    @Override
    public int getHeight(int width) {
        return (int) (width * (ratio / 100));
    }

    @Override
    public Type getType() {
        return Type.VIDEO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Turns a null localFile into an empty path string, which the Parcel constructor reads as "no
     * file". The field order here must match that constructor.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
        String localFilePath = "";
        if (this.localFile != null) {
            localFilePath = this.localFile.getPath();
        }

        dst.writeString(this.uuid);
        dst.writeString(this.thumbnail);
        dst.writeFloat(this.ratio);
        dst.writeLong(this.localId);
        dst.writeByte(this.pending ? (byte) 1 : (byte) 0);
        dst.writeSerializable(this.sources);
        dst.writeString(this.localThumbnail);
        dst.writeString(this.remoteUrl);
        dst.writeInt(this.state);
        dst.writeLong(this.runtime);
        dst.writeString(localFilePath);
    }

    /**
     * Writes 130 random bits from SecureRandom in base 32, giving an id of at most 26 characters.
     * The BigInteger is non-negative, so the text has no minus sign.
     */
    public void generateUUID() {
        SecureRandom random = new SecureRandom();
        this.uuid = new BigInteger(130, random).toString(32).replace("-", "");
    }

    /**
     * Android rebuilds Video objects from a parcel through this static field named CREATOR, which
     * delegates to the private constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Returns the URL of the first source whose mime type equals VideoSource.MIME_MP4. With none,
     * it falls back to the local file path, then remoteUrl, then an empty string. Because
     * remoteUrl starts as an empty string, a video with neither an MP4 source nor a file usually
     * yields an empty string either way.
     */
    public String getMp4Url() {
        for (VideoSource source : this.sources) {
            if (source.mimeType.equals(VideoSource.MIME_MP4)) {
                Log.e("Video URL", source.url);
                return source.url;
            }
        }

        if (localFile != null) {
            return localFile.getPath();
        } else if (remoteUrl != null) {
            return remoteUrl;
        }

        return "";
    }

    /**
     * Compares every parcelled field, with null-safe checks on the object fields; storyId is the
     * one field left out. hashCode mixes the same fields, so equal videos hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Video other = (Video) o;

        if (this.localId == other.localId
                && this.pending == other.pending
                && this.runtime == other.runtime
                && this.state == other.state
                && !(this.localFile != null ? !this.localFile.equals(other.localFile) : other.localFile != null)
                && !(localThumbnail != null ? !localThumbnail.equals(other.localThumbnail) : other.localThumbnail != null)
                && !(ratio != null ? !ratio.equals(other.ratio) : other.ratio != null)
                && !(remoteUrl != null ? !remoteUrl.equals(other.remoteUrl) : other.remoteUrl != null)
                && !(sources != null ? !sources.equals(other.sources) : other.sources != null)
                && !(thumbnail != null ? !thumbnail.equals(other.thumbnail) : other.thumbnail != null)
                && !(uuid != null ? !uuid.equals(other.uuid) : other.uuid != null)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (ratio != null ? ratio.hashCode() : 0);
        result = 31 * result + (pending ? 1 : 0);
        result = 31 * result + (sources != null ? sources.hashCode() : 0);
        result = 31 * result + (localFile != null ? localFile.hashCode() : 0);
        result = 31 * result + (localThumbnail != null ? localThumbnail.hashCode() : 0);
        result = 31 * result + (remoteUrl != null ? remoteUrl.hashCode() : 0);
        result = 31 * result + (int) (localId ^ (localId >>> 32));
        result = 31 * result + (int) (runtime ^ (runtime >>> 32));
        result = 31 * result + state;
        return result;
    }

    @Override
    public String toString() {
        return "Video{" +
                "uuid='" + uuid + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", ratio=" + ratio +
                ", pending=" + pending +
                ", sources=" + sources +
                ", localFile=" + localFile +
                ", localThumbnail='" + localThumbnail + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", localId=" + localId +
                ", runtime=" + runtime +
                ", state=" + state +
                '}';
    }
}
