/*
 * Mutable holder for theme values: eleven string fields and one float, each with a plain getter
 * and setter. Unlike the event classes around it, nothing is final and there is no constructor, so
 * every string starts as null and logoAlpha as 0 until a setter runs.
 */
package com.fenvonia.ao.eventbus.themingevents;

public class GetCompanyThemeResult {

    /**
     * The color fields are plain strings; nothing here parses or checks their format, so readers
     * must parse them and handle null.
     */
    private String borderColor;
    private String color;
    private String colorDisabled;
    private String navBtnHighlightColor;
    private String sliderRangeBgColor;
    private String widgetHoverBgColor;
    private String borderDisabledColor;
    private String navBtnColor;
    private String widgetActiveBgColor;
    private String bgColor;
    /**
     * A string with no format check here; null until setLogo is called.
     */
    private String logo;
    /**
     * Defaults to 0 until set, and no setter clamps it to a range.
     */
    private float logoAlpha;

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColorDisabled() {
        return colorDisabled;
    }

    public void setColorDisabled(String colorDisabled) {
        this.colorDisabled = colorDisabled;
    }

    public String getNavBtnHighlightColor() {
        return navBtnHighlightColor;
    }

    public void setNavBtnHighlightColor(String navBtnHighlightColor) {
        this.navBtnHighlightColor = navBtnHighlightColor;
    }

    public String getSliderRangeBgColor() {
        return sliderRangeBgColor;
    }

    public void setSliderRangeBgColor(String sliderRangeBgColor) {
        this.sliderRangeBgColor = sliderRangeBgColor;
    }

    public String getWidgetHoverBgColor() {
        return widgetHoverBgColor;
    }

    public void setWidgetHoverBgColor(String widgetHoverBgColor) {
        this.widgetHoverBgColor = widgetHoverBgColor;
    }

    public String getBorderDisabledColor() {
        return borderDisabledColor;
    }

    public void setBorderDisabledColor(String borderDisabledColor) {
        this.borderDisabledColor = borderDisabledColor;
    }

    public String getNavBtnColor() {
        return navBtnColor;
    }

    public void setNavBtnColor(String navBtnColor) {
        this.navBtnColor = navBtnColor;
    }

    public String getWidgetActiveBgColor() {
        return widgetActiveBgColor;
    }

    public void setWidgetActiveBgColor(String widgetActiveBgColor) {
        this.widgetActiveBgColor = widgetActiveBgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns 0 when setLogoAlpha was never called.
     */
    public float getLogoAlpha() {
        return logoAlpha;
    }

    public void setLogoAlpha(float logoAlpha) {
        this.logoAlpha = logoAlpha;
    }
}
