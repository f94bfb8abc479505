package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the sign-up details to NewGroupActivity, which registers the account only once the
 * first group has a name.
 */
public class NewGroupActivityBundle implements Parcelable {

	private String	mName;
	private String	mEmail;
	private String	mPassword;


	public NewGroupActivityBundle(String name, String email, String password) {
		mName = name;
		mEmail = email;
		mPassword = password;
	}

	public String getName() { return mName; }

	public String getEmail() { return mEmail; }

	public String getPassword() { return mPassword; }



	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as name, email, password; the Parcel constructor reads them in the same order.
		dest.writeString(this.mName);
		dest.writeString(this.mEmail);
		dest.writeString(this.mPassword);
	}

	protected NewGroupActivityBundle(Parcel in) {
		this.mName = in.readString();
		this.mEmail = in.readString();
		this.mPassword = in.readString();
	}

	public static final Creator<NewGroupActivityBundle> CREATOR = new Creator<NewGroupActivityBundle>() {
		@Override
		public NewGroupActivityBundle createFromParcel(Parcel source) { return new NewGroupActivityBundle(source); }

		@Override
		public NewGroupActivityBundle[] newArray(int size) { return new NewGroupActivityBundle[size]; }
	};
}
