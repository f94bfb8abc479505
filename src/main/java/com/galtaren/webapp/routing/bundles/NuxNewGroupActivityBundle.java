/*
 * Empty argument object for a new group step. Its parcel methods write nothing, and the Parcel
 * constructor reads nothing.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class NuxNewGroupActivityBundle implements Parcelable {


	/**
	 * Gives callers a non-null bundle to pass at launch when no data is needed.
	 */
	public NuxNewGroupActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected NuxNewGroupActivityBundle(Parcel in) {
	}

	public static final Creator<NuxNewGroupActivityBundle> CREATOR = new Creator<NuxNewGroupActivityBundle>() {
		@Override
		public NuxNewGroupActivityBundle createFromParcel(Parcel source) { return new NuxNewGroupActivityBundle(source); }

		@Override
		public NuxNewGroupActivityBundle[] newArray(int size) { return new NuxNewGroupActivityBundle[size]; }
	};
}
