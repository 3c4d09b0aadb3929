/*
 * Builds ColorStateList and StateListDrawable objects that switch looks for disabled, pressed,
 * checked, selected and activated views, plus plain rounded backgrounds and text bitmaps. Most
 * builders pair an ordered list of state sets with colours, or with shapes made by the private
 * helpers rect, oval and tinted. Those helpers size corners and strokes from the display density.
 * Android uses the first entry whose state set matches the view's current states, so in each
 * builder the empty NORMAL set, which matches anything, is added last.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvonia.ao.utils.ThemeManager.RoundingSide;

/**
 * Builds the themed colour selectors and backgrounds that ThemeManager and the screens apply.
 */
public class Drawing {

    /**
     * A minus sign on a state attribute means that state must be off, so this set matches any view
     * that is not enabled.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] ACTIVATED = {android.R.attr.state_activated};
    /**
     * An empty set matches every state, which makes it the fallback; any entry added after it
     * would never be reached.
     */
    private static final int[] NORMAL = {};
    /**
     * Corner radius in dp, turned into px with the display density, e.g. 5 × 2.0 = 10 px on a
     * density-2 screen.
     */
    private static final float CORNER_DP = 5;

    private Drawing() {
    }

    public static ColorStateList createColorSimpleSelector(int disabled, int normal, int pressed) {
        // The colours are listed disabled, pressed, normal to line up with the state sets, not in
        // argument order; a view that is both disabled and pressed shows the disabled colour
        // because DISABLED is tested first.
        return new ColorStateList(new int[][]{DISABLED, PRESSED, NORMAL}, new int[]{disabled, pressed, normal});
    }

    public static ColorStateList createColorCheckableSelector(int disabled, int normal, int checked) {
        // Pressed also shows the checked colour; because disabled is tested first, a disabled
        // checked view shows the disabled colour.
        return new ColorStateList(new int[][]{DISABLED, CHECKED, PRESSED, NORMAL},
                new int[]{disabled, checked, checked, normal});
    }

    public static ColorStateList createColorContactActionViewSelector(int disabled, int normal) {
        // Two entries only, so pressing gives no colour change: just disabled versus anything
        // else.
        return new ColorStateList(new int[][]{DISABLED, NORMAL}, new int[]{disabled, normal});
    }

    public static ColorStateList createColorSelectableSelector(int normal, int selected) {
        // There is no disabled entry, so a disabled view keeps the normal or selected colour.
        return new ColorStateList(new int[][]{SELECTED, PRESSED, NORMAL}, new int[]{selected, selected, normal});
    }

    public static Drawable createColoredBg(int color, Resources resources) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // Radius in px is CORNER_DP times density, so 5 dp becomes 15 px at density 3.0; no stroke
        // is set, unlike the rect and oval helpers.
        bg.setCornerRadius(CORNER_DP * resources.getDisplayMetrics().density);
        return bg;
    }

    public static Drawable createDrawableSelector(Context context, int drawableRes, int disabled, int normal) {
        // Passes normal as the pressed colour, so pressing shows no change.
        return createDrawableSelector(context, drawableRes, disabled, normal, normal);
    }

    public static Drawable createDrawableSelector(Context context, int drawableRes, int disabled, int normal, int pressed) {
        StateListDrawable selector = new StateListDrawable();
        // Each state gets its own tinted copy from tinted(); one shared drawable would carry only
        // the last tint into every state.
        selector.addState(DISABLED, tinted(context, drawableRes, disabled));
        selector.addState(PRESSED, tinted(context, drawableRes, pressed));
        selector.addState(NORMAL, tinted(context, drawableRes, normal));
        return selector;
    }

    /**
     * Checked and selected both use the checked fill, tested in the order checked, selected,
     * pressed, normal; with no disabled entry, a disabled view keeps whichever of these matches.
     */
    public static Drawable createRectSelectableCheckableBgSelector(Context context, int stroke, int normal,
                                                                   int pressed, int checked, RoundingSide side) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(CHECKED, rect(context, stroke, checked, side));
        selector.addState(SELECTED, rect(context, stroke, checked, side));
        selector.addState(PRESSED, rect(context, stroke, pressed, side));
        selector.addState(NORMAL, rect(context, stroke, normal, side));
        return selector;
    }

    public static Drawable createRectSimpleRectBg(Context context, int stroke, int fill, RoundingSide side) {
        return rect(context, stroke, fill, side);
    }

    public static Drawable createRectSimpleRectBgSelector(Context context, int stroke, int normal, int pressed,
                                                          int disabled, RoundingSide side) {
        StateListDrawable selector = new StateListDrawable();
        // The disabled look uses the disabled colour for both stroke and fill, so its border
        // blends into the fill.
        selector.addState(DISABLED, rect(context, disabled, disabled, side));
        selector.addState(PRESSED, rect(context, stroke, pressed, side));
        selector.addState(NORMAL, rect(context, stroke, normal, side));
        return selector;
    }

    public static Drawable createRectSimpleRectBgWithDisableState(Context context, int stroke, int fill,
                                                                  int disabledStroke, int disabledFill, RoundingSide side) {
        StateListDrawable selector = new StateListDrawable();
        // Two looks only, each with its own stroke and fill pair, so disabling can change the
        // border as well as the fill.
        selector.addState(DISABLED, rect(context, disabledStroke, disabledFill, side));
        selector.addState(NORMAL, rect(context, stroke, fill, side));
        return selector;
    }

    public static Drawable createRoundCheckableBgSelector(Context context, int checkedStroke, int stroke, int normal,
                                                          int pressed, int checked) {
        StateListDrawable selector = new StateListDrawable();
        // Only the checked look uses checkedStroke; pressed and normal share stroke.
        selector.addState(CHECKED, oval(context, checkedStroke, checked));
        selector.addState(PRESSED, oval(context, stroke, pressed));
        selector.addState(NORMAL, oval(context, stroke, normal));
        return selector;
    }

    public static Drawable createRoundSimpleBgSelector(Context context, int stroke, int disabled, int normal, int pressed) {
        StateListDrawable selector = new StateListDrawable();
        // The disabled look takes the disabled colour as its stroke and keeps the normal fill.
        selector.addState(DISABLED, oval(context, disabled, normal));
        selector.addState(PRESSED, oval(context, stroke, pressed));
        // Activated and selected reuse the pressed look, so the oval stays highlighted while the
        // view is in either state.
        selector.addState(ACTIVATED, oval(context, stroke, pressed));
        selector.addState(SELECTED, oval(context, stroke, pressed));
        selector.addState(NORMAL, oval(context, stroke, normal));
        return selector;
    }

    /** The text drawn in the given colour resource, sized to be used as a compound drawable. */
    public static Drawable createTextDrawable(Context context, Resources resources, String text, int colorRes) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, colorRes));
        // 16 sp in px; scaledDensity includes the user's font scale, e.g. 16 × 2.0 = 32 px.
        paint.setTextSize(16 * resources.getDisplayMetrics().scaledDensity);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Both sizes are rounded up and kept at least 1 because Bitmap.createBitmap throws on a
        // zero width or height, which an empty string would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // Ascent is negative, so descent minus ascent is the full line height, e.g. ascent −30 and
        // descent 8 give 38 px.
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // drawText places the baseline at y, so drawing at −ascent puts the top of the tallest
        // glyph on the bitmap's top edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return new BitmapDrawable(resources, bitmap);
    }

    private static Drawable tinted(Context context, int drawableRes, int color) {
        // mutate gives this drawable its own state, so tinting it does not recolour other
        // drawables loaded from the same resource; wrap lets DrawableCompat tint it on older
        // platform versions.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Oval filled with fill and outlined with a density-scaled stroke in the stroke colour; every
     * round selector entry comes from here.
     */
    private static GradientDrawable oval(Context context, int stroke, int fill) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(fill);
        shape.setStroke(strokeWidth(context), stroke);
        return shape;
    }

    private static GradientDrawable rect(Context context, int stroke, int fill, RoundingSide side) {
        // Same 5 dp radius as createColoredBg, in px.
        float r = CORNER_DP * context.getResources().getDisplayMetrics().density;
        float tl = 0, tr = 0, br = 0, bl = 0;
        // Each listed side rounds its two corners and ALL rounds four; any value not listed falls
        // to default and keeps square corners.
        switch (side) {
            case ALL:
                tl = tr = br = bl = r;
                break;
            case LEFT:
                tl = bl = r;
                break;
            case RIGHT:
                tr = br = r;
                break;
            case TOP:
                tl = tr = r;
                break;
            case BOTTOM:
                bl = br = r;
                break;
            default:
                break;
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setStroke(strokeWidth(context), stroke);
        // setCornerRadii takes an x and a y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left; e.g. LEFT at density 3 gives {15,15,0,0,0,0,15,15}.
        shape.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return shape;
    }

    private static int strokeWidth(Context context) {
        // The stroke in px is the density rounded and never below 1: density 0.75 gives 1, 1.5
        // gives 2, 2.625 gives 3.
        return Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }
}
