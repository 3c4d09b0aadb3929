/*
 * Calls the list presenter makes into its screen: show the loaded versions, ask to confirm a
 * deletion, and close when nothing is left.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;

import java.util.List;

public interface VaultVersionedListView extends BaseView {

    void showVersions(List<VaultFile> versions);

    void showDeleteVersionDialog(String message);

    /** Nothing of the file is left; the screen closes. */
    void closeAfterAllDeleted();
}
