package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.fenvonia.ao.AOApplication;

/** A button that draws icon glyphs with the app's icon typeface. */
public class IconedButton extends AppCompatButton {

    public IconedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(AOApplication.getIconedStayPrivateTypeface(context));
        }
    }
}
