/*
 * Stateless argument for the intro screen; the parcel methods write and read nothing.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class IntroActivityBundle implements Parcelable {

	public IntroActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected IntroActivityBundle(Parcel in) {
	}

	/**
	 * Android looks up this factory by its field name to rebuild the bundle from the Intent extra.
	 */
	public static final Creator<IntroActivityBundle> CREATOR = new Creator<IntroActivityBundle>() {
		@Override
		public IntroActivityBundle createFromParcel(Parcel source) { return new IntroActivityBundle(source); }

		@Override
		public IntroActivityBundle[] newArray(int size) { return new IntroActivityBundle[size]; }
	};
}
