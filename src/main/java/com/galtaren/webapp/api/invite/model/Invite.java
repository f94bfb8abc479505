package com.galtaren.webapp.api.invite.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An invite found by the invites API for this device. The id is what the invite is completed or
 * deleted by; the token is the family invite token used to join. Either can be null: an invite
 * made from a deep link or an invite URL carries only what that link held.
 */
public class Invite implements Parcelable {

    @SerializedName("id")
    public String id;

    /**
     * Named like the family's own "invite_token" key, which holds the same token.
     */
    @SerializedName("invite_token")
    public String inviteToken;

    public Invite() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.inviteToken);
    }

    protected Invite(Parcel in) {
        this.id = in.readString();
        this.inviteToken = in.readString();
    }

    public static final Creator<Invite> CREATOR = new Creator<Invite>() {
        @Override
        public Invite createFromParcel(Parcel source) {
            return new Invite(source);
        }

        @Override
        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };
}
