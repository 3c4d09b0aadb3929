/*
 * Keeps one mutable theme settings object whose colors are stored as hex strings, hands them out
 * either parsed to ints or raw, and paints buttons, tabs, sliders and edit fields with selector
 * drawables and color lists built from them by Drawing. Creating the manager starts a background
 * thread that reads the stored theme through a content provider and swaps it in, unless applyTheme
 * has replaced the settings since the thread started; a version counter decides this. The apply
 * methods read the current colors on each call, so views themed before a load or an edit keep the
 * older colors until they are themed again.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.theme.entities.ThemeMapper;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.views.contactactionslayout.ContactActionRoundView;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    private static final String TAG = ThemeManager.class.getSimpleName();
    /**
     * Set once settings come from the stored theme or from applyTheme, and cleared by
     * resetToDefault; volatile so a UI thread sees the loader thread's write without taking the
     * lock.
     */
    private volatile boolean mIsLoaded;
    /**
     * Replaced whole by applyTheme and the loader thread, while the setters and resetToDefault
     * change the current instance in place; getAllSettings returns this same instance.
     */
    private volatile GetCompanyThemeResult mThemeSettings;
    /**
     * Bumped by each applyTheme; reset snapshots it before starting its thread and installs the
     * loaded theme only if it is unchanged, so a theme applied during the query is not overwritten
     * by older stored data.
     */
    private volatile int mThemeVersion;
    private Resources mResources;
    private Context mContext;

    public ThemeManager(Context context) {
        mResources = context.getResources();
        // Must be an AOApplication, because isClientAsContactsRadioButton casts it to that class.
        mContext = context.getApplicationContext();
        // Gives the getters an object to read before the background load finishes; isLoaded stays
        // false until then.
        mThemeSettings = new GetCompanyThemeResult();

        // Hands over the caller's context, not the application context, and the loader thread
        // holds it for the whole query.
        reset(context);
    }

    public int getBorderColor() {
        // Each colour getter parses the stored hex string on every call; nothing is cached, so an
        // edit through a setter shows up on the next call.
        return ColorUtils.parseColor(mThemeSettings.getBorderColor());
    }

    public int getColor() {
        return ColorUtils.parseColor(mThemeSettings.getColor());
    }

    public int getColorDisabled() {
        return ColorUtils.parseColor(mThemeSettings.getColorDisabled());
    }

    public int getNavBtnHighlightColor() {
        return ColorUtils.parseColor(mThemeSettings.getNavBtnHighlightColor());
    }

    public int getSliderRangeBgColor() {
        return ColorUtils.parseColor(mThemeSettings.getSliderRangeBgColor());
    }

    public int getWidgetHoverBgColor() {
        return ColorUtils.parseColor(mThemeSettings.getWidgetHoverBgColor());
    }

    public int getBorderDisabledColor() {
        return ColorUtils.parseColor(mThemeSettings.getBorderDisabledColor());
    }

    public int getNavBtnColor() {
        return ColorUtils.parseColor(mThemeSettings.getNavBtnColor());
    }

    public String getLogoRoot() {
        return mThemeSettings.getLogo();
    }

    public float getLogoAlpha() {
        // The stored alpha is a percentage; for example, a stored 80 becomes 0.8f.
        return (float) mThemeSettings.getLogoAlpha() / 100;
    }

    public int getWidgetActiveBgColor() {
        return ColorUtils.parseColor(mThemeSettings.getWidgetActiveBgColor());
    }

    public int getBgColor() {
        return ColorUtils.parseColor(mThemeSettings.getBgColor());
    }


    //************************************************** get raw colors

    public String getRawBorderColor() {
        // The raw getters return the stored strings unparsed, in the form intColorToHex or the
        // default values wrote them.
        return mThemeSettings.getBorderColor();
    }

    public String getRawColor() {
        return mThemeSettings.getColor();
    }

    public String getRawColorDisabled() {
        return mThemeSettings.getColorDisabled();
    }

    public String getRawColorNavBtnHighlight() {
        return mThemeSettings.getNavBtnHighlightColor();
    }

    public String getRawSliderRangeBgColor() {
        return mThemeSettings.getSliderRangeBgColor();
    }

    public String getRawWidgetHoverBgColor() {
        return mThemeSettings.getWidgetHoverBgColor();
    }

    public String getRawBorderDisabledColor() {
        return mThemeSettings.getBorderDisabledColor();
    }

    public String getColorRawNavBtn() {
        return mThemeSettings.getNavBtnColor();
    }

    public String getRawWidgetActiveBgColor() {
        return mThemeSettings.getWidgetActiveBgColor();
    }

    public String getRawBgColor() {
        return mThemeSettings.getBgColor();
    }

    //************************* Set colors for settings

    public void setBgColor(int colorValue) {
        // Each colour setter turns the int into a hex string and writes it into the current
        // settings in place; it does not bump the version, and no view changes until an apply
        // method runs again.
        mThemeSettings.setBgColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setBorderColor(int colorValue) {
        mThemeSettings.setBorderColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setBorderDisabledColor(int colorValue) {
        mThemeSettings.setBorderDisabledColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setNavBtnHighlightColor(int colorValue) {
        mThemeSettings.setNavBtnHighlightColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setNavBtnColor(int colorValue) {
        mThemeSettings.setNavBtnColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setColor(int colorValue) {
        mThemeSettings.setColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setColorDisabled(int colorValue) {
        mThemeSettings.setColorDisabled(ColorUtils.intColorToHex(colorValue));
    }

    public void setLogoRoot(int colorValue) {
        mThemeSettings.setLogo(ColorUtils.intColorToHex(colorValue));
    }

    /**
     * Stores the value as given, without the division by 100 that getLogoAlpha applies, so to read
     * back 0.5f a caller passes 50.
     */
    public void setLogoAlpha(float alphaValue) {
        mThemeSettings.setLogoAlpha(alphaValue);
    }

    public void setSliderRangeBgColor(int colorValue) {
        mThemeSettings.setSliderRangeBgColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setWidgetActiveBgColor(int colorValue) {
        mThemeSettings.setWidgetActiveBgColor(ColorUtils.intColorToHex(colorValue));
    }

    public void setWidgetHoverBgColor(int colorValue) {
        mThemeSettings.setWidgetHoverBgColor(ColorUtils.intColorToHex(colorValue));
    }

    public GetCompanyThemeResult getAllSettings() {
        // Returns the live instance rather than a copy, so changes made through it reach every
        // getter.
        return mThemeSettings;
    }

    public void applyTheme(GetCompanyThemeResult settings) {
        // Locks the same monitor as the loader thread, so the version check there and this swap
        // cannot interleave.
        synchronized (this) {
            mThemeSettings = settings;
            // Makes any reset thread that is still running discard its result.
            mThemeVersion++;

            mIsLoaded = true;
        }
    }

    public void resetToDefault() {
        // Changes the current instance without the lock or a version bump, so a loader that is
        // still running can still replace these values afterwards.
        mIsLoaded = false;
        // One specific COMPANY_IDENT value gets its own hex values. Every other ident uses
        // DefaultTheme for four fields and literals for hover and slider. In both branches the
        // background, nav button and active widget colours keep their previous values.
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
            mThemeSettings.setBorderColor("#4482af");
            mThemeSettings.setColor("#4482af");
            mThemeSettings.setColorDisabled("#aaaaaa");
            mThemeSettings.setNavBtnHighlightColor("#4482af");
            mThemeSettings.setWidgetHoverBgColor("#2e779e");
            mThemeSettings.setSliderRangeBgColor("#2b5d80");
        } else {
            mThemeSettings.setBorderColor(DefaultTheme.BORDER_COLOR);
            mThemeSettings.setColor(DefaultTheme.COLOR);
            mThemeSettings.setColorDisabled(DefaultTheme.COLOR_DISABLED);
            mThemeSettings.setNavBtnHighlightColor(DefaultTheme.COLOR_NAV_BTN_HIGHLIGHT);
            mThemeSettings.setWidgetHoverBgColor("#002333");
            mThemeSettings.setSliderRangeBgColor("#727d82");
        }
        mThemeSettings.setLogo(null);
        mThemeSettings.setLogoAlpha(0);
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void reset(final Context context) {
        // Read on the calling thread before the worker starts, so any applyTheme call made after
        // this point counts as newer.
        final int version = mThemeVersion;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the caller's thread; a null cursor means nothing happens at
                // all.
                Cursor cursor = context.getContentResolver().query(
                        AoContract.ThemeSettingsContract.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    // Places the cursor on its first row before ThemeMapper reads it.
                    cursor.moveToFirst();
                    // With an empty table the current settings and the loaded flag stay as they
                    // are, and no event is posted.
                    if (cursor.getCount() > 0) {
                        ThemeMapper transformer = new ThemeMapper();
                        GetCompanyThemeResult loaded = transformer.transform(cursor);
                        synchronized (ThemeManager.this) {
                            // Skips the swap if applyTheme ran after the snapshot.
                            if (version == mThemeVersion) {
                                mThemeSettings = loaded;
                                mIsLoaded = true;
                            }
                        }
                        // Posted from the worker thread even when the swap was skipped. It carries
                        // a new empty result rather than the loaded one, so subscribers must read
                        // the colours from this manager.
                        BusProvider.getInstance().post(new GetCompanyThemeResult()); // Theme loaded POST event
                    }
                    cursor.close();
                }
            }
        }).start();
    }


    /*
     * THEME BUTTONS
     *
     */

    /**
     * @param layouts LinearLayouts which contain theme buttons
     */
    public void applyThemeBtnsSequence(LinearLayout... layouts) {
        // For each layout, invisible children are taken out so that corner rounding is worked out
        // over the visible buttons only, then put back at their old indices.
        for (LinearLayout layout : layouts) {
            final List<View> hiddenViews = new ArrayList<View>();
            if (layout == null) {
                // A null layout ends the whole method, so layouts after it in the argument list
                // are not themed.
                return;
            }

            final int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Every child is cast to TextView; any other child type throws ClassCastException.
                final TextView child = (TextView) layout.getChildAt(i);

                if (child != null) {
                    if (child.getVisibility() != View.VISIBLE) {
                        // The original index is kept in the view's tag as a string, replacing any
                        // tag it had, and is parsed back when the view is re-added.
                        child.setTag(String.valueOf(i));
                        hiddenViews.add(child);
                    }
                }
            }

            // Views are removed only after the scan, because removing them during the indexed loop
            // would shift the later indices.
            for (View viewRemove : hiddenViews) {
                layout.removeView(viewRemove);
            }

            int lastIndex = layout.getChildCount() - 1;
            // Example, horizontal with three visible buttons: index 0 gets LEFT, 1 gets NONE, 2
            // gets RIGHT, and a single button gets ALL. In a vertical layout the first button gets
            // TOP and the last BOTTOM, so a single button gets TOP, not ALL.
            for (int i = 0; i <= lastIndex; ++i) {

                TextView btn = (TextView) layout.getChildAt(i);
                RoundingSide roundingSide;

                if (layout.getOrientation() == LinearLayout.HORIZONTAL) {
                    // In a horizontal layout this one radio button is rounded on all sides,
                    // whatever its position.
                    if (isClientAsContactsRadioButton(btn)) {
                        roundingSide = RoundingSide.ALL;
                    } else {
                        if (lastIndex == 0) {
                            roundingSide = RoundingSide.ALL;
                        } else if (i == 0) {
                            roundingSide = RoundingSide.LEFT;
                        } else if (i == lastIndex) {
                            roundingSide = RoundingSide.RIGHT;
                        } else {
                            roundingSide = RoundingSide.NONE;
                        }
                    }
                } else {
                    if (i == 0) {
                        roundingSide = RoundingSide.TOP;
                    } else if (i == lastIndex) {
                        roundingSide = RoundingSide.BOTTOM;
                    } else {
                        roundingSide = RoundingSide.NONE;
                    }
                }

                // A new drawable is built for each button because the rounding differs by
                // position.
                Drawable bg = Drawing.createRectSelectableCheckableBgSelector(mContext,
                        getBorderColor(), Color.WHITE, getWidgetHoverBgColor(),
                        getNavBtnHighlightColor(), roundingSide);
                btn.setBackground(bg);

                ColorStateList textColor = Drawing.createColorCheckableSelector(
                        Color.LTGRAY, getColor(), Color.WHITE);

                btn.setTextColor(textColor);
            }

            // Return previously hidden buttons
            for (View viewAdd : hiddenViews) {
                // hiddenViews is in ascending index order, so each insertion leaves the next index
                // valid. For example, with A, hidden B and C, removal leaves A, C, and adding B at
                // 1 gives A, B, C again.
                int position = Integer.parseInt(viewAdd.getTag().toString());
                layout.addView(viewAdd, position);
            }
        }
    }

    private boolean isClientAsContactsRadioButton(TextView v) {
        // True only when all three hold: it is a RadioButton, its id is rbtn_clients, and its text
        // equals the localised nav_relationships string.
        String lName = ((AOApplication) mContext).getLocalisedString(R.string.nav_relationships);
        return ((v instanceof RadioButton) && (v.getId() == R.id.rbtn_clients) && (v.getText().equals(lName)));
    }

    private boolean hasNoPrivateArea(TextView view) {
        // Ignores its view argument and returns whatever UserController reports.
        return UserController.hasNoPrivateArea();
    }

    public void applyThemeRoundFilters(ViewGroup layout) {
        // Every child is cast to Button, and the layout itself is not null-checked.
        int elemsCount = layout.getChildCount();
        for (int i = 0; i < elemsCount; i++) {
            Button button = (Button) layout.getChildAt(i);
            Drawable bg = Drawing.createRoundCheckableBgSelector(mContext,
                    getBorderColor(), getColorDisabled(),
                    Color.WHITE, getWidgetHoverBgColor(), Color.WHITE);
            button.setBackground(bg);

            ColorStateList textColor = Drawing.createColorCheckableSelector(
                    Color.LTGRAY, Color.LTGRAY, getColor());
            button.setTextColor(textColor);
        }
    }

    public void applyThemeComplexBtns(boolean firstBtnActive, ViewGroup... buttons) {
        // The first child always gets the text selector and the second child is optional. The
        // firstBtnActive flag only changes the border: false gives a white stroke, and both
        // branches give the second child the same text colours.
        for (ViewGroup btn : buttons) {
            if (btn != null) {
                // Set text color first part
                TextView tv = (TextView) btn.getChildAt(0);
                ColorStateList textColor = Drawing.createColorSimpleSelector(Color.LTGRAY,
                        getColor(), Color.WHITE);
                tv.setTextColor(textColor);

                // Set stroke color and text color second part
                int strokeColor = getBorderColor();

                TextView tabTypeBtn2 = (TextView) btn.getChildAt(1);
                if (firstBtnActive) {
                    if (tabTypeBtn2 != null) {
                        textColor = Drawing.createColorSimpleSelector(Color.LTGRAY, getColor(),
                                Color.WHITE);
                        tabTypeBtn2.setTextColor(textColor);
                    }
                } else {
                    if (tabTypeBtn2 != null) {
                        textColor = Drawing.createColorSimpleSelector(Color.LTGRAY,
                                getColor(), Color.WHITE);
                        tabTypeBtn2.setTextColor(textColor);
                    }
                    strokeColor = Color.WHITE;
                }

                Drawable bg = Drawing.createRectSimpleRectBgSelector(mContext, strokeColor,
                        Color.WHITE, getWidgetHoverBgColor(), getColorDisabled(), RoundingSide.NONE);
                btn.setBackground(bg);
            }
        }
    }

    public void applyThemeContactActionView(ContactActionRoundView... buttons) {
        // Uses the theme's main colour for the active state.
        applyThemeContactActionView(getColor(), buttons);
    }

    public void applyThemeContactActionView(int color, ContactActionRoundView... buttons) {
        for (ContactActionRoundView btn : buttons) {
            if (btn != null) {
                // Expects at least two TextView children; with fewer, getChildAt returns null and
                // setTextColor throws.
                TextView firstChild = (TextView) btn.getChildAt(0);
                TextView secondChild = (TextView) btn.getChildAt(1);
                ColorStateList textColor = Drawing.createColorContactActionViewSelector(
                        getColorDisabled(), color);
                firstChild.setTextColor(textColor);
                secondChild.setTextColor(textColor);
            }
        }
    }

    /**
     * @param btns TextView element
     */
    public void applyThemeRoundedBtns(TextView... btns) {
        for (TextView btn : btns) {
            // The text colour is replaced only if it currently equals the scheme_color_main
            // resource or the theme colour, or if the button is disabled, so a custom colour set
            // elsewhere is kept.
            if (btn != null) {
                // Set text color
                if (btn.getCurrentTextColor() == mResources.getColor(R.color.scheme_color_main)
                        || btn.getCurrentTextColor() == getColor()
                        || !btn.isEnabled()) {
                    btn.setTextColor(Drawing.createColorSimpleSelector(Color.LTGRAY,
                            getColor(), Color.WHITE));
                }

                // Set bg color
                Drawable bg = Drawing.createRectSimpleRectBgSelector(mContext, getBorderColor(),
                        Color.WHITE, getWidgetHoverBgColor(), getColorDisabled(), RoundingSide.ALL);
                btn.setBackground(bg);
            }
        }
    }

    /**
     * @param btns TextView element
     */
    public void applyThemeRoundedBtnsLogin(TextView... btns) {
        // Same test as applyThemeRoundedBtns, but the text selector swaps its last two colours,
        // and the background uses the hover colour for its first two slots and the border colour
        // for the fourth.
        for (TextView btn : btns) {
            if (btn != null) {
                // Set text color
                if (btn.getCurrentTextColor() == mResources.getColor(R.color.scheme_color_main)
                        || btn.getCurrentTextColor() == getColor()
                        || !btn.isEnabled()) {
                    btn.setTextColor(Drawing.createColorSimpleSelector(Color.LTGRAY,
                            Color.WHITE, getColor()));
                }

                // Set bg color
                Drawable bg = Drawing.createRectSimpleRectBgSelector(mContext, getWidgetHoverBgColor(),
                        getWidgetHoverBgColor(), Color.WHITE, getBorderColor(), RoundingSide.ALL);
                btn.setBackground(bg);
            }
        }
    }

    public void applyThemeBtns(TextView... btns) {
        // Unlike the rounded variants, this sets the text colour unconditionally and leaves the
        // corners square.
        for (TextView btn : btns) {
            if (btn != null) {
                ColorStateList textColor = Drawing.createColorSimpleSelector(Color.LTGRAY,
                        getColor(), Color.WHITE);
                btn.setTextColor(textColor);

                Drawable bg = Drawing.createRectSimpleRectBgSelector(mContext, getBorderColor(),
                        Color.WHITE, getWidgetHoverBgColor(), getColorDisabled(), RoundingSide.NONE);
                btn.setBackground(bg);
            }
        }
    }

    public void applyThemeRoundBtns(TextView... btns) {
        for (TextView btn : btns) {
            if (btn != null) {
                ColorStateList textColor = Drawing.createColorSimpleSelector(Color.LTGRAY,
                        getColor(), Color.WHITE);
                btn.setTextColor(textColor);

                Drawable bg = Drawing.createRoundSimpleBgSelector(mContext,
                        getBorderColor(), getColorDisabled(), Color.WHITE,
                        getWidgetHoverBgColor());
                btn.setBackground(bg);
            }
        }
    }

    public void applyThemeTextColor(TextView... views) {
        for (TextView tv : views) {
            if (tv != null) {
                ColorStateList textColor = Drawing.createColorSimpleSelector(Color.LTGRAY,
                        getColor(), Color.WHITE);
                tv.setTextColor(textColor);
            }
        }
    }

    public void applyTextColor(int colorInt, TextView... views) {
        // Same selector as applyThemeTextColor, with the caller's colour in place of the theme
        // colour.
        for (TextView tv : views) {
            if (tv != null) {
                ColorStateList textColor = Drawing.createColorSimpleSelector(Color.LTGRAY,
                        colorInt, Color.WHITE);
                tv.setTextColor(textColor);
            }
        }
    }

    public void applyThemePinCodeIndicators(TextView... views) {
        // Uses the theme colour in the last slot, where applyThemeRoundBtns passes the hover
        // colour.
        for (TextView indicator : views) {
            if (indicator != null) {
                Drawable bg = Drawing.createRoundSimpleBgSelector(mContext,
                        getBorderColor(), getColorDisabled(), Color.WHITE,
                        getColor());
                indicator.setBackground(bg);
            }
        }
    }

    public void applyUiForColorIndicatorView(TextView... views) {
        for (TextView indicator : views) {
            if (indicator != null) {
                // The indicator's own text is parsed as a colour; that colour fills the
                // background, and detectTextColorDependingOnBg picks a readable text colour for
                // it.
                Drawable bg = Drawing.createColoredBg(ColorUtils.parseColor(
                        indicator.getText().toString()), mResources);
                indicator.setBackground(bg);

                indicator.setTextColor(ColorUtils.detectTextColorDependingOnBg(ColorUtils.parseColor(indicator.getText().toString())));
            }
        }
    }

    public void applyThemeMobileTabs(ViewGroup... tabs) {
        // Each tab must contain tab_icon and tab_title TextViews; if one is missing findViewById
        // returns null and setTextColor throws.
        for (ViewGroup tab : tabs) {
            Drawable bg = Drawing.createRectSelectableCheckableBgSelector(mContext,
                    Color.WHITE, Color.WHITE, getWidgetHoverBgColor(),
                    getNavBtnHighlightColor(), RoundingSide.NONE);
            tab.setBackground(bg);
            TextView icon = ((TextView) tab.findViewById(R.id.tab_icon));
            ColorStateList colorStateList = Drawing.createColorSelectableSelector(getColor(),
                    Color.WHITE);
            icon.setTextColor(colorStateList);

            TextView text = ((TextView) tab.findViewById(R.id.tab_title));
            colorStateList = Drawing.createColorSelectableSelector(getColor(), Color.WHITE);
            text.setTextColor(colorStateList);
        }
    }

    public void applyThemeSlider(SeekBar... seek) {
        for (SeekBar seekElem : seek) {
            // Sets the background of the whole SeekBar, light grey and the slider range colour,
            // with every corner rounded.
            Drawable bg = Drawing.createRectSimpleRectBg(mContext, Color.LTGRAY,
                    getSliderRangeBgColor(), RoundingSide.ALL);
            seekElem.setBackground(bg);
        }
    }

    public void applyThemeEditText(EditText... texts) {
        for (EditText text : texts) {
            Drawable bg = Drawing.createRectSimpleRectBg(mContext, getBorderColor(),
                    Color.WHITE, RoundingSide.ALL);
            text.setBackground(bg);
        }
    }

    public void applyThemeRichEditorAction(int drawables[], ImageButton[] buttons) {
        // The two arrays are paired by index, so drawables must be at least as long as buttons.
        for (int i = 0; i < buttons.length; ++i) {
            buttons[i].setImageDrawable(Drawing.createDrawableSelector(mContext,
                    drawables[i], getColorDisabled(),
                    getColor(), getNavBtnHighlightColor()));
        }
    }

    public String getSmallLogoLastUrlPart() {
        return LOGO_MOBILE_SMALL;
    }



    public static final String LOGO_NAME_MAIN = "logo.png";
    private static final String LOGO_MOBILE_SMALL = "logo-mob-retina.png";
    public static final String LOGO_NAME_THUMB = "logo-thumb.png";
    private static final String LOGO_TABLET_SMALL = "logo-tab-retina.png";

    public enum LogoType {
        M,
        S,
        T
    }

    /**
     * Tells the Drawing helpers which corners to round; applyThemeBtnsSequence picks one from each
     * button's position.
     */
    public enum RoundingSide {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        ALL,
        NONE
    }

    /**
     * Hex fallback values; resetToDefault reads BORDER_COLOR, COLOR, COLOR_DISABLED and
     * COLOR_NAV_BTN_HIGHLIGHT from here.
     */
    public class DefaultTheme {

        public static final String BORDER_COLOR = "#002333";
        public static final String BORDER_COLOR_DISABLED = "#d8dee2";

        public static final String BG_COLOR = "#002333";

        public static final String COLOR = "#002333";
        public static final String COLOR_DISABLED = "#d8dee2";
        public static final String COLOR_NAV_BTN = "#ffffff";
        public static final String COLOR_NAV_BTN_HIGHLIGHT = "#002333";

        public static final String SLIDER_RANGE_BG_COLOR = "#002333";
        public static final String WIDGET_HOVER_BG_COLOR = "#727d82";
        public static final String WIDGET_ACTIVE_BG_COLOR = "#949494";
    }
}
