/*
 * Parcelable holder for the verification result; both values are strings, written and read in the
 * same order.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a verified sign-up code gives: the code for completing sign-up and how many seconds it stays valid.
 */
public class SignUpSecurityCode implements Parcelable {

    private final String authCode;
    /**
     * Stored as a string; nothing here parses it.
     */
    private final String authExpirySecs;

    public SignUpSecurityCode(String authCode, String authExpirySecs) {
        this.authCode = authCode;
        this.authExpirySecs = authExpirySecs;
    }

    /**
     * Reads in the order writeToParcel writes, code first and then expiry. Changing one order
     * without the other swaps the values.
     */
    protected SignUpSecurityCode(Parcel in) {
        authCode = in.readString();
        authExpirySecs = in.readString();
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAuthExpirySecs() {
        return authExpirySecs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authCode);
        dest.writeString(authExpirySecs);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SignUpSecurityCode> CREATOR = new Creator<SignUpSecurityCode>() {
        @Override
        public SignUpSecurityCode createFromParcel(Parcel in) {
            return new SignUpSecurityCode(in);
        }

        @Override
        public SignUpSecurityCode[] newArray(int size) {
            return new SignUpSecurityCode[size];
        }
    };
}
