package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the NUX progress value shown when the gallery step opens. The constructor does not
 * check it, so any int passes through unchanged.
 */
public class NuxGalleryActivityBundle implements Parcelable {

	private int progress;


	public NuxGalleryActivityBundle(int progress) {
		this.progress = progress;
	}


	public int getProgress() { return progress; }



	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.progress);
	}

	protected NuxGalleryActivityBundle(Parcel in) {
		this.progress = in.readInt();
	}

	public static final Creator<NuxGalleryActivityBundle> CREATOR = new Creator<NuxGalleryActivityBundle>() {
		@Override
		public NuxGalleryActivityBundle createFromParcel(Parcel source) { return new NuxGalleryActivityBundle(source); }

		@Override
		public NuxGalleryActivityBundle[] newArray(int size) { return new NuxGalleryActivityBundle[size]; }
	};
}
