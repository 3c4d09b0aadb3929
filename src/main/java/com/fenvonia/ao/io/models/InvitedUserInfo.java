/*
 * Holds an invitee's name, email and mobile number as fixed strings and lets them pass between
 * Android components as a Parcelable. writeToParcel writes the three strings in constructor order
 * and CREATOR reads them back in that same order, so the two orders must change together or values
 * land in the wrong fields.
 */
package com.fenvonia.ao.io.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person newly invited by name, email and/or mobile number.
 */
public class InvitedUserInfo implements Parcelable {

    private final String mPersonalName;
    private final String mEmail;
    private final String mMobileNumber;

    public InvitedUserInfo(String personalName, String email, String mobileNumber) {
        mPersonalName = personalName;
        mEmail = email;
        mMobileNumber = mobileNumber;
    }

    public String getPersonalName() {
        return mPersonalName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPersonalName);
        dest.writeString(mEmail);
        dest.writeString(mMobileNumber);
    }

    public static final Creator<InvitedUserInfo> CREATOR = new Creator<InvitedUserInfo>() {
        @Override
        public InvitedUserInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill name, email and
            // mobile in the order writeToParcel wrote them.
            return new InvitedUserInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public InvitedUserInfo[] newArray(int size) {
            return new InvitedUserInfo[size];
        }
    };
}
