package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view; it takes the Helvetica Neue typeface once the font resources are in. */
public class HelveticaNeueTextView extends AppCompatTextView {

    public HelveticaNeueTextView(Context context) {
        super(context);
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
