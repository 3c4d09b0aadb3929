/*
 * Immutable holder that PreviewFragment fills from its arguments and hands to the presenter's
 * viewCreated. It carries the item to preview and ten flags saying which screen opened the
 * preview.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview.entity;

/**
 * The file a preview page shows and where the preview was opened from.
 */
public class PreviewPresenterArguments {

    private final PreviewItem previewItem;
    /**
     * Each flag is false when its key was missing from the fragment's arguments, because the
     * values are read with getBoolean.
     */
    private final boolean openFromEmail;
    private final boolean openFromChat;
    private final boolean openFromManagedOfflineFiles;
    private final boolean openFromQuickEmail;
    private final boolean openFromVersionHistory;
    private final boolean openFromVault;
    private final boolean openFromFileInfo;
    private final boolean openFromVersionedCreated;
    private final boolean openFromMemo;
    private final boolean openFromShare;

    /**
     * The parameter order must match PreviewFragment.FLAGS, because onViewCreated passes the
     * values by index. Swapping two parameters here would silently swap their meanings without any
     * compile error, since all of them are booleans. More than one flag can be true at once, and
     * nothing here checks them against each other.
     */
    public PreviewPresenterArguments(PreviewItem previewItem, boolean openFromEmail, boolean openFromChat,
                                     boolean openFromManagedOfflineFiles, boolean openFromQuickEmail,
                                     boolean openFromVersionHistory, boolean openFromVault, boolean openFromFileInfo,
                                     boolean openFromVersionedCreated, boolean openFromMemo, boolean openFromShare) {
        this.previewItem = previewItem;
        this.openFromEmail = openFromEmail;
        this.openFromChat = openFromChat;
        this.openFromManagedOfflineFiles = openFromManagedOfflineFiles;
        this.openFromQuickEmail = openFromQuickEmail;
        this.openFromVersionHistory = openFromVersionHistory;
        this.openFromVault = openFromVault;
        this.openFromFileInfo = openFromFileInfo;
        this.openFromVersionedCreated = openFromVersionedCreated;
        this.openFromMemo = openFromMemo;
        this.openFromShare = openFromShare;
    }

    /**
     * Returns the item exactly as it was read from the arguments, so it is null if the bundle held
     * none.
     */
    public PreviewItem getPreviewItem() {
        return previewItem;
    }

    public boolean isOpenFromEmail() {
        return openFromEmail;
    }

    public boolean isOpenFromChat() {
        return openFromChat;
    }

    public boolean isOpenFromManagedOfflineFiles() {
        return openFromManagedOfflineFiles;
    }

    public boolean isOpenFromQuickEmail() {
        return openFromQuickEmail;
    }

    public boolean isOpenFromVersionHistory() {
        return openFromVersionHistory;
    }

    public boolean isOpenFromVault() {
        return openFromVault;
    }

    public boolean isOpenFromFileInfo() {
        return openFromFileInfo;
    }

    public boolean isOpenFromVersionedCreated() {
        return openFromVersionedCreated;
    }

    public boolean isOpenFromMemo() {
        return openFromMemo;
    }

    public boolean isOpenFromShare() {
        return openFromShare;
    }
}
