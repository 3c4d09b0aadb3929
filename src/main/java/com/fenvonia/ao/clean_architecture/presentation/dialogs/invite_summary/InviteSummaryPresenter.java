/*
 * Builds the invitation summary texts and pushes them to the attached view. attachView must
 * precede dialogCreated, because dialogCreated dereferences mView.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.invite_summary;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;

import java.util.List;

/**
 * Tells whom the invitations went to.
 */
public class InviteSummaryPresenter {

    private final ResourceManager mResourceManager;
    private InviteSummaryView mView;

    public InviteSummaryPresenter(ResourceManager resourceManager) {
        mResourceManager = resourceManager;
    }

    public void attachView(InviteSummaryView view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * The names are joined one per line under the message with a blank line between. For example,
     * ["Ann", "Bo"] gives "<message>\n\nAnn\nBo"; an empty list leaves the message followed by two
     * line breaks.
     */
    public void dialogCreated(List<String> invitedNames) {
        mView.setSummary(mResourceManager.getLocalizedString(R.string.invite_summary_title),
                mResourceManager.getLocalizedString(R.string.invite_summary_message) + "\n\n" + TextUtils.join("\n", invitedNames));
    }
}
