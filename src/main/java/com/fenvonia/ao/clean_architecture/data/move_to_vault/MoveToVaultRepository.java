/*
 * Declares the one operation that copies a conversation item's files into a vault and completes
 * with no value.
 */
package com.fenvonia.ao.clean_architecture.data.move_to_vault;

import io.reactivex.Completable;

import java.util.ArrayList;

public interface MoveToVaultRepository {

    Completable transferConverseFileToVault(String relId, String converseType, String converseId, ArrayList<String> fileIds);
}
