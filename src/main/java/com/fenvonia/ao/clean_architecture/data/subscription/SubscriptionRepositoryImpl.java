/*
 * Implements SubscriptionRepository over SubscriptionApi, sending the inherited token and user
 * name on each call. Both reads make the same info request and differ only in which part
 * SubscriptionMapper takes from it: the current plan or the list on offer. Update and cancel also
 * map their answers as a current plan. Every call routes failures, mapping failures included,
 * through the base class's HTTP error handler.
 */
package com.fenvonia.ao.clean_architecture.data.subscription;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.SubscriptionApi;
import com.fenvonia.ao.clean_architecture.data.subscription.entities.SubscriptionMapper;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;

import io.reactivex.Single;

import java.util.ArrayList;

public class SubscriptionRepositoryImpl extends BaseHttpRepository implements SubscriptionRepository {

    private final SubscriptionApi api;
    private final SubscriptionMapper mapper;

    public SubscriptionRepositoryImpl(Context context,
                                      AuthHolder authHolder,
                                      ExceptionMapper exceptionMapper,
                                      ApplicationLogoutExecutor applicationLogoutExecutor,
                                      UserRemovedExecutor userRemovedExecutor,
                                      SubscriptionApi api,
                                      SubscriptionMapper mapper) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Single<CurrentSubscription> getCurrentSubscription() {
        return api.getSubscriptionInfo(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(mapper::transformCurrentSubscription)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<ArrayList<SubscriptionOption>> getSubscriptionOptions() {
        // This is a separate request from getCurrentSubscription and nothing is cached, so a
        // screen that needs both makes two calls.
        return api.getSubscriptionInfo(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(mapper::transformSubscriptionOptions)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<CurrentSubscription> updateSubscription(String platformInd, String sku, String purchaseToken) {
        // The answer is mapped the same way as the info request, so its current plan is what the
        // caller gets back.
        return api.updateSubscription(mAuthHolder.getToken(), mAuthHolder.getUsername(), platformInd, sku, purchaseToken)
                .map(mapper::transformCurrentSubscription)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<CurrentSubscription> cancelSubscription(String platformInd) {
        // Cancelling names only the platform. The mapped answer falls back to the free plan when
        // no current plan is sent.
        return api.cancelSubscription(mAuthHolder.getToken(), mAuthHolder.getUsername(), platformInd)
                .map(mapper::transformCurrentSubscription)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }
}
