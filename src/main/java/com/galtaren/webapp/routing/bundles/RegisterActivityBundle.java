/*
 * Carries an email address and an optional Invite to the registration screen. They are parcelled
 * as a string followed by a nested Parcelable, the same layout LoginActivityBundle uses.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtaren.webapp.api.invite.model.Invite;

public class RegisterActivityBundle implements Parcelable {

	private String	mEmail;
	private Invite	mInvite;


	/**
	 * The email-only form leaves mInvite null. The null is parcelled and read back as null, so
	 * getInvite() can return null on the receiving side.
	 */
	public RegisterActivityBundle(String email) { mEmail = email; }

	public RegisterActivityBundle(String email, Invite invite) {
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
		// The nested write is given flags 0. The Parcel constructor must read the invite after the
		// email to match this order.
		dest.writeParcelable(this.mInvite, 0);
	}

	protected RegisterActivityBundle(Parcel in) {
		this.mEmail = in.readString();
		// Invite's own class loader is passed so the Parcel can find the app's Invite class when
		// rebuilding it.
		this.mInvite = in.readParcelable(Invite.class.getClassLoader());
	}

	public static final Creator<RegisterActivityBundle> CREATOR = new Creator<RegisterActivityBundle>() {
		@Override
		public RegisterActivityBundle createFromParcel(Parcel source) { return new RegisterActivityBundle(source); }

		@Override
		public RegisterActivityBundle[] newArray(int size) { return new RegisterActivityBundle[size]; }
	};
}
