package com.fenvonia.ao.io.models;

/**
 * One folder of the breadcrumb path in the vault.
 */
public class VaultPathItem {

    private final long mFolderId;
    private final String mName;

    public VaultPathItem(long folderId, String name) {
        mFolderId = folderId;
        mName = name;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getName() {
        return mName;
    }
}
