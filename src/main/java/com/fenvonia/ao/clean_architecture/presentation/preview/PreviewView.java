/*
 * Defines the calls that drive a single file preview screen: choosing the layout for each media
 * kind (image, video, audio, PDF, HTML, text), showing or enabling menu items and buttons, posting
 * download and info messages, rendering local or remote content, and leaving or refreshing the
 * hosting activity. These calls are added on top of the permission handling inherited from
 * BasePermissionView.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import com.fenvonia.ao.clean_architecture.presentation.BasePermissionView;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.utils.mimetype.MimeType;

public interface PreviewView extends BasePermissionView {

    void setPreviewName(String previewName);

    /**
     * Only the image and video layout calls take a refresh flag; the other layout calls take no
     * arguments.
     */
    void setViewVisibilityForImage(boolean isImageRefreshServerRequest);

    void setViewVisibilityForVideo(boolean isVideoRefreshServerRequest);

    void setViewVisibilityForAudio();

    void setViewVisibilityForPdf();

    void setViewVisibilityForHtml();

    void setViewVisibilityForTxt();

    void setDownloadMenuItemVisible(boolean isVisible);

    void setDownloadButtonEnabled(boolean isEnabled);

    void setMoveToVaultMenuItemVisible(boolean isVisible);

    void setOpenInMenuItemVisible(boolean isVisible);

    void setShareMenuItemVisible(boolean isVisible);

    void setDeleteButtonEnabled(boolean isEnabled);

    void setRemoveFromDeviceMenuItemVisible(boolean isVisible);

    void setDeleteMenuItemVisible(boolean isVisible);

    void setOfflineFileIconVisible(boolean isVisible);

    void showStartDownloadMessage();

    void showFileDownloadFailed();

    void showFileDownloadFinished();

    void displayPdf();

    void displayHtml();

    void displayTxt();

    void addInfoMessageForUnsupportedFile(boolean isInfoMessageVisible);

    void addInfoMessageForTextFile();

    void setIsPubNubNeed();

    /**
     * Takes the whole item rather than a flag, leaving the implementation to derive the button
     * state from it.
     */
    void refreshStateOfDownloadButton(PreviewItem previewItem);

    void setEnablePlayButton(boolean isEnabled, boolean isReady);

    void showRefreshPreviewMessage(boolean isPlayingState, boolean isDaggerInit);

    void displayLocalFilePreview(String path);

    /**
     * The MIME type arrives here as a plain String, whereas openFile takes the MimeType type.
     */
    void displayPreview(String previewUrl, String fileName, boolean isImageRefreshServerRequest, String mimeType);

    void openFile(String localPath, String localFileName, MimeType mimeType);

    void displayPreviewThumbnail(String previewUrl, String fileName);

    void refreshActivity();

    void refreshActivityAfterRemoveFileFromDevice();

    void showRemoveDialog(String fileName);

    void showDeleteVersionedFileDialog();

    void openShareActivity();

    void finishActivityAfterDeleteVersionHistory();
}
