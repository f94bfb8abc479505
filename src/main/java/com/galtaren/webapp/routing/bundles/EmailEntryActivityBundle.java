/*
 * Passes an optional email address to the email entry screen as one parcelled string.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class EmailEntryActivityBundle implements Parcelable{

	private String mEmail;


	public EmailEntryActivityBundle() { }

	public EmailEntryActivityBundle(@NonNull String email) {
		mEmail = email;
	}

	public String getEmail() { return mEmail; }


	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mEmail);
	}

	/**
	 * Must read in the same order that writeToParcel writes, which here is a single string.
	 */
	protected EmailEntryActivityBundle(Parcel in) { this.mEmail = in.readString(); }

	public static final Creator<EmailEntryActivityBundle> CREATOR = new Creator<EmailEntryActivityBundle>() {
		@Override
		public EmailEntryActivityBundle createFromParcel(Parcel source) { return new EmailEntryActivityBundle(source); }

		@Override
		public EmailEntryActivityBundle[] newArray(int size) { return new EmailEntryActivityBundle[size]; }
	};
}
