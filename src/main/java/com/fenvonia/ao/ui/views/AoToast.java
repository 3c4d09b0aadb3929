package com.fenvonia.ao.ui.views;

import android.content.Context;
import android.widget.Toast;

import com.fenvonia.ao.AOApplication;

/** A toast with the company's wording of the text. */
public class AoToast {

    private AoToast() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, AOApplication.getApplication(context).getLocalisedString(resId), duration);
    }
}
