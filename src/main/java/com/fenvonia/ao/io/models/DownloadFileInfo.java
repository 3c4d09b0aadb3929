/*
 * Immutable record of four strings, set once by the constructor and read through getters; it holds
 * ids and a path and never touches the file itself.
 */
package com.fenvonia.ao.io.models;

/**
 * A file stored on the device, with the event it came from.
 */
public class DownloadFileInfo {

    private final String mFileId;
    /**
     * The device path as given; nothing here checks that the file exists.
     */
    private final String mLocalPath;
    private final String mFileName;
    private final String mEventId;

    public DownloadFileInfo(String fileId, String localPath, String fileName, String eventId) {
        mFileId = fileId;
        mLocalPath = localPath;
        mFileName = fileName;
        mEventId = eventId;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getEventId() {
        return mEventId;
    }
}
