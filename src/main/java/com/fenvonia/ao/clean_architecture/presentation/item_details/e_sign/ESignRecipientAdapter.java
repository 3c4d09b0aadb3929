/*
 * RecyclerView adapter that shows each recipient's name, a status label, and a comma-joined line
 * of the details that are present. Status letters other than A or R all show as requested.
 */
package com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipients of an e-sign request with their answer, its time (UTC seconds), IP address and
 * access.
 */
public class ESignRecipientAdapter extends RecyclerView.Adapter<ESignRecipientAdapter.ViewHolder> {

    private final List<ESignRecipient> mRecipients = new ArrayList<>();

    public void setESignRecipients(List<ESignRecipient> recipients) {
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // show only after another set call.
        mRecipients.clear();
        mRecipients.addAll(recipients);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_e_sign_recipient, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ESignRecipient recipient = mRecipients.get(position);
        holder.tvName.setText(recipient.getDisplayName());
        // "A" shows accepted and "R" rejected; anything else, including "P", another letter or
        // null, shows requested.
        holder.tvStatus.setText("A".equals(recipient.getStatusInd()) ? R.string.preview_e_sign_accepted
                : "R".equals(recipient.getStatusInd()) ? R.string.preview_e_sign_rejected : R.string.preview_e_sign_requested);
        List<String> details = new ArrayList<>();
        String time = recipient.getStatusTimeUTC();
        // A time is only formatted when it is all digits; "-5" or "12:30" is skipped instead of
        // being parsed.
        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
            details.add(DateTimeFormatter.getFullDateTimeString(Long.parseLong(time)));
        }
        if (!TextUtils.isEmpty(recipient.getIpAddress())) details.add(recipient.getIpAddress());
        if (!TextUtils.isEmpty(recipient.getAccessDesc())) details.add(recipient.getAccessDesc());
        // For example, with a time and an IP address but no access text, this shows "<formatted
        // time>, <ip>".
        holder.tvDetails.setText(TextUtils.join(", ", details));
        // The details line is hidden when there is nothing to show, so no empty row remains.
        holder.tvDetails.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mRecipients.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvStatus;
        final TextView tvDetails;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_e_sign_recipient_name);
            tvStatus = itemView.findViewById(R.id.tv_e_sign_recipient_status);
            tvDetails = itemView.findViewById(R.id.tv_e_sign_recipient_details);
        }
    }
}
