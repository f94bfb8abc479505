/*
 * Empty argument object for the premium screen; nothing is written to or read from the Parcel.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class PremiumActivityBundle implements Parcelable {


	/**
	 * Lets callers meet RouteMaster's non-null bundle parameter when launching the premium screen.
	 */
	public PremiumActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected PremiumActivityBundle(Parcel in) {
	}

	public static final Creator<PremiumActivityBundle> CREATOR = new Creator<PremiumActivityBundle>() {
		@Override
		public PremiumActivityBundle createFromParcel(Parcel source) { return new PremiumActivityBundle(source); }

		@Override
		public PremiumActivityBundle[] newArray(int size) { return new PremiumActivityBundle[size]; }
	};
}
