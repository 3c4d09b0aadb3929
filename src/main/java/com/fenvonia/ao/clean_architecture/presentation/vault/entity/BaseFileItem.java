/*
 * Stores a row's id, name and MIME type when it is constructed. Only the name can change later.
 * Previews and the selection flag start as null and false and are filled in through setters.
 * isFolder and isFile are both derived from mimeType, so every row is exactly one of the two.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.entity;

import com.fenvonia.ao.utils.mimetype.MimeType;

/**
 * What every row of a file list shows: id, name, kind, previews and whether it is selected.
 */
public class BaseFileItem {

    private String id;
    private String name;
    private MimeType mimeType;
    private String previewPath;
    private String largePreviewPath;
    private boolean selected;

    /**
     * This constructor leaves id, name and mimeType null. With a null mimeType, isFolder is false,
     * so the row counts as a file.
     */
    protected BaseFileItem() {
    }

    public BaseFileItem(String id, String name, MimeType mimeType) {
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getLargePreviewPath() {
        return largePreviewPath;
    }

    public void setLargePreviewPath(String largePreviewPath) {
        this.largePreviewPath = largePreviewPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFolder() {
        return mimeType == MimeType.FOLDER;
    }

    public boolean isFile() {
        return !isFolder();
    }
}
