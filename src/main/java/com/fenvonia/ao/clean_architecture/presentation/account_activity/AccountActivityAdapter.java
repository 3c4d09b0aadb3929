/*
 * Holds the rows of the login history for a RecyclerView and draws each as a title, a details
 * block and an optional status badge. addActivity feeds pages in, clearing the list first for page
 * one. It also stores the current IP address, which onBindViewHolder compares with each row's IP
 * to decide the badge. Every stored item must be an AccountActivityContent, because binding casts
 * to that type.
 */
package com.fenvonia.ao.clean_architecture.presentation.account_activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityContent;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityItem;
import com.fenvonia.ao.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the login history; a first page replaces the rows, a later one is appended.
 */
public class AccountActivityAdapter extends RecyclerView.Adapter<AccountActivityAdapter.ActivityHolder> {

    private final List<AccountActivityItem> mItems = new ArrayList<>();
    /**
     * Replaced on every addActivity call, so the latest page's value decides the badge for all
     * rows.
     */
    private String mCurrentIpAddress;

    public void addActivity(List<AccountActivityItem> items, String currentIpAddress, boolean isFirstPage) {
        if (isFirstPage) {
            mItems.clear();
        }
        mItems.addAll(items);
        mCurrentIpAddress = currentIpAddress;
        // Redraws all rows, which covers both the clear-and-refill case and the append case.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ActivityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActivityHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_account_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityHolder holder, int position) {
        AccountActivityContent item = (AccountActivityContent) mItems.get(position);
        holder.mTvTitle.setText(item.getAccessDesc() + "  " + DateTimeFormatter.formatTimeDateString(item.getAccessTimeUTC()));
        holder.mTvDetails.setText((item.getCountryName() != null ? item.getCountryName() + ", " : "")
                + item.getIpAddress() + "\n" + (item.getUserAgent() != null ? item.getUserAgent() : ""));
        // A null row IP never counts as current, even when the current IP is also null.
        boolean isCurrentIp = item.getIpAddress() != null && item.getIpAddress().equals(mCurrentIpAddress);
        holder.mTvStatus.setVisibility(item.isStillLoggedIn() || isCurrentIp ? View.VISIBLE : View.GONE);
        // A row that is both still logged in and on the current IP shows the still-logged-in text.
        // The text is set even when the badge is gone.
        holder.mTvStatus.setText(item.isStillLoggedIn() ? R.string.account_activity_still_logged_in : R.string.account_activity_current_ip);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ActivityHolder extends RecyclerView.ViewHolder {

        final TextView mTvTitle;
        final TextView mTvDetails;
        final TextView mTvStatus;

        ActivityHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_account_activity_title);
            mTvDetails = view.findViewById(R.id.tv_account_activity_details);
            mTvStatus = view.findViewById(R.id.tv_account_activity_status);
        }
    }
}
