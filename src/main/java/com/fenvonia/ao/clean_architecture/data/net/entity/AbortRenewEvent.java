package com.fenvonia.ao.clean_architecture.data.net.entity;

/**
 * Sent when an expired token could not be renewed; the 401 then goes on to the caller.
 */
public class AbortRenewEvent {
}
