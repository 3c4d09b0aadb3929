/*
 * Bottom sheet that offers to shrink picked images. It shows the current total size from
 * ARG_IMAGES_SIZE and four rows, each tied to a divisor through setSize. A choice goes to the
 * target with RESULT_OK. Cancelling the sheet still reports 0, but with RESULT_CANCELED, so the
 * target gets a value either way.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;

/**
 * Offers the picked images smaller: returns under ARG_RESIZE_IMAGE_VALUE_BUTTON the number their
 * longer side is divided by, or 0 to keep them as they are (also when closed without a choice).
 */
public class ResizeImageItemDialog extends BaseBottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_resize_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView actualSize = view.findViewById(R.id.bsdi_resize_actual);
        // requireArguments throws if the sheet was created without arguments; a missing
        // ARG_IMAGES_SIZE key is formatted in as an empty string.
        actualSize.setText(getString(R.string.resize_image_actual_size,
                requireArguments().getString("ARG_IMAGES_SIZE", "")));
        // The row showing the actual size doubles as the keep-as-is choice and returns 0.
        setSize(actualSize, 0);
        // Divisors grow by powers of two: large 2, medium 4, small 8.
        setSize(view.findViewById(R.id.bsdi_resize_large), 2);
        setSize(view.findViewById(R.id.bsdi_resize_medium), 4);
        setSize(view.findViewById(R.id.bsdi_resize_small), 8);
    }

    /**
     * Each row captures its own divisor, so a click reports the divisor of that row and no other.
     */
    private void setSize(View item, int divisor) {
        item.setOnClickListener(v -> returnResult("ARG_RESIZE_IMAGE_VALUE_BUTTON", divisor));
    }

    /**
     * dismiss() in returnResult does not trigger onCancel, so a chosen row is delivered once. Only
     * back or an outside tap arrives here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Without a target fragment the cancel goes unreported.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,
                    new Intent().putExtra("ARG_RESIZE_IMAGE_VALUE_BUTTON", 0));
        }
    }
}
