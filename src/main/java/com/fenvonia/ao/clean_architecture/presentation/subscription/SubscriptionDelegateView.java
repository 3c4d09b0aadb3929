/*
 * Callbacks SubscriptionDelegatePresenter makes on its screen from the main thread, in addition to
 * those of BaseView.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;

import java.util.ArrayList;

public interface SubscriptionDelegateView extends BaseView {

    void setFreeSubscription();

    void setCurrentSubscription(CurrentSubscription subscription);

    void setSubscriptionOptions(ArrayList<SubscriptionOption> subscriptionOptions);

    void updateSubscriptionComment();

    /**
     * platformName is a store's display name from PlatformIndType.getPlatform, e.g. "Google Play".
     */
    void showSupportUserDialog(String errorMessage, String platformName);
}
