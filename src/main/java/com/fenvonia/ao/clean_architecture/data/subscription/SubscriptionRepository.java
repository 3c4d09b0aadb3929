/*
 * Contract for plan data: the current plan, the plans on offer, and buying or cancelling for a
 * platform. Updates and cancels yield a CurrentSubscription, as the read does.
 */
package com.fenvonia.ao.clean_architecture.data.subscription;

import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;

import io.reactivex.Single;

import java.util.ArrayList;

public interface SubscriptionRepository {

    Single<CurrentSubscription> getCurrentSubscription();

    Single<ArrayList<SubscriptionOption>> getSubscriptionOptions();

    Single<CurrentSubscription> updateSubscription(String platformInd, String sku, String purchaseToken);

    Single<CurrentSubscription> cancelSubscription(String platformInd);
}
