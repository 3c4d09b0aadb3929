/*
 * Every constructor funnels into the three-argument one, which applies the icon typeface except in
 * the layout editor.
 */
package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvonia.ao.AOApplication;

/** A text view that draws icon glyphs with the app's icon typeface. */
public class IconedTextView extends AppCompatTextView {

    public IconedTextView(Context context) {
        this(context, null);
    }

    public IconedTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the default text view styling that the platform's
        // two-argument constructor would apply.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setTypeface(AOApplication.getIconedStayPrivateTypeface(context));
        }
    }
}
