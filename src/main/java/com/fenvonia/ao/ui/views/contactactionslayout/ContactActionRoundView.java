/*
 * Builds one round contact action button. It inflates a layout with an icon image, a glyph text, a
 * background image and a label, then tints them with the theme manager's colour. Callers pick
 * either a drawable icon or a font glyph with setIcon, may show a label with setLabelText, and
 * switch the disabled look with enableOption.
 */
package com.fenvonia.ao.ui.views.contactactionslayout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.utils.Utils;

public class ContactActionRoundView extends FrameLayout {
    private static final String TAG = ContactActionRoundView.class.getSimpleName();

    private ImageView mIvIcon;
    private ImageView mIvBackground;
    private TextView mTvIcon;
    private HelveticaNeueTextView mTvLabel;

    public ContactActionRoundView(Context context) {
        this(context, null);
    }

    public ContactActionRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactActionRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this FrameLayout attaches the layout's views as children, so the
        // findViewById calls below can find them.
        View.inflate(getContext(), R.layout.view_contact_round_action, this);

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground so the whole button shows touch feedback;
        // passing true follows attribute references until a resource id is reached.
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        setBackgroundResource(outValue.resourceId);

        mIvIcon = findViewById(R.id.iv_contact_action_view_icon);
        mIvBackground = findViewById(R.id.iv_contact_action_view_background);
        mTvIcon = findViewById(R.id.tv_contact_action_view_icon);
        mTvLabel = findViewById(R.id.htv_contact_action_view_label);

        // The label is hidden by default and only setLabelText makes it visible, so a button shows
        // a label only when a caller gives it text.
        mTvLabel.setVisibility(GONE);
        mTvLabel.setTextColor(AOApplication.getApplication(context).getThemeManager().getColor());
        mTvIcon.setTextColor(AOApplication.getApplication(getContext()).getThemeManager().getColor());
        // The background view's drawable must be a GradientDrawable for the cast in the next
        // statement, which gives it a 1.5dp ring in the theme colour.
        mIvIcon.setColorFilter(AOApplication.getApplication(getContext()).getThemeManager().getColor());
        ((GradientDrawable) mIvBackground.getBackground()).setStroke(Utils.dpToPx(1.5F),
                AOApplication.getApplication(getContext()).getThemeManager().getColor());
    }


    public void setLabelText(String txt) {
        mTvLabel.setVisibility(VISIBLE);
        mTvLabel.setText(txt);
    }

    /**
     * Drawable and glyph icons exclude each other: each setIcon overload shows its own view and
     * hides the other one.
     */
    public void setIcon(int res) {
        mIvIcon.setImageResource(res);
        mIvIcon.setVisibility(VISIBLE);
        mTvIcon.setVisibility(GONE);
    }

    public void setIcon(String icon, Typeface typeface) {
        mIvIcon.setVisibility(GONE);
        mTvIcon.setVisibility(VISIBLE);
        mTvIcon.setText(icon);
        mTvIcon.setTypeface(typeface);
    }

    /**
     * Sets the enabled state on both the background image and this view, so a disabled button
     * stops performing clicks. Only the label colour switches between the theme colour and
     * disable_color; the icon tints keep the theme colour.
     */
    public void enableOption(boolean enabled) {
        mIvBackground.setEnabled(enabled);
        setEnabled(enabled);
        if (enabled) {
            mTvLabel.setTextColor(AOApplication.getApplication(getContext()).getThemeManager().getColor());
        } else {
            mTvLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.disable_color));
        }
    }

}
