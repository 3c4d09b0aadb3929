/*
 * Immutable holder that carries the upload request between screens inside a Bundle. The fields are
 * written to the Parcel and read back by CREATOR in the same order. That shared order is what
 * keeps each value in its own field.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device file to upload as the new version of a vault file, the folder it is in and the name
 * the file keeps.
 */
public class VaultVersionedCreateArguments implements Parcelable {

    private final String fileId;
    private final String localPath;
    private final String folderId;
    private final String fileName;

    public VaultVersionedCreateArguments(String fileId, String localPath, String folderId, String fileName) {
        this.fileId = fileId;
        this.localPath = localPath;
        this.folderId = folderId;
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the argument order of the constructor call in
        // createFromParcel; swapping two lines would silently swap those two values.
        dest.writeString(fileId);
        dest.writeString(localPath);
        dest.writeString(folderId);
        dest.writeString(fileName);
    }

    public static final Creator<VaultVersionedCreateArguments> CREATOR = new Creator<VaultVersionedCreateArguments>() {
        @Override
        public VaultVersionedCreateArguments createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads return fileId, localPath,
            // folderId and fileName in the order they were written.
            return new VaultVersionedCreateArguments(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public VaultVersionedCreateArguments[] newArray(int size) {
            return new VaultVersionedCreateArguments[size];
        }
    };
}
