package com.fenvonia.ao;

import android.app.Application;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.google.gson.Gson;

public class AOApplication extends Application {

    private static final Gson sGson = new Gson();
    private static final ObjectMapper sJsonParser = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private LocalisationManager mLocalisationManager;
    private UserController mUserController;
    private ThemeManager mThemeManager;

    public static AOApplication getApplication(Context context) {
        return (AOApplication) context.getApplicationContext();
    }

    public static Gson getGson() {
        return sGson;
    }

    public static ObjectMapper getJsonParser() {
        return sJsonParser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsUtils.init(this);
        AppForeground.get(this);
        mLocalisationManager = new LocalisationManager(this);
        mUserController = new UserController(this);
        mThemeManager = new ThemeManager(this);
        // The general channel must exist before any notification is posted.
        new AONotificationManager(this).adjustedNotificationChannels(mUserController);
    }

    public ThemeManager getThemeManager() {
        return mThemeManager;
    }

    public LocalisationManager getLocalisationManager() {
        return mLocalisationManager;
    }

    public UserController getUserController() {
        return mUserController;
    }

    public String getLocalisedString(int id) {
        return mLocalisationManager.getValueIfExists(id);
    }
}
