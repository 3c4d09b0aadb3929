/*
 * Shows the subscription plans and a cancel button, and hands all store and server work to a
 * SubscriptionDelegate that is built in onViewCreated and released in onDestroyView. The delegate
 * calls back through SubscriptionView: setSkuData rebuilds the plan rows, and the show*Dialog
 * methods open AlertDialogFragments targeted at this fragment. Confirmations come back through
 * onActivityResult, where the request code decides which delegate method continues the flow.
 * Connectivity changes reported by BaseFragment are forwarded to the delegate.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SkuData;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.Utils;

import java.util.ArrayList;

/**
 * The plans with the current one marked; a tap on a plan buys it, or leads to the steps its
 * store needs. The store work is the SubscriptionDelegate's.
 */
public class SubscriptionFragment extends BaseFragment implements SubscriptionView {

    /**
     * Request codes that tie a dialog's result back to its flow in onActivityResult; dialogs
     * opened with 0 only inform, and their results are left to the superclass.
     */
    private static final int REQ_CHANGE_PLATFORM = 110;
    private static final int REQ_DOWNGRADE = 111;

    private SubscriptionDelegate mDelegate;
    private LinearLayout mLlPlans;
    private TextView mTvComment;
    private Button mBtnCancel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCustomActionBarTitle(getString(R.string.subscription_title));
        mLlPlans = view.findViewById(R.id.ll_subscription_plans);
        mTvComment = view.findViewById(R.id.tv_subscription_comment);
        mBtnCancel = view.findViewById(R.id.btn_subscription_cancel);
        // The delegate needs the hosting activity as a BaseActivity; the cast fails if the
        // fragment sits in any other activity.
        mDelegate = new SubscriptionDelegate((BaseActivity) getActivity(), mLocalisationManager, this);
        mBtnCancel.setOnClickListener(v -> mDelegate.cancelSubscriptionClicked());
        // The view fields are found before the delegate is started, since its callbacks write to
        // mLlPlans, mTvComment and mBtnCancel.
        mDelegate.onCreate();
        mDelegate.initManager();
        applyTheme(null);
    }

    @Override
    public void onDestroyView() {
        // Runs before super, while the views the delegate's callbacks use still exist.
        mDelegate.onDestroy();
        super.onDestroyView();
    }

    @Override
    protected void onConnectedState() {
        mDelegate.internetConnectedStateChanged(true);
    }

    @Override
    protected void onDisconnectedState() {
        mDelegate.internetConnectedStateChanged(false);
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        // mBtnCancel is null until onViewCreated finds it, so a theme call before then does
        // nothing; onViewCreated then applies the theme with a null result.
        if (mBtnCancel != null) {
            mThemeManager.applyThemeTextColor(mBtnCancel);
        }
    }

    @Override
    public void setSkuData(ArrayList<SkuData> subscriptions) {
        // The rows are rebuilt from scratch on each call, so a repeated call replaces the list
        // rather than adding to it.
        mLlPlans.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (SkuData plan : subscriptions) {
            View row = inflater.inflate(R.layout.item_subscription_plan, mLlPlans, false);
            ((TextView) row.findViewById(R.id.tv_subscription_plan_title)).setText(plan.isActive()
                    ? plan.getTitle() + " - " + getLocalisedString(R.string.subscription_current_plan) : plan.getTitle());
            ((TextView) row.findViewById(R.id.tv_subscription_plan_details)).setText(getString(R.string.subscription_plan_details,
                    plan.getPrice() != null ? plan.getPrice() : "-",
                    plan.getTotalEmailLimit() != null ? plan.getTotalEmailLimit() : getString(R.string.subscription_unlimited),
                    plan.getStorageLimit(), plan.getFileSizeLimit()));
            // Besides the current-plan suffix on its title, the active plan's row is marked
            // selected. In the details, a null price shows as "-" and a null email limit shows as
            // the unlimited text.
            row.setSelected(plan.isActive());
            // Each row captures its own plan, so a tap reports the plan drawn on that row.
            row.setOnClickListener(v -> mDelegate.subscriptionClicked(plan));
            mLlPlans.addView(row);
        }
    }

    @Override
    public void hideCancelButton(boolean hide) {
        mBtnCancel.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateSubscriptionComment() {
        // The text depends on the device, not on the plan: the Google text when
        // Utils.isGoogleDevice is true, otherwise the Amazon text.
        mTvComment.setText(Utils.isGoogleDevice(getActivity()) ? R.string.subscription_comment_google
                : R.string.subscription_comment_amazon);
    }

    @Override
    public void showChangeSubscriptionFromOtherPlatformDialog(String title, String message, String positiveButton,
                                                              String negativeButton) {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(title).setMessage(message).setPositiveButtonMessage(positiveButton);
        // The negative button is optional here; with null, only the positive button is set.
        if (negativeButton != null) {
            builder.setNegativeButtonMessage(negativeButton);
        }
        showDialog(builder, REQ_CHANGE_PLATFORM);
    }

    @Override
    public void showDowngradeToFreeDialog(String message, String positiveButton, String negativeButton) {
        showDialog(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(message).setPositiveButtonMessage(positiveButton).setNegativeButtonMessage(negativeButton), REQ_DOWNGRADE);
    }

    @Override
    public void showCancelDialog(String message) {
        showDialog(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(message).setPositiveButtonMessage(R.string.misc_ok), 0);
    }

    @Override
    public void showSupportUserDialog(String errorMessage, String platformName) {
        showDialog(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(getString(R.string.subscription_support_title, platformName))
                .setMessage(errorMessage).setPositiveButtonMessage(R.string.misc_ok), 0);
    }

    /**
     * Every dialog targets this fragment with its request code, so its result comes back through
     * onActivityResult below.
     */
    private void showDialog(DialogArgumentsBuilder builder, int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, requestCode);
        dialog.show(getParentFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK on one of the two known codes continues a flow; every other result,
        // including those of dialogs opened with 0, goes to the superclass.
        if (resultCode == AlertDialogFragment.RESULT_OK && requestCode == REQ_CHANGE_PLATFORM) {
            mDelegate.changeSubscriptionDialogConfirm();
        } else if (resultCode == AlertDialogFragment.RESULT_OK && requestCode == REQ_DOWNGRADE) {
            mDelegate.downgradeToFreeClicked();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
