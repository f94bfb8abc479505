/*
 * Carries a user name and an integer progress value to an avatar step, parcelled as a string
 * followed by an int.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class NuxSetAvatarActivityBundle implements Parcelable {

	private String userName;
	private int progress;


	/**
	 * progress is stored exactly as given, since no range is enforced here, and userName may be
	 * null.
	 */
	public NuxSetAvatarActivityBundle(String userName, int progress) {
		this.userName = userName;
		this.progress = progress;
	}


	public String getUserName() { return userName; }
	public int getProgress() { return progress; }



	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the string first and the int second, so both sides must
		// change together.
		dest.writeString(this.userName);
		dest.writeInt(this.progress);
	}

	protected NuxSetAvatarActivityBundle(Parcel in) {
		this.userName = in.readString();
		this.progress = in.readInt();
	}

	public static final Creator<NuxSetAvatarActivityBundle> CREATOR = new Creator<NuxSetAvatarActivityBundle>() {
		@Override
		public NuxSetAvatarActivityBundle createFromParcel(Parcel source) { return new NuxSetAvatarActivityBundle(source); }

		@Override
		public NuxSetAvatarActivityBundle[] newArray(int size) { return new NuxSetAvatarActivityBundle[size]; }
	};
}
