/*
 * Sends the transfer-to-vault request through ConverseFileApi with the session's token and user
 * name. Failures are mapped by the base class's completable error handler. The list of file ids is
 * joined into the single comma-separated FileIds field that the endpoint takes.
 */
package com.fenvonia.ao.clean_architecture.data.move_to_vault;

import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ConverseFileApi;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.VaultApi;
import com.fenvonia.ao.clean_architecture.data.vault.entities.VaultEntityMapper;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import io.reactivex.Completable;

import java.util.ArrayList;

/**
 * Copies files attached to emails, chats or memos into a relationship's vault.
 */
public class MoveToVaultRepositoryImpl extends BaseHttpRepository implements MoveToVaultRepository {

    private final ConverseFileApi converseFileApi;

    public MoveToVaultRepositoryImpl(Context context,
                                     AuthHolder authHolder,
                                     ExceptionMapper exceptionMapper,
                                     ApplicationLogoutExecutor applicationLogoutExecutor,
                                     UserRemovedExecutor userRemovedExecutor,
                                     VaultApi vaultApi,
                                     ConverseFileApi converseFileApi,
                                     VaultEntityMapper vaultEntityMapper) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.converseFileApi = converseFileApi;
    }

    @Override
    public Completable transferConverseFileToVault(String relId, String converseType, String converseId, ArrayList<String> fileIds) {
        // TextUtils.join puts commas between ids with no spaces, so ["a1", "b2"] becomes "a1,b2".
        // An empty list sends an empty string, and a null list throws before any request is made.
        return converseFileApi.transferConverseFileToVault(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId,
                converseType, converseId, TextUtils.join(",", fileIds))
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }
}
