/*
 * Builds, in code, a vertical stack of a localised heading and a 1dp rule, both in the theme
 * colour.
 */
package com.fenvonia.ao.ui.views.contactactionslayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.utils.Utils;

/** The full-row title above the relationship's latest events, underlined in the theme colour. */
public class ContactActionRectangleView extends LinearLayout {

    public ContactActionRectangleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The theme colour is read once here, so a later theme change does not recolour an
        // existing view.
        int color = AOApplication.getApplication(context).getThemeManager().getColor();
        HelveticaNeueTextView title = new HelveticaNeueTextView(context);
        title.setText(AOApplication.getApplication(context).getLocalisedString(R.string.n_recent_activity));
        title.setTextColor(color);
        title.setPadding(0, Utils.dpToPx(8), 0, Utils.dpToPx(4));
        addView(title);
        View line = new View(context);
        line.setBackgroundColor(color);
        // The rule spans the full width and is 1dp high; it is drawn by its background colour.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(1)));
    }
}
