/*
 * Declares the screen side of the vault move: show the candidate files and close when done.
 */
package com.fenvonia.ao.clean_architecture.presentation.move_to_vault;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.io.models.vault.FileInfo;

import java.util.List;

public interface MoveToVaultView extends BaseView {

    void showFiles(List<FileInfo> files);

    void closeScreen();
}
