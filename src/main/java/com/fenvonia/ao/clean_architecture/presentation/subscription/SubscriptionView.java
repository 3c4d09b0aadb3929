/*
 * SubscriptionFragment implements these by drawing plan rows and opening AlertDialogFragments.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription;

import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SkuData;

import java.util.ArrayList;

/**
 * The screen that owns a SubscriptionDelegate.
 */
public interface SubscriptionView {

    /**
     * negativeButton may be null; SubscriptionFragment then shows only the positive button.
     */
    void showChangeSubscriptionFromOtherPlatformDialog(String title, String message, String positiveButton,
                                                       String negativeButton);

    void showDowngradeToFreeDialog(String message, String positiveButton, String negativeButton);

    void showCancelDialog(String message);

    void setSkuData(ArrayList<SkuData> subscriptions);

    /**
     * In SubscriptionFragment, true sets the button to GONE and false sets it to VISIBLE.
     */
    void hideCancelButton(boolean hide);

    void updateSubscriptionComment();

    void showSupportUserDialog(String errorMessage, String platformName);
}
