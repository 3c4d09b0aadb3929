package com.fenvonia.ao.clean_architecture.presentation.vault.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version data of a vault file. versionedInd "Y" marks a file that has versions; every version
 * carries the id of the current one, so a version whose own id differs from it is a previous one.
 */
public class VaultFileVersioned implements Parcelable {

    private final String versionedInd;
    private final String currentFileId;
    private final int versionNo;
    private final String versionText;
    private String fileId;

    public VaultFileVersioned(String versionedInd, String currentFileId, int versionNo, String versionText) {
        this.versionedInd = versionedInd;
        this.currentFileId = currentFileId;
        this.versionNo = versionNo;
        this.versionText = versionText;
    }

    /** The id of the file these data belong to; without it the file counts as the current version. */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isVersioned() {
        return "Y".equals(versionedInd);
    }

    public boolean isCurrentVersion() {
        return isVersioned() && (fileId == null || fileId.equals(currentFileId));
    }

    public boolean isPreviousVersion() {
        return isVersioned() && !isCurrentVersion();
    }

    public String getCurrentFIleId() {
        return currentFileId;
    }

    public int getNumber() {
        return versionNo;
    }

    public String getVersionText() {
        return versionText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionedInd);
        dest.writeString(currentFileId);
        dest.writeInt(versionNo);
        dest.writeString(versionText);
        dest.writeString(fileId);
    }

    public static final Creator<VaultFileVersioned> CREATOR = new Creator<VaultFileVersioned>() {
        @Override
        public VaultFileVersioned createFromParcel(Parcel in) {
            VaultFileVersioned versioned = new VaultFileVersioned(in.readString(), in.readString(), in.readInt(), in.readString());
            versioned.setFileId(in.readString());
            return versioned;
        }

        @Override
        public VaultFileVersioned[] newArray(int size) {
            return new VaultFileVersioned[size];
        }
    };
}
