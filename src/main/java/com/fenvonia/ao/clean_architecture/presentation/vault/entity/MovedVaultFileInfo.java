/*
 * Carries a file id and the id of its folder across Android component boundaries as a Parcelable.
 * Only the file id has a getter.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vault file picked for a copy or move, with the folder it is in.
 */
public class MovedVaultFileInfo implements Parcelable {

    private final String mFileId;
    private final String mFolderId;

    public MovedVaultFileInfo(String fileId, String folderId) {
        mFileId = fileId;
        mFolderId = folderId;
    }

    public String getFileId() {
        return mFileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel, file id first and folder
        // id second. Swapping either side swaps the two ids.
        dest.writeString(mFileId);
        dest.writeString(mFolderId);
    }

    public static final Creator<MovedVaultFileInfo> CREATOR = new Creator<MovedVaultFileInfo>() {
        @Override
        public MovedVaultFileInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills fileId.
            return new MovedVaultFileInfo(in.readString(), in.readString());
        }

        @Override
        public MovedVaultFileInfo[] newArray(int size) {
            return new MovedVaultFileInfo[size];
        }
    };
}
