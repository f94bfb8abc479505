/*
 * Passes a group name to a first-comment screen as one parcelled string.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class NuxFirstCommentActivityBundle implements Parcelable {

	private String groupName;


	/**
	 * The name is not checked, so it may be null; a null is parcelled and returned as null.
	 */
	public NuxFirstCommentActivityBundle(String groupName) { this.groupName = groupName; }

	public String getGroupName() { return groupName; }


	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.groupName);
	}

	/**
	 * Mirror of writeToParcel: one string is written and one string is read back, in the same
	 * position.
	 */
	protected NuxFirstCommentActivityBundle(Parcel in) {
		this.groupName = in.readString();
	}

	public static final Creator<NuxFirstCommentActivityBundle> CREATOR = new Creator<NuxFirstCommentActivityBundle>() {
		@Override
		public NuxFirstCommentActivityBundle createFromParcel(Parcel source) { return new NuxFirstCommentActivityBundle(source); }

		@Override
		public NuxFirstCommentActivityBundle[] newArray(int size) { return new NuxFirstCommentActivityBundle[size]; }
	};
}
