/*
 * Holds one previewable file as an Android Parcelable so that it can be passed between components.
 * Identity, naming and conversation fields are fixed at construction, along with a mime type
 * resolved once from the file name. Paths, stream URL, status, vault versioning data and flags can
 * change later through setters. writeToParcel and the Parcel constructor must list the same fields
 * in the same order, because a Parcel is read back by position. CREATOR is what Android uses to
 * rebuild items from a Parcel.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileVersioned;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

public class PreviewItem implements Parcelable {

    private final String relId;
    private final String fileId;
    private final String fileName;
    private final String previewThumbnailUrl;
    private final String converseType;
    private final String converseId;
    private final String itemType;
    /**
     * Worked out once from fileName at construction and never updated, so it stays fixed for the
     * item.
     */
    private final MimeType mimeType;

    private String localPath;
    private String previewPath;
    private String streamUrl;
    private String recordFileStatus;
    /**
     * Not set by the public constructor, so it stays null until setVaultFileVersioned is called.
     */
    private VaultFileVersioned vaultFileVersioned;
    private boolean isVaultFile;
    private boolean isESignReceiverFile;
    private String lastUpdateDataInMillis;

    public PreviewItem(String relId, String fileId, String fileName, String previewThumbnailUrl,
                       String converseType, String converseId, String localPath, String itemType, String previewPath,
                       String lastUpdateDataInMillis) {
        this.relId = relId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.previewThumbnailUrl = previewThumbnailUrl;
        this.converseType = converseType;
        this.converseId = converseId;
        this.itemType = itemType;
        // "F" resolves the mime type as a file item
        this.mimeType = MimeTypeResolver.getInstance().resolveMimeType(fileName, "F");
        this.localPath = localPath;
        this.previewPath = previewPath;
        this.lastUpdateDataInMillis = lastUpdateDataInMillis;
    }

    public String getRelId() {
        return relId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPreviewThumbnailUrl() {
        return previewThumbnailUrl;
    }

    public String getConverseType() {
        return converseType;
    }

    public String getConverseId() {
        return converseId;
    }

    public String getItemType() {
        return itemType;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getRecordFileStatus() {
        return recordFileStatus;
    }

    public void setRecordFileStatus(String recordFileStatus) {
        this.recordFileStatus = recordFileStatus;
    }

    public VaultFileVersioned getVaultFileVersioned() {
        return vaultFileVersioned;
    }

    public void setVaultFileVersioned(VaultFileVersioned vaultFileVersioned) {
        this.vaultFileVersioned = vaultFileVersioned;
    }

    public boolean isVaultFile() {
        return isVaultFile;
    }

    public void setVaultFile(boolean vaultFile) {
        isVaultFile = vaultFile;
    }

    public boolean isESignReceiverFile() {
        return isESignReceiverFile;
    }

    public void setESignReceiverFile(boolean ESignReceiverFile) {
        isESignReceiverFile = ESignReceiverFile;
    }

    public String getLastUpdateDataInMillis() {
        // A missing value is reported as "0", so callers always get a string, but the stored field
        // stays null and is written to the parcel as null.
        if (lastUpdateDataInMillis == null) {
            return "0";
        } else {
            return lastUpdateDataInMillis;
        }
    }

    public void setLastUpdateDataInMillis(String lastUpdateDataInMillis) {
        this.lastUpdateDataInMillis = lastUpdateDataInMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.relId);
        dest.writeString(this.fileId);
        dest.writeString(this.fileName);
        dest.writeString(this.previewThumbnailUrl);
        dest.writeString(this.converseType);
        dest.writeString(this.converseId);
        dest.writeString(this.itemType);
        // The resolved mime type is serialized rather than worked out again, so an unparcelled
        // item keeps the same value even if resolution would now give something else.
        dest.writeSerializable(this.mimeType);
        dest.writeString(this.localPath);
        dest.writeString(this.previewPath);
        dest.writeString(this.streamUrl);
        dest.writeString(this.recordFileStatus);
        dest.writeParcelable(this.vaultFileVersioned, flags);
        // Booleans are stored as one byte each, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.isVaultFile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isESignReceiverFile ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastUpdateDataInMillis);
    }

    /**
     * Only CREATOR calls this constructor. It reads fields in exactly the order writeToParcel
     * wrote them.
     */
    protected PreviewItem(Parcel in) {
        this.relId = in.readString();
        this.fileId = in.readString();
        this.fileName = in.readString();
        this.previewThumbnailUrl = in.readString();
        this.converseType = in.readString();
        this.converseId = in.readString();
        this.itemType = in.readString();
        this.mimeType = (MimeType) in.readSerializable();
        this.localPath = in.readString();
        this.previewPath = in.readString();
        this.streamUrl = in.readString();
        this.recordFileStatus = in.readString();
        // Uses VaultFileVersioned's class loader so that the nested Parcelable can be rebuilt. A
        // null written earlier comes back as null.
        this.vaultFileVersioned = in.readParcelable(VaultFileVersioned.class.getClassLoader());
        this.isVaultFile = in.readByte() != 0;
        this.isESignReceiverFile = in.readByte() != 0;
        this.lastUpdateDataInMillis = in.readString();
    }

    /**
     * Android's Parcelable mechanism finds this static field by name to build single items and
     * arrays.
     */
    public static final Creator<PreviewItem> CREATOR = new Creator<PreviewItem>() {
        @Override
        public PreviewItem createFromParcel(Parcel source) {
            return new PreviewItem(source);
        }

        @Override
        public PreviewItem[] newArray(int size) {
            return new PreviewItem[size];
        }
    };
}
