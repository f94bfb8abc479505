/*
 * Carries either a full Invite object or only an invite token string to the invite screen. Each
 * constructor sets one of the two and leaves the other null, so a receiver has to check which
 * getter returns a value.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtaren.webapp.api.invite.model.Invite;

public class InviteActivityBundle implements Parcelable {

	private Invite	mInvite;
	private String	mInviteToken;


	public InviteActivityBundle(String inviteToken) { mInviteToken = inviteToken; }

	public InviteActivityBundle(Invite invite) { mInvite = invite; }

	public Invite getInvite() { return mInvite; }

	public String getInviteToken(){ return mInviteToken; }


	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Invite is written first as a nested Parcelable, then the token. The Parcel
		// constructor reads in that same order, and a null in either field is carried through as
		// null.
		dest.writeParcelable(this.mInvite, 0);
		dest.writeString(this.mInviteToken);
	}

	protected InviteActivityBundle(Parcel in) {
		// Passing Invite's class loader lets the Parcel resolve the app's own Invite class while
		// unparceling.
		this.mInvite = in.readParcelable(Invite.class.getClassLoader());
		this.mInviteToken = in.readString();
	}

	public static final Creator<InviteActivityBundle> CREATOR = new Creator<InviteActivityBundle>() {
		@Override
		public InviteActivityBundle createFromParcel(Parcel source) { return new InviteActivityBundle(source); }

		@Override
		public InviteActivityBundle[] newArray(int size) { return new InviteActivityBundle[size]; }
	};
}
