package com.aurelhubert.ahbottomnavigation;

/** Stand-in for the AHBottomNavigation library (not served by Maven Central): one tab, a title and an icon. */
public class AHBottomNavigationItem {

    private final String mTitle;
    private final int mDrawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        mTitle = title;
        mDrawableRes = drawableRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDrawableRes() {
        return mDrawableRes;
    }
}
