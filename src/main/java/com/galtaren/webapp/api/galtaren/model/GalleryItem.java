/*
 * Holds one gallery entry, an image or a video, with its ids, source URL, capture date, duration
 * and pixel sizes, and moves it between Android components as a Parcelable. The private parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR routes
 * unparceling through that constructor.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GalleryItem implements Parcelable {

    public int type;
    public int width, height;
    public int thumbWidth, thumbHeight;
    public float ratio;
    DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, MMM dd");
    /**
     * Reads fields in the same order writeToParcel writes them. Changing either order without the
     * other shifts every later field. dateTaken travels as a Serializable.
     */
    private GalleryItem(Parcel in) {
        localId = in.readLong();
        uuid = in.readString();
        url = in.readString();
        thumbId = in.readString();
        dateTaken = (DateTime) in.readSerializable();
        dateString = in.readString();
        type = in.readInt();
        duration = in.readLong();
        height = in.readInt();
        width = in.readInt();
        thumbHeight = in.readInt();
        thumbWidth = in.readInt();
        ratio = in.readFloat();
    }

    /**
     * Values for type.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public String uuid;
    public long localId;
    public String thumbId;
    /**
     * thumbPath and thumbBmp are not written to the parcel, so an unparceled copy has them null.
     */
    public String thumbPath;
    public long duration;
    public String url;
    public Bitmap thumbBmp;
    public DateTime dateTaken;
    public String dateString;

    public GalleryItem() {
    }

    /**
     * Two items are equal when their url strings match or both are null, and every other field is
     * ignored. hashCode uses url alone so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GalleryItem that = (GalleryItem) o;

        return !(url != null ? !url.equals(that.url) : that.url != null);

    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localId);
        dest.writeString(uuid);
        dest.writeString(url);
        dest.writeString(thumbId);
        dest.writeSerializable(dateTaken);
        dest.writeString(dateString);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(thumbHeight);
        dest.writeInt(thumbWidth);
        dest.writeFloat(ratio);
    }

    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
