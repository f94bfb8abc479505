/*
 * Empty Parcelable argument for the entry screen, with nothing to write or read.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class EntryActivityBundle implements Parcelable{

	/**
	 * Lets a caller satisfy RouteMaster's non-null bundle parameter when the entry screen needs no
	 * input.
	 */
	public EntryActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected EntryActivityBundle(Parcel in) {
	}

	public static final Creator<EntryActivityBundle> CREATOR = new Creator<EntryActivityBundle>() {
		@Override
		public EntryActivityBundle createFromParcel(Parcel source) { return new EntryActivityBundle(source); }

		@Override
		public EntryActivityBundle[] newArray(int size) { return new EntryActivityBundle[size]; }
	};
}
