package com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet of actions, opened fully so every action shows at once. The chosen action goes to
 * the target fragment with Activity.RESULT_OK.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        View sheet = getDialog() == null ? null
                : getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Dismisses first: the sheet is gone before whatever the result starts can change the screen under it. */
    protected void returnResult(String key, int value) {
        Fragment target = getTargetFragment();
        int requestCode = getTargetRequestCode();
        dismiss();
        if (target != null) {
            target.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(key, value));
        }
    }
}
