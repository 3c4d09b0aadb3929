/*
 * Wraps a Play Billing client for subscriptions and relays its results to one
 * GoogleBillingUpdatesListener. The constructor builds the client with itself as purchase listener
 * and starts connecting at once; an OK setup sets isServiceConnected and calls
 * onBillingClientSetupFinished. Purchase flow, SKU details and purchase queries go through
 * executeServiceRequest, which runs them now when connected or otherwise starts a new connection
 * and runs them only if that setup succeeds. Purchases are kept in one list that a successful
 * purchase query clears and refills and that purchase updates append to, and the listener always
 * gets that whole list.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription.utils;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fenvonia.ao.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = GoogleBillingManager.class.getSimpleName();
    private final BaseActivity activity;
    /**
     * Grows with each OK update that carries purchases, until the next successful queryPurchases
     * clears it.
     */
    private final List<Purchase> purchases;
    private BillingClient billingClient;
    private GoogleBillingUpdatesListener googleBillingUpdatesListener;
    /**
     * Written only by the state listener: true on an OK setup, false on disconnect.
     */
    private boolean isServiceConnected;

    public GoogleBillingManager(BaseActivity activity, GoogleBillingUpdatesListener googleBillingUpdatesListener) {
        Log.d(TAG, "Creating Billing client.");
        this.purchases = new ArrayList<>();
        this.activity = activity;
        this.googleBillingUpdatesListener = googleBillingUpdatesListener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous, so the listener hears onBillingClientSetupFinished some time
        // after construction, and only if the response is OK.
        startServiceConnection();
    }

    /*
     * Handling a connection to the Google Play service
     */
    public void startServiceConnection() {
        // A failed setup is only logged inside the state listener; the updates listener is not
        // told.
        startServiceConnection(() -> {
            googleBillingUpdatesListener.onBillingClientSetupFinished();
            Log.d(TAG, "Setup successful. Querying inventory.");

        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with an empty list leaves the stored list as is and does not notify the
        // listener; a non-empty one is appended and the full stored list is passed on, not just
        // the new purchases.
        if (result.getResponseCode() == BillingResponseCode.OK) {
            if (purchases.size() != 0) {
                this.purchases.addAll(purchases);
                googleBillingUpdatesListener.onPurchasesUpdated(this.purchases);
            }

            Log.d(TAG, "onPurchasesUpdated: result OK");
            Log.d(TAG, "onPurchasesUpdated: " + purchases);
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
        }
    }

    /**
     * The launch result is only logged; what the user bought arrives later through
     * onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, String oldSku) {
        executeServiceRequest(() -> {
            Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            Log.d(TAG, "Launching in-app purchase flow. OldSku " + oldSku);
            Log.d(TAG, "Launching in-app purchase flow. NewDetails " + skuDetails);
            Log.d(TAG, "Launching in-app purchase flow. ResponseCode " + responseCode);
        });
    }

    public Context getContext() {
        return activity;
    }

    /**
     * The connection is ended and the client dropped only when it reports ready; otherwise both
     * are left as they are.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Asks only for subscription SKUs, and hands the billing result and list to the listener
     * unchanged from inside the client's callback.
     */
    public void querySkuDetailsAsync(List<String> skuList) {
        executeServiceRequest(() -> {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        googleBillingUpdatesListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        Log.d(TAG, "querySkuDetailsAsync: skuDetailsList: " + skuDetailsList);
                    });
        });
    }

    /**
     * Reached only from queryPurchases. Clearing first and then reusing onPurchasesUpdated makes
     * the listener get a fresh list; if the query returns no purchases the list is emptied but the
     * listener is not called.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
            Log.d(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        purchases.clear();
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
        Log.d(TAG, "onQueryPurchasesFinished: purchasesList: " + result.getPurchasesList());
    }

    /**
     * queryPurchases returns its result directly rather than through a callback, so the elapsed
     * time can be measured around it for the log.
     */
    public void queryPurchases() {
        executeServiceRequest(() -> {
            long startTime = System.currentTimeMillis();
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(SkuType.SUBS);
            Log.d(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
            Log.d(TAG, "Querying subscriptions result code: " + purchasesResult.getResponseCode() + " res: " + purchasesResult.getPurchasesList().size());
            // An error is only logged here; onQueryPurchasesFinished still receives the result and
            // returns early on the bad code.
            if (purchasesResult.getResponseCode() != BillingResponseCode.OK) {
                Log.d(TAG, "Got an error response trying to query subscription purchases");
            }
            onQueryPurchasesFinished(purchasesResult);
        });
    }

    /**
     * executeOnSuccess may be null; it runs only on an OK setup, after isServiceConnected is set,
     * so a request it issues runs at once.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }

    /**
     * When not connected the request runs only if the new setup reports OK; if setup fails it is
     * dropped with no callback to the caller.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Callbacks for conveying the update from the Google Play to a view
     */
    public interface GoogleBillingUpdatesListener {

        void onBillingClientSetupFinished();

        /**
         * Called once per details query with whatever the client returned, including an error
         * result.
         */
        void onSkuDetailsResponse(BillingResult billingResult,
                                  List<SkuDetails> skuDetailsList);

        /**
         * Receives the manager's whole stored purchase list, not only the latest changes.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

    }
}
