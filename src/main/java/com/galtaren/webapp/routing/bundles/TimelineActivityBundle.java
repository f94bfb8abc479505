/*
 * Carries lists of selected images and videos, plus a family id string, across a Parcel. The
 * Parcel is read back by position, so writeToParcel and the Parcel constructor must keep the same
 * field order. CREATOR calls that constructor to rebuild each instance.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;

import java.util.ArrayList;

public class TimelineActivityBundle implements Parcelable {

    private ArrayList<Image> mSelectedImages;
    private ArrayList<Video> mSelectedVideos;
    /**
     * Only the Parcel constructor assigns this field, so it is written out as whatever it holds,
     * including null.
     */
    private String mFamilyId;

    public TimelineActivityBundle() {}

    public TimelineActivityBundle(ArrayList<Image> selectedImages, ArrayList<Video> selectedVideos) {
        mSelectedImages = selectedImages;
        mSelectedVideos = selectedVideos;
    }

    public ArrayList<Image> getSelectedImages() {
        return mSelectedImages;
    }

    public ArrayList<Video> getSelectedVideos() {
        return mSelectedVideos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as a marker, and createTypedArrayList reads that
        // marker back as null, so unset lists survive the round trip.
        dest.writeTypedList(mSelectedImages);
        dest.writeTypedList(mSelectedVideos);
        dest.writeString(mFamilyId);
    }

    protected TimelineActivityBundle(Parcel in) {
        mSelectedImages = in.createTypedArrayList(Image.CREATOR);
        mSelectedVideos = in.createTypedArrayList(Video.CREATOR);
        mFamilyId = in.readString();
    }

    public static final Creator<TimelineActivityBundle> CREATOR = new Creator<TimelineActivityBundle>() {
        @Override
        public TimelineActivityBundle createFromParcel(Parcel source) {
            return new TimelineActivityBundle(source);
        }

        @Override
        public TimelineActivityBundle[] newArray(int size) {
            return new TimelineActivityBundle[size];
        }
    };
}
