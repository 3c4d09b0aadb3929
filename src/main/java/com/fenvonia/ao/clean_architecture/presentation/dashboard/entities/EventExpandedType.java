/*
 * Kinds of dashboard group; the mapper gives single events UNKNOWN.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard.entities;

public enum EventExpandedType {
    EMAIL, FILE, UNKNOWN
}
