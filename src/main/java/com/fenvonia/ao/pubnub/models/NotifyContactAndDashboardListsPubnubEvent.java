package com.fenvonia.ao.pubnub.models;

/**
 * The stored relationships changed, so the contact and dashboard lists reload.
 */
public class NotifyContactAndDashboardListsPubnubEvent {
}
