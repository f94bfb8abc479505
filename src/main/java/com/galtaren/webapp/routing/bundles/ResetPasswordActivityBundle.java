/*
 * Lets the reset-password screen be passed through a Parcel while carrying no data. Nothing is
 * written and nothing is read, and CREATOR rebuilds an empty instance.
 */
package com.galtaren.webapp.routing.bundles;

import android.os.Parcel;
import android.os.Parcelable;

public class ResetPasswordActivityBundle implements Parcelable {

    public ResetPasswordActivityBundle() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Reads nothing, to match writeToParcel, so the parcel position is left unchanged.
     */
    protected ResetPasswordActivityBundle(Parcel in) {
    }

    public static final Creator<ResetPasswordActivityBundle> CREATOR = new Creator<ResetPasswordActivityBundle>() {
        @Override
        public ResetPasswordActivityBundle createFromParcel(Parcel source) {
            return new ResetPasswordActivityBundle(source);
        }

        @Override
        public ResetPasswordActivityBundle[] newArray(int size) {
            return new ResetPasswordActivityBundle[size];
        }
    };
}
