/*
 * The kinds of change made to a file from its preview, carried by PreviewFileAction.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

public enum PreviewFileActionType {
    DOWNLOAD,
    DELETE_FROM_SERVER,
    DELETE_VERSION_HISTORY,
    DELETE_CURRENT_VERSION,
    REMOVE_FROM_DEVICE
}
