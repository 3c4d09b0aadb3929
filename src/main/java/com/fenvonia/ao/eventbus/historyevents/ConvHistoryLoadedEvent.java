/*
 * No fields; a receiver can only react to its type.
 */
package com.fenvonia.ao.eventbus.historyevents;

public class ConvHistoryLoadedEvent {
}
