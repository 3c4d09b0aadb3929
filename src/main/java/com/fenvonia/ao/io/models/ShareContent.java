/*
 * Bundles shared files and message text into one Serializable value that can travel in an Intent
 * or Bundle; the list is stored by reference, as passed.
 */
package com.fenvonia.ao.io.models;

import com.fenvonia.ao.io.models.vault.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Files and/or text shared into the app from another app.
 */
public class ShareContent implements Serializable {

    private final ArrayList<FileInfo> mFiles;
    private final String mMessage;

    public ShareContent(ArrayList<FileInfo> files, String message) {
        mFiles = files;
        mMessage = message;
    }

    public ArrayList<FileInfo> getFiles() {
        return mFiles;
    }

    public String getMessage() {
        return mMessage;
    }
}
