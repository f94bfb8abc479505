/*
 * Empty Parcelable argument for the debug screen. Nothing is written or read, so no instance
 * carries any state.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugActivityBundle implements Parcelable {


	public DebugActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected DebugActivityBundle(Parcel in) {
	}

	/**
	 * Android finds the factory for this Parcelable through the public static CREATOR field when
	 * it unparcels the extra.
	 */
	public static final Creator<DebugActivityBundle> CREATOR = new Creator<DebugActivityBundle>() {
		@Override
		public DebugActivityBundle createFromParcel(Parcel source) { return new DebugActivityBundle(source); }

		@Override
		public DebugActivityBundle[] newArray(int size) { return new DebugActivityBundle[size]; }
	};
}
