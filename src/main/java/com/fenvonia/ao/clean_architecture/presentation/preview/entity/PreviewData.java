package com.fenvonia.ao.clean_architecture.presentation.preview.entity;

import java.util.ArrayList;

/**
 * The files to page through in the preview and the position of the one to open first.
 */
public class PreviewData {

    private final ArrayList<PreviewItem> items;
    private final String positionOfChosenFile;

    public PreviewData(ArrayList<PreviewItem> items, String positionOfChosenFile) {
        this.items = items;
        this.positionOfChosenFile = positionOfChosenFile;
    }

    public ArrayList<PreviewItem> getItems() {
        return items;
    }

    public String getPositionOfChosenFile() {
        return positionOfChosenFile;
    }
}
