package com.fenvonia.ao.pubnub.models.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What a private event changed: entry "<type>-<id>-rel-<relId>", update kind, new value (Boolean or String).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Details {
    public String entry;
    public String update;
    public Object value;
    public String action;
}
