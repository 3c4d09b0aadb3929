package com.aurelhubert.ahbottomnavigation.notification;

/** Stand-in for the AHBottomNavigation library (not served by Maven Central): a tab badge; no text clears it. */
public class AHNotification {

    private String mText;

    public static AHNotification justText(String text) {
        AHNotification notification = new AHNotification();
        notification.mText = text;
        return notification;
    }

    public String getText() {
        return mText;
    }

    public boolean isEmpty() {
        return mText == null || mText.isEmpty();
    }
}
