/*
 * Binds each user to a checkbox row and reports checks to the listener. The adapter keeps no
 * selection state beyond what each EditRelationshipUser holds. setUserData replaces the whole list
 * and redraws every row.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.entity.EditRelationshipUser;
import com.fenvonia.ao.utils.UserController;

import java.util.ArrayList;

/**
 * The managed users with a checkbox each; only a user who may edit relationships can change them.
 */
public class EditRelationshipAdapter extends RecyclerView.Adapter<EditRelationshipAdapter.UserHolder> {

    private final OnCheckboxClickListener mListener;
    private final UserController mUserController;
    private ArrayList<EditRelationshipUser> mUsers = new ArrayList<>();

    public EditRelationshipAdapter(OnCheckboxClickListener listener, UserController userController) {
        mListener = listener;
        mUserController = userController;
    }

    public void setUserData(ArrayList<EditRelationshipUser> users) {
        // The given list is kept, not copied, so later changes to it show after the next notify.
        mUsers = users;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_relationship_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        EditRelationshipUser user = mUsers.get(position);
        // Cleared before setChecked, so binding a recycled row does not report the check state of
        // its previous user.
        holder.mCbUser.setOnCheckedChangeListener(null);
        // The personal name is shown; the user name is the fallback when it is null.
        holder.mCbUser.setText(user.getPersonalName() != null ? user.getPersonalName() : user.getUserName());
        holder.mCbUser.setChecked(user.isSelected());
        // Evaluated at bind time, so a change in rights shows only after the rows are bound again.
        holder.mCbUser.setEnabled(mUserController.canEditRelation());
        // The listener gets the new state; the adapter does not write it back into user.
        holder.mCbUser.setOnCheckedChangeListener((button, isChecked) -> mListener.onCheckboxClick(isChecked, user));
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {

        final CheckBox mCbUser;

        UserHolder(View view) {
            super(view);
            mCbUser = view.findViewById(R.id.cb_edit_relationship_user);
        }
    }

    public interface OnCheckboxClickListener {
        void onCheckboxClick(boolean isChecked, EditRelationshipUser user);
    }
}
