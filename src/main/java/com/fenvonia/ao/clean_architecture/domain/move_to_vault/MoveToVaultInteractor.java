/*
 * Declares moving chosen files of one conversation item, given by its type and id, into the vault.
 */
package com.fenvonia.ao.clean_architecture.domain.move_to_vault;

import io.reactivex.Completable;

import java.util.ArrayList;

public interface MoveToVaultInteractor {

    Completable transferConverseFileToVault(String relId, String converseType, String converseId, ArrayList<String> fileIds);
}
