package com.fenvonia.ao.clean_architecture.domain.subscription;

import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;

import io.reactivex.Single;

import java.util.ArrayList;

public interface SubscriptionInteractor {

    Single<CurrentSubscription> getCurrentSubscription();

    Single<ArrayList<SubscriptionOption>> getSubscriptionOptions();

    /**
     * Hands a store purchase to the server, which checks it with the store; emits the plan then held.
     */
    Single<CurrentSubscription> updateSubscription(String platformInd, String sku, String purchaseToken);

    Single<CurrentSubscription> cancelSubscription(String platformInd);
}
