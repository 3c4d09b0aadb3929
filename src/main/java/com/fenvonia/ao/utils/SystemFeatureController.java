/*
 * Tells whether the device declares a microphone among the package manager's system features.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemFeatureController {

    public static boolean hasMicrophoneFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
