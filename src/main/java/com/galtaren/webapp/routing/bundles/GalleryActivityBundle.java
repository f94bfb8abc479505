/*
 * Argument for the gallery screen. It holds either lists of already selected images and videos, or
 * a flag to open directly in photo or video mode. Each purpose constructor fills one group and
 * leaves the other at its default. writeToParcel and the Parcel constructor move all four fields
 * in one fixed order.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;

import java.util.ArrayList;

public class GalleryActivityBundle implements Parcelable {

	/**
	 * Type codes accepted by the (type, directLaunch) constructor.
	 */
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_VIDEO = 1;

	private ArrayList<Image> mSelectedImages;
	private ArrayList<Video> mSelectedVideos;
	private boolean mDirectLaunchPhoto = false;
	private boolean mDirectLaunchVideo = false;

	/**
	 * @param type TYPE_PHOTO or TYPE_VIDEO; selects which direct launch flag is set
	 */
	public GalleryActivityBundle(int type, boolean directLaunch) {
		// At most one flag is set. A type other than these two codes leaves both false. Example:
		// (TYPE_VIDEO, true) gives photo false and video true.
		if (type == TYPE_PHOTO) {
			mDirectLaunchPhoto = directLaunch;
		} else if ( TYPE_VIDEO == type ){
			mDirectLaunchVideo = directLaunch;
		}
	}

	/**
	 * Keeps the given list objects themselves, not copies, and leaves both direct launch flags
	 * false.
	 */
	public GalleryActivityBundle(ArrayList<Image> selectedImages, ArrayList<Video> selectedVideos) {
		mSelectedImages = selectedImages;
		mSelectedVideos = selectedVideos;
	}

	public ArrayList<Image> getSelectedImages() {
		return mSelectedImages;
	}

	public ArrayList<Video> getSelectedVideos() {
		return mSelectedVideos;
	}

	public boolean getDirectLaunchPhoto() {
		return mDirectLaunchPhoto;
	}

	public boolean getDirectLaunchVideo() {
		return mDirectLaunchVideo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Lists are written first and then the two flag bytes, and the Parcel constructor must
		// match this order exactly. A null list is written as a marker and read back as null.
		dest.writeTypedList(this.mSelectedImages);
		dest.writeTypedList(this.mSelectedVideos);
		// Each boolean travels as byte 1 or 0 and is read back as true for any nonzero byte.
		dest.writeByte(this.mDirectLaunchPhoto ? (byte) 1 : (byte) 0);
		dest.writeByte(this.mDirectLaunchVideo ? (byte) 1 : (byte) 0);
	}

	/**
	 * Leaves both lists null and both flags false.
	 */
	public GalleryActivityBundle() {
	}

	protected GalleryActivityBundle(Parcel in) {
		// Image.CREATOR and Video.CREATOR rebuild each element, so those model types must remain
		// Parcelable.
		this.mSelectedImages = in.createTypedArrayList(Image.CREATOR);
		this.mSelectedVideos = in.createTypedArrayList(Video.CREATOR);
		this.mDirectLaunchPhoto = in.readByte() != 0;
		this.mDirectLaunchVideo = in.readByte() != 0;
	}

	public static final Parcelable.Creator<GalleryActivityBundle> CREATOR = new Parcelable.Creator<GalleryActivityBundle>() {
		@Override
		public GalleryActivityBundle createFromParcel(Parcel source) { return new GalleryActivityBundle(source); }

		@Override
		public GalleryActivityBundle[] newArray(int size) { return new GalleryActivityBundle[size]; }
	};
}
