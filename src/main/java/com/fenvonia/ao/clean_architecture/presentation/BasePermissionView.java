package com.fenvonia.ao.clean_architecture.presentation;

/**
 * A view that asks for Android permissions; the codes are the request codes the presenter picks.
 */
public interface BasePermissionView extends BaseView {

    boolean isPermissionGranted(int permissionCode);

    void requestPermission(int permissionCode);
}
