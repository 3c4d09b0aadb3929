/*
 * Holds one vault entry's metadata on top of BaseFileItem's id, name and MIME type, and carries it
 * between Android components as a Parcelable. The id, name, MIME type, size string and versioning
 * info are fixed at construction. The folder, preview, date and local path fields are set
 * afterwards through setters. The two preview setters also copy their value into BaseFileItem's
 * own preview paths. writeToParcel and the Parcel constructor round-trip every field, including
 * those base paths.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvonia.ao.utils.mimetype.MimeType;

public class VaultFile extends BaseFileItem implements Parcelable {
    private final VaultFileVersioned versioned;
    /**
     * Size in megabytes, kept as text and parsed only when it is formatted for display.
     */
    private final String sizeMB;
    private String folderId;
    private String previewUrl;
    private String previewLargePath;
    private String uploadedDate;
    /**
     * Kept as a string and parsed only when read through the getter.
     */
    private String uploadedDateInMillis;
    private String localPath;

    public VaultFile(String id, String name, MimeType mimeType, String sizeMB, VaultFileVersioned versioned) {
        super(id, name, mimeType);
        this.sizeMB = sizeMB;
        this.versioned = versioned;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
        // Copies the URL into BaseFileItem's preview path so that code reading the base class sees
        // the same value.
        setPreviewPath(previewUrl);
    }

    public String getPreviewLargePath() {
        return previewLargePath;
    }

    public void setPreviewLargePath(String previewLargePath) {
        this.previewLargePath = previewLargePath;
        // Copies the value into BaseFileItem's large preview path in the same way.
        setLargePreviewPath(previewLargePath);
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public long getUploadedDateInMillis() {
        // Throws NumberFormatException if the value was never set (null) or is not a whole number,
        // so setUploadedDateInMillis must first receive digits.
        return Long.parseLong(uploadedDateInMillis);
    }

    public void setUploadedDateInMillis(String uploadedDateInMillis) {
        this.uploadedDateInMillis = uploadedDateInMillis;
    }

    public String getSizeMB() {
        return sizeMB;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public VaultFileVersioned getVersioned() {
        return versioned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in VaultFile(Parcel): the id, name and MIME type of
        // BaseFileItem, seven strings in this order, its two preview paths, then the versioned
        // parcelable. Adding or reordering a field means changing both places.
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeSerializable(getMimeType());
        dest.writeString(this.sizeMB);
        dest.writeString(this.folderId);
        dest.writeString(this.previewUrl);
        dest.writeString(this.previewLargePath);
        dest.writeString(this.localPath);
        dest.writeString(this.uploadedDate);
        dest.writeString(this.uploadedDateInMillis);
        dest.writeString(getPreviewPath());
        dest.writeString(getLargePreviewPath());
        dest.writeParcelable(this.versioned, flags);
    }

    protected VaultFile(Parcel in) {
        // Super arguments are evaluated left to right, so id, name and MIME type are read in the
        // same order writeToParcel wrote them.
        super(in.readString(), in.readString(), (MimeType) in.readSerializable());
        this.sizeMB = in.readString();
        this.folderId = in.readString();
        this.previewUrl = in.readString();
        this.previewLargePath = in.readString();
        this.localPath = in.readString();
        this.uploadedDate = in.readString();
        this.uploadedDateInMillis = in.readString();
        // The base preview paths are restored from their own written values rather than through
        // setPreviewUrl. They come back exactly as they were, even if they had come to differ from
        // the fields.
        setPreviewPath(in.readString());
        setLargePreviewPath(in.readString());
        // Uses VaultFileVersioned's class loader so the nested parcelable can be rebuilt.
        this.versioned = in.readParcelable(VaultFileVersioned.class.getClassLoader());
    }

    public static final Creator<VaultFile> CREATOR = new Creator<VaultFile>() {
        @Override
        public VaultFile createFromParcel(Parcel source) {
            return new VaultFile(source);
        }

        @Override
        public VaultFile[] newArray(int size) {
            return new VaultFile[size];
        }
    };
}
