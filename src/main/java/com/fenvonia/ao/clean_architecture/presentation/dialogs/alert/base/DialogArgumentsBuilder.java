/*
 * Collects dialog settings in one Bundle under fixed keys (ARG_TITLE, ARG_MESSAGE, the button
 * texts, the layout id and the outside-touch flag), plus any caller-chosen keys. Each int overload
 * looks its resource id up through the LocalisationManager and forwards the string to the String
 * overload. Every text then goes through putText, which passes it through getValueIfExists again
 * before storing it. Setters return the builder so calls chain, and getArguments ends the chain.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base;

import android.os.Bundle;
import android.os.Parcelable;

import com.fenvonia.ao.utils.localisation.LocalisationManager;

/**
 * Builds the arguments AlertDialogFragment and its subclasses read; texts go in localised.
 */
public class DialogArgumentsBuilder {

    private final LocalisationManager mLocalisationManager;
    /**
     * The single Bundle behind the builder. getArguments hands out this instance itself, so the
     * caller and the builder share it; InviteSummaryDialog relies on that when it adds its names
     * list to it.
     */
    private final Bundle mArguments = new Bundle();

    /**
     * Private so that instances come only from builder(), which always supplies the
     * LocalisationManager that the text setters depend on.
     */
    private DialogArgumentsBuilder(LocalisationManager localisationManager) {
        mLocalisationManager = localisationManager;
    }

    public static DialogArgumentsBuilder builder(LocalisationManager localisationManager) {
        return new DialogArgumentsBuilder(localisationManager);
    }

    /**
     * The id is resolved to a string first; from there the String path is taken, the same as for a
     * literal title.
     */
    public DialogArgumentsBuilder setTitle(int title) {
        return setTitle(mLocalisationManager.getValueIfExists(title));
    }

    public DialogArgumentsBuilder setTitle(String title) {
        return putText("ARG_TITLE", title);
    }

    public DialogArgumentsBuilder setMessage(int message) {
        return setMessage(mLocalisationManager.getValueIfExists(message));
    }

    public DialogArgumentsBuilder setMessage(String message) {
        return putText("ARG_MESSAGE", message);
    }

    public DialogArgumentsBuilder setPositiveButtonMessage(int message) {
        return setPositiveButtonMessage(mLocalisationManager.getValueIfExists(message));
    }

    public DialogArgumentsBuilder setPositiveButtonMessage(String message) {
        return putText("ARG_POSITIVE_BUTTON_MESSAGE", message);
    }

    public DialogArgumentsBuilder setNegativeButtonMessage(int message) {
        return setNegativeButtonMessage(mLocalisationManager.getValueIfExists(message));
    }

    public DialogArgumentsBuilder setNegativeButtonMessage(String message) {
        return putText("ARG_NEGATIVE_BUTTON_MESSAGE", message);
    }

    /**
     * Stored as given with no localisation, unlike the texts.
     */
    public DialogArgumentsBuilder setViewLayoutId(int layoutId) {
        mArguments.putInt("ARG_LAYOUT_ID", layoutId);
        return this;
    }

    /**
     * Stored only when called, so a dialog whose builder never calls this gets no value under this
     * key.
     */
    public DialogArgumentsBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mArguments.putBoolean("ARG_CANCELED_ON_TOUCH_OUTSIDE", canceledOnTouchOutside);
        return this;
    }

    /**
     * Free keys let a dialog carry extra data; writing a key twice, or reusing a fixed key,
     * replaces the earlier value.
     */
    public DialogArgumentsBuilder setParcelable(String key, Parcelable value) {
        mArguments.putParcelable(key, value);
        return this;
    }

    public DialogArgumentsBuilder setBoolean(String key, boolean value) {
        mArguments.putBoolean(key, value);
        return this;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    /**
     * Every text setter ends here. A second call with the same key overwrites the first, so the
     * last title or message set wins.
     */
    private DialogArgumentsBuilder putText(String key, String text) {
        mArguments.putString(key, mLocalisationManager.getValueIfExists(text));
        return this;
    }
}
