/*
 * Lists each contact from the ARG_INVITE_CONTACTS argument with its chosen email or mobile number,
 * one per line, and reads the relationship name. Send passes that name to the target fragment,
 * which must be an InviteContactsFragment.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The people about to be invited and the new relationship's name; Send goes back to the
 * InviteContactsFragment that opened it.
 */
public class InviteSummaryFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> names = new ArrayList<>();
        // The argument must be present and hold an ArrayList of InviteContact; otherwise this line
        // throws.
        for (InviteContact contact : (ArrayList<InviteContact>) getArguments().getSerializable("ARG_INVITE_CONTACTS")) {
            // A selected email wins over a selected mobile number; with neither, only the name is
            // shown, for example "Ann" rather than "Ann (…)".
            String address = contact.getSelectedEmail() != null ? contact.getSelectedEmail() : contact.getSelectedMobileNumber();
            names.add(address != null ? contact.getName() + " (" + address + ")" : contact.getName());
        }
        ((TextView) view.findViewById(R.id.tv_invite_summary_contacts)).setText(TextUtils.join("\n", names));
        EditText etName = view.findViewById(R.id.et_invite_summary_name);
        view.findViewById(R.id.btn_invite_summary_send).setOnClickListener(v ->
                ((InviteContactsFragment) getTargetFragment()).sendInvitations(etName.getText().toString()));
        // Applies the theme once the view exists, because applyTheme does nothing while getView()
        // is null.
        applyTheme(null);
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        if (getView() != null) {
            mThemeManager.applyThemeTextColor((TextView) getView().findViewById(R.id.btn_invite_summary_send));
        }
    }
}
