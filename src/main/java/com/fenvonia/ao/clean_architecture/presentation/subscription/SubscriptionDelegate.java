/*
 * Drives the subscription screen. It keeps one list of four plans (free, standard, super, pro),
 * fills in prices from whichever store the device uses, marks the user's current plan as active
 * and decides what tapping a plan does. A Google device gets a GoogleBillingManager and an Amazon
 * device an AmazonPurchasingManager. Store results come back through the listener callbacks, and
 * the presenter's results (current subscription, plan options, free plan) come back through the
 * SubscriptionDelegateView methods. onCreate must run before any method that uses the presenter,
 * and each store reply re-sorts the shared list by price and passes it to SubscriptionView again.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription;

import android.content.Context;
import android.util.Pair;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.SubscriptionType;
import com.fenvonia.ao.clean_architecture.presentation.di.module.subscription.SubscriptionModule;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SkuData;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;
import com.fenvonia.ao.clean_architecture.presentation.subscription.utils.AmazonPurchasingManager;
import com.fenvonia.ao.clean_architecture.presentation.subscription.utils.GoogleBillingManager;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.fenvonia.ao.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Serves both as the presenter's view and as listener for both store managers, so every result
 * lands in the same subscriptions list and currentSubscription.
 */
public class SubscriptionDelegate implements SubscriptionDelegateView,
    GoogleBillingManager.GoogleBillingUpdatesListener, AmazonPurchasingManager.AmazonBillingUpdatesListener {

  /**
   * Injected in onCreate; null before that, so presenter-using methods must not run earlier.
   */
  @Inject SubscriptionDelegatePresenter presenter;

  private final BaseActivity activity;
  private final LocalisationManager localisationManager;
  /**
   * Filled once by initSubscriptions and reordered in place by price after each store reply; the
   * same list object is handed to the view each time.
   */
  private final ArrayList<SkuData> subscriptions;
  private final SubscriptionView subscriptionView;

  /**
   * Stays true until the first current-subscription reply; while true, a reconnect does not
   * trigger a refetch.
   */
  private boolean isFirstRequest;
  private boolean isInternetConnected;
  /**
   * Set when the existing subscription must be cancelled before the user can act, so that
   * changeSubscriptionDialogConfirm cancels it. Together with newSubscriptionData it makes
   * setFreeSubscription start the pending purchase instead of marking the free plan active.
   */
  private boolean isForceCancel;
  /**
   * At most one of the two managers is created; the other stays null, and both stay null on a
   * device that is neither Google nor Amazon.
   */
  private GoogleBillingManager googleBillingManager;
  private AmazonPurchasingManager amazonPurchasingManager;
  private CurrentSubscription currentSubscription;
  private SkuData newSubscriptionData;

  public SubscriptionDelegate(BaseActivity activity,
      LocalisationManager localisationManager,
      SubscriptionView subscriptionView) {
    this.activity = activity;
    this.localisationManager = localisationManager;
    this.subscriptions = new ArrayList<>();
    this.subscriptionView = subscriptionView;
    isFirstRequest = true;
    isForceCancel = false;

    if (Utils.isGoogleDevice(activity)) {
      googleBillingManager = new GoogleBillingManager(activity, this);
    } else if (Utils.isAmazonDevice(activity)) {
      amazonPurchasingManager = new AmazonPurchasingManager(activity, this);
    }

    isInternetConnected = NetworkUtils.isNetworkAvailable(activity);

    // The spinner stays visible until a store reply or a current-subscription reply calls
    // hideLoading.
    initSubscriptions();
    showLoading(true);
  }

  private void initSubscriptions() {
    subscriptions.add(composeSkuData(SubscriptionType.FREE));
    subscriptions.add(composeSkuData(SubscriptionType.STANDARD));
    subscriptions.add(composeSkuData(SubscriptionType.SUPER));
    subscriptions.add(composeSkuData(SubscriptionType.PRO));
  }

  /**
   * Paid plans use their level code as SKU, for example PRO gets sku PRO.getLevelCode() and title
   * PRO.toString(). The free plan is built through the three-argument constructor instead. All
   * limits start as "-" until setSubscriptionOptions replaces them.
   */
  public SkuData composeSkuData(SubscriptionType subscriptionType) {
    SkuData skuData;
    if (!subscriptionType.equals(SubscriptionType.FREE)) {
      skuData = new SkuData("subs");
      skuData.setSku(subscriptionType.getLevelCode());
    } else {
      skuData = new SkuData(SubscriptionType.FREE.toString(), null, "subs");
    }
    skuData.setSubscriptionType(subscriptionType);
    skuData.setTitle(subscriptionType.toString());
    skuData.setTotalEmailLimit("-");
    skuData.setStorageLimit("-");
    skuData.setFileSizeLimit("-");
    return skuData;
  }

  /**
   * Builds the subscription subcomponent to fill presenter, then attaches this as the view before
   * notifying the presenter, so presenter callbacks find a view.
   */
  public void onCreate() {
    ((AOApplication) activity.getApplication()).getApplicationComponent()
        .plusSubscriptionComponent(new SubscriptionModule())
        .inject(this);
    presenter.attachView(this);
    presenter.viewCreated();
  }

  /**
   * Uses only the Amazon manager; the shown callers reach it only after checking for an Amazon
   * device, and its results arrive in onProductDetailsReceived.
   */
  public void getProductDetails() {
    amazonPurchasingManager.getProductData(composeSkuList());
  }

  /**
   * Amazon startup in order: initialise the manager, request purchase updates (delivered to
   * onReceiptsUpdated), then request product data. It does nothing on a Google device.
   */
  public void initManager() {
    if (Utils.isAmazonDevice(activity)) {
      amazonPurchasingManager.initManager();
      amazonPurchasingManager.getPurchaseUpdates();
      getProductDetails();
    }
  }

  /**
   * Yields three ids on a Google device, six on an Amazon device and an empty list otherwise. It
   * feeds querySkuDetailsAsync or getProductData.
   */
  private List<String> composeSkuList() {
    List<String> skuList = new ArrayList<>();
    if (Utils.isGoogleDevice(activity)) {
      skuList.add("null");
      skuList.add("null");
      skuList.add("null");
    } else if (Utils.isAmazonDevice(activity)) {
      skuList.add("null");
      skuList.add("null");
      skuList.add("null");
      skuList.add("null");
      skuList.add("null");
      skuList.add("null");
    }
    return skuList;
  }

  /**
   * Only the Google manager is released here; the Amazon manager gets no teardown call.
   */
  public void onDestroy() {
    presenter.detachView();
    if (googleBillingManager != null) {
      googleBillingManager.destroy();
    }
  }

  /**
   * Handles a selected subscription option: starts a purchase flow, a downgrade, or shows
   * a dialog when the current subscription belongs to another platform.
   */
  public void subscriptionClicked(SkuData skuData) {
    // Nothing happens while the current subscription is unknown or the device is offline.
    if (currentSubscription != null && isInternetConnected) {
      // The user may act directly when the subscription belongs to this device's store (ANDROID on
      // Google, KINDLE on Amazon) or is GENERAL.
      if ((currentSubscription.getPlatformInd().equals(PlatformIndType.ANDROID) && Utils.isGoogleDevice(activity)) ||
          (currentSubscription.getPlatformInd().equals(PlatformIndType.KINDLE) && Utils.isAmazonDevice(activity)) ||
          (currentSubscription.getPlatformInd().equals(PlatformIndType.GENERAL))) {
        // The free plan is detected by its title containing FREE's name. The title may have been
        // replaced by a level name in setSubscriptionOptions, so this relies on that name.
        if (skuData.getTitle().contains(SubscriptionType.FREE.toString())) {
          downgradeToFree();
        } else {
          initiateSubscriptionFlow(skuData);
        }
      } else {
        final String okTitle =
            localisationManager.getValueIfExists(R.string.misc_ok);
        final String cancelTitle =
            localisationManager.getValueIfExists(R.string.misc_cancel);

        final String platformName = currentSubscription.getPlatformInd().getPlatform();

        // Cases that match above never reach this switch, so ANDROID only acts on Amazon devices,
        // and default effectively covers KINDLE on Google devices with an OK-only dialog. Example:
        // WEB on any device stores the chosen plan and asks to continue. Confirming cancels the
        // old plan, and setFreeSubscription then buys the stored plan.
        switch (currentSubscription.getPlatformInd()) {
          case IOS:
            subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(
                String.format("Your current subscription provider is %s", "Apple"),
                composeMessageChangeSubscriptionDialog(false), okTitle, null);
            break;
          case WEB:
            isForceCancel = true;
            newSubscriptionData = skuData;
            String continueTitle =
                localisationManager.getValueIfExists(R.string.misc_continue_title);
            subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(
                String.format("Your current subscription provider is %s", platformName),
                composeMessageChangeSubscriptionDialog(true), continueTitle, cancelTitle);
            break;
          case ANDROID:
            if (Utils.isAmazonDevice(activity)) {
              isForceCancel = true;
              newSubscriptionData = skuData;
              continueTitle =
                  localisationManager.getValueIfExists(R.string.misc_continue_title);
              subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(
                  String.format("Your current subscription provider is %s", platformName),
                  composeMessageChangeSubscriptionDialog(true), continueTitle, cancelTitle);
            }
            break;
          default:
            if (Utils.isGoogleDevice(activity)) {
              subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(
                  String.format("Your current subscription provider is %s", platformName),
                  composeMessageChangeSubscriptionDialog(false), okTitle, null);
            }
            break;
        }
      }
    }
  }

  /**
   * IOS and KINDLE get fixed instructions whatever the flag. Other platforms get either the
   * cancel-and-renew question (true) or a request to cancel on the named platform (false).
   * Example: WEB with false gives "...cancel your subscription on " plus the platform name plus "
   * account and try again."
   */
  private String composeMessageChangeSubscriptionDialog(boolean cancelOnOtherPlatform) {
    switch (currentSubscription.getPlatformInd()) {
      case IOS:
        return "To change your subscription plan, please cancel your subscription using your Apple account and try again.\n\nOpen the AppStore application on your Apple device.\n\n1) Click on your profile icon in the upper right-hand corner.\n2) Press Manage Subscriptions.\n3) You\u2019ll see a list of all your active and expired subscriptions.\n4) If you want to cancel one, press the desired active subscription and then press Cancel Subscription toward the bottom.";
      case KINDLE:
        return "To change your subscription plan, please cancel your subscription using your Amazon account and try again.\nTo cancel a subscription you purchased using Subscribe with Amazon:\n1) Go to Your Amazon Memberships and Subscriptions: https://www.amazon.com/yourmembershipsandsubscriptions\n2) Select Manage Subscription next to the subscription\n3) Select the End Subscription option and confirm.";
      default:
        StringBuilder builder = new StringBuilder();
        if (cancelOnOtherPlatform) {
          builder.append(
              "To change your subscription plan, your subscription will be canceled and renewed on current device. Would you like to continue?");
        } else {
          builder.append("To change your subscription plan, please cancel your subscription on ");
          builder.append(currentSubscription.getPlatformInd().getPlatform());
          builder.append(" account and try again.");
        }

        return builder.toString();
    }
  }

  /**
   * On Google, the SKU of the first active plan is passed as oldSku so the manager sees the
   * purchase as a change of plan; it is null when no plan is active. On Amazon, the purchase is
   * skipped for a plan without a SKU.
   */
  private void initiateSubscriptionFlow(SkuData skuData) {
    if (Utils.isGoogleDevice(activity)) {
      String oldSku = null;
      for (SkuData subscription : subscriptions) {
        if (subscription.isActive()) {
          oldSku = subscription.getSku();
          break;
        }
      }
      googleBillingManager.initiatePurchaseFlow(skuData.getDetails(), oldSku);
    } else if (Utils.isAmazonDevice(activity)) {
      if (skuData.getSku() != null) {
        amazonPurchasingManager.initPurchaseFlow(skuData.getSku());
      }
    }
  }

  /**
   * Acts only after a dialog set isForceCancel; otherwise confirming just closes it.
   */
  public void changeSubscriptionDialogConfirm() {
    if (isForceCancel) {
      cancelSubscription();
    }
  }

  /**
   * Same-store subscriptions get a cancel-confirmation dialog. Unlike subscriptionClicked, the WEB
   * and ANDROID-on-Amazon branches set isForceCancel without a pending plan, so after cancelling,
   * setFreeSubscription marks the free plan active.
   */
  private void downgradeToFree() {
    if (currentSubscription.getPlatformInd().equals(PlatformIndType.ANDROID) &&
        Utils.isGoogleDevice(activity)) {
      subscriptionView.showDowngradeToFreeDialog("Switching to a free subscription plan means cancelling your current subscription plan.\n\nDo you want to cancel subscription?",
          "Cancel subscription", "No");
    } else if (currentSubscription.getPlatformInd().equals(PlatformIndType.KINDLE) &&
        Utils.isAmazonDevice(activity)) {
      subscriptionView.showDowngradeToFreeDialog("Switching to a free subscription plan means cancelling your current subscription plan. You will be redirected to Your Amazon Memberships and Subscriptions page to cancel subscription. Follow the insgtructions:\n\n1) Go to Your Amazon Memberships and Subscriptions page: https://www.amazon.com/yourmembershipsandsubscriptions\n2) Select Manage Subscription next to the subscription you\u2019d like to cancel.\n3) Select the End Subscription option and confirm.\n\nDo you want to proceed?",
          "Redirect", "No");
    } else {

      final String okTitle =
          localisationManager.getValueIfExists(R.string.misc_ok);
      final String cancelTitle =
          localisationManager.getValueIfExists(R.string.misc_cancel);

      final StringBuilder builder = new StringBuilder();
      builder.append("Your current subscription provider is: ");
      builder.append(currentSubscription.getPlatformInd().getPlatform());
      builder.append(".");

      // For KINDLE below, passing true changes nothing, because
      // composeMessageChangeSubscriptionDialog returns fixed KINDLE text.
      if (currentSubscription.getPlatformInd().equals(PlatformIndType.IOS)) {
        subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(builder.toString(),
            composeMessageChangeSubscriptionDialog(false), okTitle, null);
      } else if (currentSubscription.getPlatformInd().equals(PlatformIndType.WEB)) {
        isForceCancel = true;
        String continueTitle =
            localisationManager.getValueIfExists(R.string.misc_continue_title);
        subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(builder.toString(),
            composeMessageChangeSubscriptionDialog(true), continueTitle,
            cancelTitle);
      } else if (currentSubscription.getPlatformInd().equals(PlatformIndType.ANDROID)) {
        if (Utils.isAmazonDevice(activity)) {
          isForceCancel = true;
          String continueTitle =
              localisationManager.getValueIfExists(R.string.misc_continue_title);
          subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(builder.toString(),
              composeMessageChangeSubscriptionDialog(true), continueTitle,
              cancelTitle);
        }
      } else if (currentSubscription.getPlatformInd().equals(PlatformIndType.KINDLE)) {
        if (Utils.isGoogleDevice(activity)) {
          subscriptionView.showChangeSubscriptionFromOtherPlatformDialog(builder.toString(),
              composeMessageChangeSubscriptionDialog(true), okTitle, null);
        }
      }
    }
  }

  /**
   * The platform sent follows the device, not the subscription: any non-Google device sends
   * KINDLE.
   */
  public void downgradeToFreeClicked() {
    if (Utils.isGoogleDevice(activity)) {
      presenter.cancelSubscription(PlatformIndType.ANDROID.toString());
    } else {
      presenter.cancelSubscription(PlatformIndType.KINDLE.toString());
    }
  }

  public void cancelSubscriptionClicked() {
    cancelSubscription();
  }

  /**
   * An IOS subscription cannot be cancelled from here, so only instructions are shown. ANDROID,
   * KINDLE and WEB are all cancelled through the presenter using the current device's platform
   * name. GENERAL matches no case and does nothing.
   */
  private void cancelSubscription() {
    switch (currentSubscription.getPlatformInd()) {
      case IOS:
        subscriptionView.showCancelDialog("Please open AppStore application on your Apple device.\n\n1) Click on your profile icon in the upper right-hand corner.\n2) Press Manage Subscriptions.\n3) You\u2019ll see a list of all your active and expired subscriptions.\n4) If you want to cancel one, press the desired active subscription and then press  Cancel Subscription toward the bottom.");
        break;
      case ANDROID:
      case KINDLE:
      case WEB:
        String platform = Utils.isGoogleDevice(activity) ?
            PlatformIndType.ANDROID.toString() :
            PlatformIndType.KINDLE.toString();
        presenter.cancelSubscription(platform);
        break;
    }
  }

  /**
   * The state is always recorded and forwarded. Plans and store data are refetched only on
   * reconnecting after the first current-subscription reply, since the startup path handles the
   * first load.
   */
  public void internetConnectedStateChanged(boolean connected) {
    isInternetConnected = connected;
    presenter.internetConnectedStateChanged(connected);
    if (connected && !isFirstRequest) {
      presenter.getAvailableSubscriptionOptions();
      if (Utils.isGoogleDevice(activity)) {
        googleBillingManager.startServiceConnection();
      } else if (Utils.isAmazonDevice(activity)) {
        getProductDetails();
      }
    }
  }

  @Override public Context context() {
    return activity;
  }

  /**
   * The delegated flag is ignored; the progress indicator is tied to the activity.
   */
  @Override public void showLoading(boolean delegated) {
    ProgressManager.show(activity);
  }

  @Override public void hideLoading(boolean delegated) {
    ProgressManager.dismiss();
  }

  @Override public void showNoInternetError() {

  }

  /**
   * Runs once the Google client is connected. Owned purchases go to onPurchasesUpdated and plan
   * details to onSkuDetailsResponse.
   */
  @Override public void onBillingClientSetupFinished() {
    googleBillingManager.queryPurchases();
    getSkuDetails();
  }

  private void getSkuDetails() {
    googleBillingManager.querySkuDetailsAsync(composeSkuList());
  }

  /**
   * Each purchase becomes a (first SKU, purchase token) pair; any further SKUs of a purchase are
   * dropped. Amazon receipts use the same pair shape, so the presenter handles both stores alike.
   */
  @Override public void onPurchasesUpdated(List<Purchase> purchases) {
    ArrayList<Pair<String, String>> purchaseList = new ArrayList<>();
    for (Purchase purchase : purchases) {
      purchaseList.add(new Pair<>(purchase.getSkus().get(0), purchase.getPurchaseToken()));
    }
    presenter.subscriptionUpdated(purchaseList);
  }

  @Override public void onSkuDetailsResponse(BillingResult billingResult,
      List<SkuDetails> skuDetailsList) {
    // A null list is treated as empty, so the plans are still sorted, shown and the spinner
    // hidden.
    if (skuDetailsList == null) {
      skuDetailsList = new ArrayList<>();
    }
    // Plans are matched by SKU; a plan with no matching store entry keeps no details.
    for (SkuData subscriptionDetails : subscriptions) {
      for (SkuDetails skuDetails : skuDetailsList) {
        if (skuDetails.getSku().equals(subscriptionDetails.getSku())) {
          subscriptionDetails.setDetails(skuDetails);
        }
      }
    }

    // Sorting reorders the list, so list positions are not stable across store replies.
    Collections.sort(subscriptions, SkuData.PRICE_COMPARATOR);

    // The current subscription may arrive before or after the store data; whichever arrives second
    // marks the active plan.
    if (currentSubscription != null) {
      setActiveSubscription();
    }
    subscriptionView.setSkuData(subscriptions);
    hideLoading(true);
  }

  @Override public void showSucceededMessage(String message) {
  }

  @Override public void showErrorMessage(String message) {

  }

  @Override public void setFreeSubscription() {
    // After a forced cancel with a plan waiting, the waiting plan is bought and both fields are
    // reset. Otherwise the reply means the user is now on the free plan.
    if (isForceCancel && newSubscriptionData != null) {
      initiateSubscriptionFlow(newSubscriptionData);
      isForceCancel = false;
      newSubscriptionData = null;
    } else {
      // update subscription options
      for (SkuData subscription : subscriptions) {
        subscription.setActive(false);
      }
      // Assumes position 0 holds the free plan.
      subscriptions.get(0).setActive(true);//free option
      subscriptionView.setSkuData(subscriptions);
      isForceCancel = false;
    }
  }

  @Override public void setCurrentSubscription(CurrentSubscription subscription) {
    this.currentSubscription = subscription;
    // check subscriptions was set
    if (subscriptions.size() != 0) {
      setActiveSubscription();
      subscriptionView.setSkuData(subscriptions);
      hideLoading(true);
    }
    // Clearing this lets later reconnects refetch options and store data.
    if (isFirstRequest) {
      isFirstRequest = false;
    }
  }

  /**
   * Clears every flag, then marks the plan whose level code equals the current one; the cancel
   * button is hidden when that plan is free. If no level code matches, no plan is active and the
   * button is left unchanged.
   */
  private void setActiveSubscription() {
    for (SkuData subscription : subscriptions) {
      subscription.setActive(false);
      if (subscription.getSubscriptionType()
          .getLevelCode()
          .equals(currentSubscription.getSubLevelCode())) {
        subscription.setActive(true);
        // hide button if it's free subscription
        subscriptionView.hideCancelButton(currentSubscription.getSubLevelCode()
            .equals(SubscriptionType.FREE.getLevelCode()));
      }
    }
  }

  /**
   * Each plan takes the first option with the same level code. An email limit of 0 becomes null.
   * Storage of 0 shows "Unlimited", below 1 GB it is multiplied by 1000 and truncated (0.5 gives
   * "500 MB"), otherwise it is truncated to whole GB (2.7 gives "2 GB"). The view sees these
   * values at the next setSkuData call.
   */
  @Override public void setSubscriptionOptions(ArrayList<SubscriptionOption> subscriptionOptions) {
    for (SkuData subscription : subscriptions) {
      for (SubscriptionOption subscriptionOption : subscriptionOptions) {
        if (subscription.getSubscriptionType()
            .getLevelCode()
            .equals(subscriptionOption.getLevelCode())) {

          String emailLimit = subscriptionOption.getTotalEmailLimit() != 0 ?
              String.valueOf(subscriptionOption.getTotalEmailLimit()) :
              null;

          subscription.setTitle(subscriptionOption.getLevelName());
          subscription.setTotalEmailLimit(emailLimit);

          double fileStorageLimitGB = subscriptionOption.getFileStorageLimitGB();

          if (fileStorageLimitGB == 0) {
            subscription.setStorageLimit("Unlimited");
          } else if (fileStorageLimitGB < 1) {
            subscription.setStorageLimit((int) (fileStorageLimitGB * 1000) + " MB");
          } else {
            subscription.setStorageLimit((int) fileStorageLimitGB + " GB");
          }

          // File sizes above 1023 MB are divided by 1024 and shown in GB, so 1024 MB is the first
          // value shown as GB.
          if (subscriptionOption.getFileSizeLimitMB() > 1023) {
            subscription.setFileSizeLimit(
                (subscriptionOption.getFileSizeLimitMB() / 1024) + " GB");
          } else {
            subscription.setFileSizeLimit(subscriptionOption.getFileSizeLimitMB() + " MB");
          }
          break;
        }
      }
    }
  }

  @Override public void updateSubscriptionComment() {
    subscriptionView.updateSubscriptionComment();
  }

  @Override public void showSupportUserDialog(String errorMessage, String platformName) {
    subscriptionView.showSupportUserDialog(errorMessage, platformName);
  }

  /**
   * Amazon receipts become (SKU, receipt id) pairs and take the same presenter path as Google
   * purchases.
   */
  @Override public void onReceiptsUpdated(List<Receipt> receipts) {
    ArrayList<Pair<String, String>> receiptList = new ArrayList<>();
    for (Receipt receipt : receipts) {
      receiptList.add(new Pair<>(receipt.getSku(), receipt.getReceiptId()));
    }
    presenter.subscriptionUpdated(receiptList);
  }

  /**
   * Products are matched against each plan's level code rather than its stored SKU; the matched
   * plan then takes the product's price and SKU.
   */
  @Override public void onProductDetailsReceived(List<Product> products) {
    for (SkuData subscriptionDetails : subscriptions) {
      for (Product product : products) {
        if (product.getSku().equals(subscriptionDetails.getSubscriptionType().getLevelCode())) {
          subscriptionDetails.setPrice(product.getPrice());
          subscriptionDetails.setSku(product.getSku());
        }
      }
    }

    Collections.sort(subscriptions, SkuData.PRICE_COMPARATOR);

    if (currentSubscription != null) {
      setActiveSubscription();
    }
    subscriptionView.setSkuData(subscriptions);

    hideLoading(true);
  }

  @Override public void showUrlNotFoundError() {

  }

  /**
   * The Amazon user id goes to the presenter.
   */
  @Override public void onUserIdReceived(String userId) {
    presenter.setUserId(userId);
  }
}
