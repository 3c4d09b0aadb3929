/*
 * A button that takes the regular Helvetica Neue typeface from AOApplication when it is inflated
 * from XML, through its only constructor.
 */
package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.fenvonia.ao.AOApplication;

/** The app's button, in Helvetica Neue. */
public class HelveticaNeueButton extends AppCompatButton {

    public HelveticaNeueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AOApplication.getHelveticaRegularTypeface(context));
    }
}
