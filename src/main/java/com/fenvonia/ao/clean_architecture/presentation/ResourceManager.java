package com.fenvonia.ao.clean_architecture.presentation;

import android.app.Application;

import com.fenvonia.ao.utils.localisation.LocalisationManager;

/**
 * App texts for presenters, which hold no Context.
 */
public class ResourceManager {

    private final Application mApplication;
    private final LocalisationManager mLocalisationManager;

    public ResourceManager(Application application, LocalisationManager localisationManager) {
        mApplication = application;
        mLocalisationManager = localisationManager;
    }

    /** The company's wording of the text when it has one. */
    public String getLocalizedString(int stringRes) {
        return mLocalisationManager.getValueIfExists(stringRes);
    }

    public String getString(int stringRes) {
        return mApplication.getString(stringRes);
    }
}
