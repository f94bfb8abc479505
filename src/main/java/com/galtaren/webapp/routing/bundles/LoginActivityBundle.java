/*
 * Carries an email address and an optional Invite to the login screen, written and read as a
 * string followed by a nested Parcelable.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtaren.webapp.api.invite.model.Invite;

public class LoginActivityBundle implements Parcelable {

	private String	mEmail;
	private Invite	mInvite;


	/**
	 * The email-only form leaves mInvite null, which writeParcelable and readParcelable carry
	 * through as null.
	 */
	public LoginActivityBundle(String email) { mEmail = email; }

	public LoginActivityBundle(String email, Invite invite) {
		mEmail = email;
		mInvite = invite;
	}

	public String getEmail() { return mEmail; }

	public Invite getInvite() { return mInvite; }



	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mEmail);
		dest.writeParcelable(this.mInvite, 0);
	}

	/**
	 * Reads the email and then the invite, mirroring writeToParcel; changing the order on only one
	 * side would misread the Parcel. The Invite class loader is passed so the app's Invite type
	 * can be found.
	 */
	protected LoginActivityBundle(Parcel in) {
		this.mEmail = in.readString();
		this.mInvite = in.readParcelable(Invite.class.getClassLoader());
	}

	public static final Creator<LoginActivityBundle> CREATOR = new Creator<LoginActivityBundle>() {
		@Override
		public LoginActivityBundle createFromParcel(Parcel source) { return new LoginActivityBundle(source); }

		@Override
		public LoginActivityBundle[] newArray(int size) { return new LoginActivityBundle[size]; }
	};
}
