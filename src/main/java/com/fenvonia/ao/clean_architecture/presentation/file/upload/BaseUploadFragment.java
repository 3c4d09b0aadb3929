package com.fenvonia.ao.clean_architecture.presentation.file.upload;

import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;

/**
 * Base of the screens that upload into a relationship's vault or into the user's own area.
 */
public abstract class BaseUploadFragment extends BaseFragment {

    /** Whether the picked relationship is the user's own area. */
    public boolean isMyAreaSelected() {
        String soloRelId = PrefsUtils.getSoloRelId();
        return soloRelId != null && soloRelId.equals(PrefsUtils.getPickedRelationshipId());
    }

    protected void dismissProgressDialog() {
        ProgressManager.dismiss();
    }
}
