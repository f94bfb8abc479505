/*
 * Stateless Parcelable argument for an attachment selection step. writeToParcel and the Parcel
 * constructor are both empty, so only the object's type travels in the Intent.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class NuxSelectAttachmentsActivityBundle implements Parcelable {


	public NuxSelectAttachmentsActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected NuxSelectAttachmentsActivityBundle(Parcel in) {
	}

	/**
	 * The public static CREATOR is the factory Android uses to rebuild this type from a Parcel.
	 */
	public static final Creator<NuxSelectAttachmentsActivityBundle> CREATOR = new Creator<NuxSelectAttachmentsActivityBundle>() {
		@Override
		public NuxSelectAttachmentsActivityBundle createFromParcel(Parcel source) { return new NuxSelectAttachmentsActivityBundle(source); }

		@Override
		public NuxSelectAttachmentsActivityBundle[] newArray(int size) { return new NuxSelectAttachmentsActivityBundle[size]; }
	};
}
