/*
 * Shows contacts as checkbox rows with an address line under each name, and passes every user
 * check change to the listener. It keeps no selection of its own: each bind reads the checked
 * state from the set given to setContacts.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteContactsAdapter extends RecyclerView.Adapter<InviteContactsAdapter.ContactHolder> {

    private final OnContactCheckListener mListener;
    private List<InviteContact> mContacts = new ArrayList<>();
    /**
     * Membership is tested with contains, so InviteContact's equals and hashCode decide which rows
     * are checked.
     */
    private Set<InviteContact> mSelected = new HashSet<>();

    public InviteContactsAdapter(OnContactCheckListener listener) {
        mListener = listener;
    }

    public void setContacts(List<InviteContact> contacts, Set<InviteContact> selected) {
        // Both collections are held, not copied, so later changes to them show at the next bind.
        mContacts = contacts;
        mSelected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        InviteContact contact = mContacts.get(position);
        // The listener is cleared first so that setting the recycled row's check does not report a
        // change to the presenter.
        holder.mCbContact.setOnCheckedChangeListener(null);
        holder.mCbContact.setText(contact.getName());
        holder.mCbContact.setChecked(mSelected.contains(contact));
        holder.mCbContact.setOnCheckedChangeListener((button, isChecked) -> mListener.onContactChecked(contact, isChecked));
        // The selected email wins over the mobile number; with neither, the address line is
        // hidden.
        String address = contact.getSelectedEmail() != null ? contact.getSelectedEmail() : contact.getSelectedMobileNumber();
        holder.mTvAddress.setText(address);
        holder.mTvAddress.setVisibility(address != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {

        final CheckBox mCbContact;
        final TextView mTvAddress;

        ContactHolder(View view) {
            super(view);
            mCbContact = view.findViewById(R.id.cb_invite_contact);
            mTvAddress = view.findViewById(R.id.tv_invite_contact_address);
        }
    }

    public interface OnContactCheckListener {
        void onContactChecked(InviteContact contact, boolean isChecked);
    }
}
