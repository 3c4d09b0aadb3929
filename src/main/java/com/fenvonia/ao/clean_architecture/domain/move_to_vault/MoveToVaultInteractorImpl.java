/*
 * Hands a vault transfer unchanged to the move-to-vault repository: the relationship, the
 * conversation type and id, and the file ids.
 */
package com.fenvonia.ao.clean_architecture.domain.move_to_vault;

import com.fenvonia.ao.clean_architecture.data.move_to_vault.MoveToVaultRepository;

import io.reactivex.Completable;

import java.util.ArrayList;

public class MoveToVaultInteractorImpl implements MoveToVaultInteractor {

    private final MoveToVaultRepository moveToVaultRepository;

    public MoveToVaultInteractorImpl(MoveToVaultRepository moveToVaultRepository) {
        this.moveToVaultRepository = moveToVaultRepository;
    }

    @Override
    public Completable transferConverseFileToVault(String relId, String converseType, String converseId, ArrayList<String> fileIds) {
        // No check is made here for a null or empty fileIds list; the repository receives it as
        // given.
        return moveToVaultRepository.transferConverseFileToVault(relId, converseType, converseId, fileIds);
    }
}
