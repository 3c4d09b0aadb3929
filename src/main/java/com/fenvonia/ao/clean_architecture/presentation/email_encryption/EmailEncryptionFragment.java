/*
 * Screen that lists the email security levels. onCreate injects and attaches the presenter;
 * onViewCreated finds the row container, sets the title and asks the presenter for the items. The
 * presenter answers with showEncryptionTypes, which rebuilds every row, and a tap on a row sends
 * that row's type back to the presenter. finishWithResult closes the host activity with RESULT_OK.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_encryption;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.email_encryption.EmailEncryptionModule;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EmailEncryptionTypeItem;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EncryptionType;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import java.util.List;

import javax.inject.Inject;

/**
 * Picks the security level of the email being written; the choice is stored and the screen
 * closes with RESULT_OK.
 */
public class EmailEncryptionFragment extends BaseFragment implements EmailEncryptionView {

    /**
     * Injected in onCreate and attached there, before viewCreated can call back.
     */
    @Inject
    EmailEncryptionPresenter presenter;

    /**
     * Container whose rows are thrown away and rebuilt on each showEncryptionTypes call.
     */
    private LinearLayout llTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusEmailEncryptionComponent(new EmailEncryptionModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_encryption, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llTypes = view.findViewById(R.id.ll_email_encryption_types);
        setCustomActionBarTitle(getString(R.string.email_encryption_title));
        presenter.viewCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showEncryptionTypes(List<EmailEncryptionTypeItem> items) {
        // Clearing first makes repeated calls, e.g. after a selection, replace the rows rather
        // than add to them.
        llTypes.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (EmailEncryptionTypeItem item : items) {
            // Inflated with the container for layout parameters but not attached, since addView
            // below attaches it.
            View row = inflater.inflate(R.layout.list_item_email_encryption, llTypes, false);
            TextView icon = row.findViewById(R.id.tv_email_encryption_icon);
            icon.setText(item.getEncryptionIcon());
            // REDUCED_SECURITY gets the light icon font, every other type the solid one; the text
            // from getEncryptionIcon is drawn in that font.
            icon.setTypeface(ResourcesCompat.getFont(getContext(), item.getType() == EncryptionType.REDUCED_SECURITY
                    ? R.font.fa_light_300 : R.font.fa_solid_900));
            // The icon takes the theme colour, not the layout's colour.
            icon.setTextColor(mThemeManager.getColor());
            ((TextView) row.findViewById(R.id.tv_email_encryption_title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.tv_email_encryption_text)).setText(item.getText());
            // INVISIBLE rather than GONE keeps the check mark's space, so selected and unselected
            // rows stay aligned.
            row.findViewById(R.id.iv_email_encryption_selected).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // Each listener captures its own item, and only the type goes to the presenter.
            row.setOnClickListener(v -> presenter.encryptionTypeSelected(item.getType()));
            llTypes.addView(row);
        }
    }

    @Override
    public void finishWithResult() {
        // No Intent is attached, so only the result code reaches the caller.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }
}
