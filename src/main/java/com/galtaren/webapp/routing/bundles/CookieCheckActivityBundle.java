/*
 * Argument object with no data for the cookie check screen. It writes nothing to the Parcel and
 * reads nothing back.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class CookieCheckActivityBundle implements Parcelable {


	public CookieCheckActivityBundle() {
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected CookieCheckActivityBundle(Parcel in) {
	}

	public static final Creator<CookieCheckActivityBundle> CREATOR = new Creator<CookieCheckActivityBundle>() {
		@Override
		public CookieCheckActivityBundle createFromParcel(Parcel source) { return new CookieCheckActivityBundle(source); }

		@Override
		public CookieCheckActivityBundle[] newArray(int size) { return new CookieCheckActivityBundle[size]; }
	};
}
