/*
 * Describes one file, either mapped from vault JSON through the annotated fields or built locally
 * from a File or Uri by the from methods. Jackson's default detection also picks up public fields
 * such as localPath and the bean getters and setters, so local state can survive a JSON round trip
 * like the one DraftMessage does. Static helpers pull one property from each item of a list, and
 * two comparators order by name or by numeric id. equals and hashCode use the same six fields, so
 * items can be matched in lists and sets.
 */
package com.fenvonia.ao.io.models.vault;

import android.net.Uri;

import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fenvonia.ao.utils.IOUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo implements Serializable {

    /**
     * localPath and fullName both take the path exactly as given, so a relative path stays
     * relative; name is the last path element. id stays null.
     */
    public static FileInfo from(File f) {
        FileInfo info = new FileInfo();
        info.localPath = info.fullName = f.getPath();
        info.name = f.getName();
        return info;
    }

    /**
     * Both path fields hold the full Uri string. The name comes from the last path segment; when
     * the Uri has none, such as an opaque Uri, IOUtils derives it from the whole string.
     */
    public static FileInfo from(Uri uri) {
        FileInfo info = new FileInfo();
        info.localPath = uri.toString();
        info.fullName = uri.toString();

        String fileName = uri.getLastPathSegment();
        if (fileName == null) {
            fileName = IOUtils.getFileNameFromPath(uri.toString());
        }

        info.name = fileName;
        return info;
    }

    /**
     * String.compareTo is case-sensitive, so "B" sorts before "a"; every name must be non-null.
     */
    public static final Comparator<FileInfo> NAME_COMPARATOR = new NameComparator();

    /**
     * Ids are compared as numbers, so "9" sorts before "10", whereas string order would put "10"
     * first.
     */
    public static final Comparator<FileInfo> FILED_ID_ASCENDING_COMPARATOR = new FileIdComparator();

    @JsonProperty("Id")
    public String id;

    @JsonProperty("Name")
    public String name;

    @JsonProperty("FullName")
    public String fullName;

    @JsonProperty("Desc")
    public String desc;

    @JsonProperty("Type")
    public String type;

    @JsonProperty("PreviewInd")
    public String previewInd;

    @JsonProperty("ParentFolderId")
    public String parentFolderId;

    @JsonProperty("ReqESignFlag")
    public String reqESignFlag;

    @JsonProperty("ESignStatusInd")
    public String eSignStatusInd;

    @JsonProperty("AccessRight")
    public String accessRight;

    @JsonProperty("SizeMB")
    public String sizeMB;

    @JsonProperty("HasDownloadedFlag")
    public String hasDownloadedFlag;

    @JsonProperty("ESignAccessDesc")
    public String eSignAccessDesc;

    @JsonProperty("ESignIPAddress")
    public String eSignIPAddress;

    @JsonProperty("ESignStatusTimeUTC")
    public String eSignStatusTimeUTC;

    @JsonProperty("ESignRecipientList")
    public List<ESignRecipientItem> eSignRecipientItems;

    @JsonProperty("DestVaultFileId")
    public String destVaultFileId;

    @JsonProperty("DestVaultFolderId")
    public String destVaultFolderId;

    @JsonProperty("LastModifiedTimeUTC")
    public long lastModifiedTimeUTC;

    public String localPath;
    public String previewPath;
    public String largePreviewPath;
    private String recordFileStatus;
    /**
     * Starts true and changes only through setLoaded.
     */
    private boolean isLoaded = true;
    private String estimatedMoveTime;

    private String streamUrlAvailableFlag;
    public String stream;
    public String mimeType;
    private boolean isVaultFile;
    public String lastUpdateDataInMillis;

    public String getRecordFileStatus() {
        return recordFileStatus;
    }

    public void setRecordFileStatus(String recordFileStatus) {
        this.recordFileStatus = recordFileStatus;
    }

    public String getEstimatedMoveTime() {
        return estimatedMoveTime;
    }

    public void setEstimatedMoveTime(String estimatedMoveTime) {
        this.estimatedMoveTime = estimatedMoveTime;
    }

    public String getStreamUrlAvailableFlag() {
        return streamUrlAvailableFlag;
    }

    public void setStreamUrlAvailableFlag(String streamUrlAvailableFlag) {
        this.streamUrlAvailableFlag = streamUrlAvailableFlag;
    }

    public long getLastModifiedTimeUTC() {
        return lastModifiedTimeUTC;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isVaultFile() {
        return isVaultFile;
    }

    public void setVaultFile(boolean vaultFile) {
        isVaultFile = vaultFile;
    }

    /**
     * A missing value is reported as "0", so callers always get a non-null string.
     */
    public String getLastUpdateDataInMillis() {
        if(lastUpdateDataInMillis != null){
            return lastUpdateDataInMillis;
        }
        return "0";
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    private static class FileIdComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Integer.valueOf throws NumberFormatException when either id is null or not a whole
            // number in int range.
            return Integer.compare(Integer.valueOf(lhs.id), Integer.valueOf(rhs.id));
        }
    }

    private static class NameComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    }

    /**
     * Each obtain helper keeps list order and adds one entry per item, nulls included; an empty
     * input gives an empty list.
     */
    public static ArrayList<String> obtainIds(List<FileInfo> fileInfos) {
        ArrayList<String> fileListItems = new ArrayList<>();
        for (FileInfo item : fileInfos) {
            fileListItems.add(item.id);
        }
        return fileListItems;
    }

    public static ArrayList<String> obtainPaths(List<FileInfo> fileInfos) {
        ArrayList<String> fileListItems = new ArrayList<>();
        for (FileInfo item : fileInfos) {
            fileListItems.add(item.localPath);
        }
        return fileListItems;
    }

    public static ArrayList<String> obtainNames(List<FileInfo> fileInfos) {
        ArrayList<String> fileListItems = new ArrayList<>();
        for (FileInfo item : fileInfos) {
            fileListItems.add(item.name);
        }
        return fileListItems;
    }

    public static ArrayList<String> obtainReqESignFlags(List<FileInfo> fileInfos) {
        ArrayList<String> fileListItems = new ArrayList<>();
        for (FileInfo item : fileInfos) {
            fileListItems.add(item.reqESignFlag);
        }
        return fileListItems;
    }

    /**
     * Compares id, name, fullName, eSignStatusInd, hasDownloadedFlag and localPath, treating two
     * nulls as equal. Other fields such as previewPath or the vault flag are ignored, so items
     * that differ only there count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileInfo)) return false;

        FileInfo fileInfo = (FileInfo) o;

        if (id != null ? !id.equals(fileInfo.id) : fileInfo.id != null) return false;
        if (name != null ? !name.equals(fileInfo.name) : fileInfo.name != null) return false;
        if (fullName != null ? !fullName.equals(fileInfo.fullName) : fileInfo.fullName != null)
            return false;
        if (eSignStatusInd != null ? !eSignStatusInd.equals(fileInfo.eSignStatusInd) : fileInfo.eSignStatusInd != null)
            return false;
        if (hasDownloadedFlag != null ? !hasDownloadedFlag.equals(fileInfo.hasDownloadedFlag) : fileInfo.hasDownloadedFlag != null)
            return false;
        return localPath != null ? localPath.equals(fileInfo.localPath) : fileInfo.localPath == null;

    }

    /**
     * Hashes the same six fields in the same order as equals, so equal items get equal hashes; a
     * null field adds 0. Example: id "5" with the rest null gives 53 times 31 to the fifth, which
     * is 1517345003.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 31 * result + (eSignStatusInd != null ? eSignStatusInd.hashCode() : 0);
        result = 31 * result + (hasDownloadedFlag != null ? hasDownloadedFlag.hashCode() : 0);
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        return result;
    }
}
