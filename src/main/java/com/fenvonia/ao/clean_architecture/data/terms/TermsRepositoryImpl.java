/*
 * Fetches a terms document by id and returns its HTML through TermsMapper, routing failures
 * through the base class's HTTP error handler. Unlike the other repositories, it takes the token
 * and user name from the caller rather than from the inherited auth holder, so it can be called
 * with credentials other than the stored ones.
 */
package com.fenvonia.ao.clean_architecture.data.terms;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.TermsApi;
import com.fenvonia.ao.clean_architecture.data.terms.entities.TermsMapper;
import com.fenvonia.ao.clean_architecture.domain.terms.TermsRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import io.reactivex.Single;

public class TermsRepositoryImpl extends BaseHttpRepository implements TermsRepository {

    private final TermsApi api;
    private final TermsMapper mapper;

    public TermsRepositoryImpl(Context context,
                               AuthHolder authHolder,
                               ExceptionMapper exceptionMapper,
                               ApplicationLogoutExecutor applicationLogoutExecutor,
                               UserRemovedExecutor userRemovedExecutor,
                               TermsApi api,
                               TermsMapper mapper) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Single<String> getTerms(String userName, String authToken, String termsId) {
        // The API takes the token before the user name, the reverse of this method's parameter
        // order.
        return api.getTerms(authToken, userName, termsId)
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }
}
