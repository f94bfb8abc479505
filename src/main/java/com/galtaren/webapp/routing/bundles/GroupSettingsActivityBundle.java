/*
 * Carries a family id to the group settings screen, parcelled as a single string that may be null.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupSettingsActivityBundle implements Parcelable {

	private String mFamilyId;


	/**
	 * Leaves the id null. The null survives parceling and comes back from getFamilyId().
	 */
	public GroupSettingsActivityBundle() { }

	public GroupSettingsActivityBundle(String id) {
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
	 * Reads the one string that writeToParcel wrote. Reads and writes must stay in step if fields
	 * are added.
	 */
	protected GroupSettingsActivityBundle(Parcel in) { this.mFamilyId = in.readString(); }

	public static final Creator<GroupSettingsActivityBundle> CREATOR = new Creator<GroupSettingsActivityBundle>() {
		@Override
		public GroupSettingsActivityBundle createFromParcel(Parcel source) { return new GroupSettingsActivityBundle(source); }

		@Override
		public GroupSettingsActivityBundle[] newArray(int size) { return new GroupSettingsActivityBundle[size]; }
	};
}
