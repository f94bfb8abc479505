/*
 * Carries one family id string to the account screen, writing and reading that single string so it
 * survives the Intent round trip. A null id is carried through as null.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountActivityBundle implements Parcelable {

	private String mFamilyId;


	public AccountActivityBundle(String id) {
		mFamilyId = id;
	}

	public String getFamilyId() { return mFamilyId; }


	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mFamilyId);
	}

	/**
	 * Rebuilds the bundle on the receiving side by reading exactly what writeToParcel wrote. Any
	 * added field must be written and read in the same position.
	 */
	protected AccountActivityBundle(Parcel in) { this.mFamilyId = in.readString(); }

	public static final Creator<AccountActivityBundle> CREATOR = new Creator<AccountActivityBundle>() {
		@Override
		public AccountActivityBundle createFromParcel(Parcel source) { return new AccountActivityBundle(source); }

		@Override
		public AccountActivityBundle[] newArray(int size) { return new AccountActivityBundle[size]; }
	};
}
