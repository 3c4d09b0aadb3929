/*
 * Implements listing, deleting, preparing and saving memos against MemoApi. Each method reads the
 * token and user name from AuthHolder when it is called, not when the result is subscribed. Errors
 * go through the base class handlers, which turn HTTP failures into domain errors. MemoMapper
 * converts lists, while delete and save drop the response body and only complete.
 */
package com.fenvonia.ao.clean_architecture.data.memo;

import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.memo.entities.MemoMapper;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.MemoApi;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class MemoRepositoryImpl extends BaseHttpRepository implements MemoRepository {

    private final MemoMapper mapper;
    private final MemoApi api;

    public MemoRepositoryImpl(Context context,
                              AuthHolder authHolder,
                              ExceptionMapper exceptionMapper,
                              ApplicationLogoutExecutor applicationLogoutExecutor,
                              UserRemovedExecutor userRemovedExecutor,
                              MemoMapper mapper,
                              MemoApi api) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.mapper = mapper;
        this.api = api;
    }

    /**
     * A null or empty search is passed as null, never as an empty string.
     */
    @Override
    public Single<List<Memo>> loadMemos(String search) {
        // Without a relationship the server lists all of the user's memos.
        return api.getMemoList(mAuthHolder.getToken(), mAuthHolder.getUsername(), null,
                TextUtils.isEmpty(search) ? null : search)
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable deleteMemo(String memoId) {
        return api.deleteMemo(mAuthHolder.getToken(), mAuthHolder.getUsername(), memoId)
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Single<String> prepareMemo(String relationId, String memoId) {
        // Only msgId is kept from the answer. If msgId is null, RxJava's map emits a
        // NullPointerException, and that error also goes through the error handler.
        return api.prepareMemo(mAuthHolder.getToken(), mAuthHolder.getUsername(), "D", relationId, null, memoId)
                .map(response -> response.msgId)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable saveMemo(String relationId, String memoId, String subject, String body) {
        // Subject and body are sent as given, with no empty check of the kind loadMemos applies to
        // its search text.
        return api.saveMemo(mAuthHolder.getToken(), mAuthHolder.getUsername(), relationId, memoId, subject, body)
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }
}
