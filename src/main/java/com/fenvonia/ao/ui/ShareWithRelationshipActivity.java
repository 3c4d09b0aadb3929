package com.fenvonia.ao.ui;

/**
 * The screen that shares content with a relationship; BaseActivity leaves it out of the refresh on
 * coming to the foreground.
 */
public class ShareWithRelationshipActivity extends BaseActivity {
}
