package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One action row of a bottom sheet: its icon (drawableStart) and label.
 */
public class BottomSheetDialogItem extends HelveticaNeueTextView {

    public BottomSheetDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
