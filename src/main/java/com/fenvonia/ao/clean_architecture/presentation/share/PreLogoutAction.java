package com.fenvonia.ao.clean_architecture.presentation.share;

/**
 * Published just before the session is wiped, so screens still open can close.
 */
public class PreLogoutAction {
}
