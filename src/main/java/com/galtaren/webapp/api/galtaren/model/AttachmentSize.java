/*
 * Describes one rendition size of an attachment, either parsed by Gson from the thumbnails list or
 * built in code. As a Parcelable it can travel between Android components.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AttachmentSize implements Parcelable {

  @SerializedName("width")
  public int width;
  @SerializedName("height")
  public int height;
  @SerializedName("preferred_size")
  public String preferredSize;
  @SerializedName("file_size")
  public int filesize;

  public AttachmentSize() {
  }

  /**
   * preferredSize is derived as width, "x", height, so (640, 480) gives "640x480"; the no-arg
   * constructor leaves it null for Gson to fill.
   */
  public AttachmentSize(int width, int height) {
    this.width = width;
    this.height = height;
    this.preferredSize = width + "x" + height;
  }

  public AttachmentSize(int width, int height, int filesize) {
    this.width = width;
    this.height = height;
    this.filesize = filesize;
    this.preferredSize = width + "x" + height;
  }

  @Override
  public String toString() {
    return "AttachmentSize{" +
           "width=" + width +
           ", height=" + height +
           ", preferredSize='" + preferredSize + '\'' +
           ", filesize=" + filesize +
           '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order width, height, preferredSize, filesize must match the read order in the Parcel
   * constructor, since a Parcel is read back positionally.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.width);
    dest.writeInt(this.height);
    dest.writeString(this.preferredSize);
    dest.writeInt(this.filesize);
  }

  protected AttachmentSize(Parcel in) {
    this.width = in.readInt();
    this.height = in.readInt();
    this.preferredSize = in.readString();
    this.filesize = in.readInt();
  }

  /**
   * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
   * Parcel.
   */
  public static final Parcelable.Creator<AttachmentSize> CREATOR = new Parcelable.Creator<AttachmentSize>() {
    public AttachmentSize createFromParcel(Parcel source) {
      return new AttachmentSize(source);
    }

    public AttachmentSize[] newArray(int size) {
      return new AttachmentSize[size];
    }
  };
}
