package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button, in the same typeface as HelveticaNeueTextView. */
public class HelveticaNeueButton extends AppCompatButton {

    public HelveticaNeueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
