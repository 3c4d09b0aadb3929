/*
 * Serves the item details screen with data from the server, the local content provider and the
 * device's files. E-sign recipients and status changes go through ESignApi. getConverseItemData
 * fetches a history item and stores it with ConverseHistoryUpdateHandler, and the e-sign calls
 * reuse it so the local copy matches the server after a change. Local reads run in fromCallable,
 * so they happen on subscription and on the subscriber's thread.
 */
package com.fenvonia.ao.clean_architecture.data.item_details;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.item_details.entity.EmailESignDetailsItem;
import com.fenvonia.ao.clean_architecture.data.item_details.entity.ItemDetailsMapper;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.ConverseHistoryApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ESignApi;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.io.handlers.ConverseHistoryUpdateHandler;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ItemDetailsRepositoryImpl extends BaseHttpRepository implements ItemDetailsRepository {

    private final ItemDetailsMapper mapper;
    private final ESignApi eSignApi;
    private final ConverseHistoryApi converseHistoryApi;

    public ItemDetailsRepositoryImpl(Context context,
                                     AuthHolder authHolder,
                                     ExceptionMapper exceptionMapper,
                                     ApplicationLogoutExecutor applicationLogoutExecutor,
                                     UserRemovedExecutor userRemovedExecutor,
                                     ItemDetailsMapper mapper,
                                     ESignApi eSignApi,
                                     ConverseHistoryApi converseHistoryApi) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.mapper = mapper;
        this.eSignApi = eSignApi;
        this.converseHistoryApi = converseHistoryApi;
    }

    @Override
    public Single<List<FileInfo>> getLocalInfo(List<FileInfo> serverList) {
        // Files downloaded before get their local path, if the file is still on the device.
        return Single.fromCallable(() -> {
            // An empty list is returned as it is, which also avoids building an empty IN ()
            // clause.
            if (serverList.isEmpty()) {
                return serverList;
            }
            // There is one placeholder per file, so three files give "?,?,?", bound to the ids
            // below.
            String placeholders = TextUtils.join(",", Collections.nCopies(serverList.size(), "?"));
            String[] ids = new String[serverList.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = String.valueOf(serverList.get(i).id);
            }
            Map<String, String> paths;
            try (Cursor c = mContext.getContentResolver().query(AoContract.LocalFileInfoContract.CONTENT_URI, null,
                    "file_id IN (" + placeholders + ")", ids, null)) {
                paths = mapper.transformLocalPaths(c);
            }
            // The given FileInfo objects are changed in place and the same list is returned. A
            // file with no stored path, or whose file no longer exists, keeps its localPath
            // unchanged.
            for (FileInfo info : serverList) {
                String path = paths.get(info.id);
                if (IOUtils.isFileExists(path)) {
                    info.localPath = path;
                }
            }
            return serverList;
        });
    }

    /**
     * The e-sign email of a converse file event is the event's email (its converse id): it is fetched and stored,
     * so it opens by that id.
     */
    @Override
    public Single<String> getESignEmailId(String converseId) {
        // The Single emits the converse id only after the email is stored; a fetch or store error
        // fails the Single instead.
        return getConverseItemData("E", converseId).toSingleDefault(converseId);
    }

    @Override
    public Single<List<ESignRecipient>> getESignRecipients(List<String> fileIds) {
        // The file ids go as one comma-separated value, so [a, b] becomes "a,b".
        return eSignApi.getESignInfo(mAuthHolder.getToken(), mAuthHolder.getUsername(), TextUtils.join(",", fileIds))
                .map(info -> mapper.transform(info.recipientList))
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    /**
     * ItemDetailsPresenter passes the relationship id, the email id, the file id and the action
     * ("A" accept, "R" reject) in this order; the user signs as himself.
     */
    @Override
    public Completable updateConverseFileESignStatus(String relId, String converseId, String fileId, String action) {
        // The refresh runs only after the update succeeds, and its failure is swallowed, so an
        // accepted status change is not reported as failed.
        return eSignApi.updateConverseFileESignStatus(mAuthHolder.getToken(), mAuthHolder.getUsername(), fileId,
                mAuthHolder.getUsername(), action, null)
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .ignoreElement()
                .andThen(getConverseItemData("E", converseId).onErrorComplete());
    }

    /**
     * Request errors pass through the base handler and stop before anything is stored; a new
     * ConverseHistoryUpdateHandler applies each reply to the content provider.
     */
    @Override
    public Completable getConverseItemData(String type, String originalMessageId) {
        // The stored email and its e-sign recipients take the server's state.
        return converseHistoryApi.getConverseItemData(mAuthHolder.getToken(), mAuthHolder.getUsername(), type, originalMessageId)
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .flatMapCompletable(history -> Completable.fromAction(() ->
                        new ConverseHistoryUpdateHandler(mContext, mContext.getContentResolver()).parseAndApply(history)));
    }

    @Override
    public Single<EmailESignDetailsItem> getEmailESignDetails(Uri data) {
        return Single.fromCallable(() -> {
            // The whole result is mapped before the cursor is closed at the end of the try block.
            try (Cursor c = mContext.getContentResolver().query(data, null, null, null, null)) {
                return mapper.transformEmailESignDetails(c);
            }
        });
    }
}
