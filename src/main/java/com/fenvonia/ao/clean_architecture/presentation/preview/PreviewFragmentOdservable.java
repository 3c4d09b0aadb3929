package com.fenvonia.ao.clean_architecture.presentation.preview;

import java.util.Observable;

/**
 * Tells every preview page at once that the viewer changed (full screen on or off).
 */
public class PreviewFragmentOdservable extends Observable {

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
