/*
 * What a recipient chip shows: a title, a subtitle and whether it is valid.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.view;

public interface Chip {

    String getTitle();

    String getSubtitle();

    boolean isValid();
}
