package com.fenvonia.ao.clean_architecture.presentation.preview.entity;

import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewFileActionType;

/**
 * Something done to a file from its preview, told to the screens that list it.
 */
public class PreviewFileAction {

    private final String id;
    private final String localPath;
    private final PreviewFileActionType actionType;

    public PreviewFileAction(String id, String localPath, PreviewFileActionType actionType) {
        this.id = id;
        this.localPath = localPath;
        this.actionType = actionType;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public PreviewFileActionType getActionType() {
        return actionType;
    }
}
