package com.fenvonia.ao.clean_architecture.presentation.share;

/**
 * Where content shared into the app goes.
 */
public enum ShareContentBy {
    VAULT, CHAT, EMAIL, QUICK_EMAIL, MEMO
}
