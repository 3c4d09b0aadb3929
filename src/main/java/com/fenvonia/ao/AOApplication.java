/*
 * Sets up the process-wide helpers when the app starts and hands them to the rest of the code.
 * onCreate first initialises the preference, PubNub and foreground helpers, then builds the
 * managers and the Router, and only then the DI graph, because CompatDIModule is built with the
 * Router and UserController. Foreground changes go to the PIN interactor of whichever
 * CompatDIModule is current, so a rebuilt module takes them over without registering again. Other
 * code reaches this object by casting the application context through getApplication.
 */
package com.fenvonia.ao;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.di.component.ApplicationComponent;
import com.fenvonia.ao.clean_architecture.presentation.di.component.DaggerApplicationComponent;
import com.fenvonia.ao.clean_architecture.presentation.di.component.converse_history.ConverseHistoryComponent;
import com.fenvonia.ao.clean_architecture.presentation.di.module.ApplicationModule;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryModule;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.google.gson.Gson;

public class AOApplication extends Application {

    /**
     * Shared for the whole process; the Jackson mapper below skips JSON fields that no target
     * class declares instead of failing on them.
     */
    private static final Gson sGson = new Gson();
    private static final ObjectMapper sJsonParser = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private LocalisationManager mLocalisationManager;
    private UserController mUserController;
    private ThemeManager mThemeManager;
    private Router mRouter;
    private CompatDIModule mCompatDIModule;
    private ApplicationComponent mApplicationComponent;
    private ConverseHistoryComponent mConverseHistoryComponent;

    /**
     * Throws ClassCastException if the context's application object is not an AOApplication.
     */
    public static AOApplication getApplication(Context context) {
        return (AOApplication) context.getApplicationContext();
    }

    public static Gson getGson() {
        return sGson;
    }

    public static ObjectMapper getJsonParser() {
        return sJsonParser;
    }

    /**
     * Each call resolves the bundled font resource again through ResourcesCompat.
     */
    public static Typeface getHelveticaRegularTypeface(Context context) {
        return ResourcesCompat.getFont(context, R.font.helvetica_neue_regular);
    }

    public static Typeface getHelveticaBoldTypeface(Context context) {
        return ResourcesCompat.getFont(context, R.font.helvetica_neue_bold);
    }

    /** The typeface of the app's icon glyphs. */
    public static Typeface getIconedStayPrivateTypeface(Context context) {
        return ResourcesCompat.getFont(context, R.font.iconed_stay_private);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsUtils.init(this);
        PubnubManager.init(this);
        // init registers the lifecycle callbacks on this Application, so pauses and resumes are
        // counted from the first activity on, before the listener below is added.
        AppForeground.init(this);
        mLocalisationManager = new LocalisationManager(this);
        mUserController = new UserController(this);
        mThemeManager = new ThemeManager(this);
        mRouter = new Router(this);
        // Must come after mRouter and mUserController are set, because CompatDIModule is built
        // with them; it also gives mCompatDIModule a value before the foreground listener can read
        // it.
        recreateApplicationComponent();
        // Leaving the app and coming back after the grace period locks it behind the PIN.
        AppForeground.get(this).addListener(new AppForeground.Listener() {
            @Override
            public void onBecameForeground() {
                // The field is read at call time, so after recreateApplicationComponent the new
                // module's PIN interactor gets the event.
                mCompatDIModule.getPinCodeInteractor().appCameToForeground();
            }

            @Override
            public void onBecameBackground() {
                mCompatDIModule.getPinCodeInteractor().appWentToBackground();
            }
        });
        // The general channel must exist before any notification is posted.
        new AONotificationManager(this).adjustedNotificationChannels(mUserController);
    }

    // Retrofit takes the API base URL when CompatDIModule is built, so both are rebuilt once the
    // company's URL is known.
    public void recreateApplicationComponent() {
        // Each call replaces the whole graph; code that kept a reference to the old module or
        // components goes on using the old instances.
        mCompatDIModule = new CompatDIModule(this, mRouter, new AONotificationManager(this), mUserController);
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        // The history component is a subcomponent of the new ApplicationComponent, so it is
        // rebuilt with it and getConverseHistoryComponent hands out a fresh scope afterwards.
        mConverseHistoryComponent = mApplicationComponent.plusConverseHistoryComponent(new ConverseHistoryModule());
    }

    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    /** The one parent of the history service's and the screens' components, so that they share the load's observable. */
    public ConverseHistoryComponent getConverseHistoryComponent() {
        return mConverseHistoryComponent;
    }

    public CompatDIModule getCompatDIModule() {
        return mCompatDIModule;
    }

    public Router getRouter() {
        return mRouter;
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
        // Returns whatever the localisation manager holds for this resource id.
        return mLocalisationManager.getValueIfExists(id);
    }
}
