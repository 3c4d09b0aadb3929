package com.fenvonia.ao.pubnub;

/**
 * The service that owns the PubNub client; work reaches it only as startService intents (see PubnubManager).
 */
public interface IPubnubService {
}
