/*
 * Holds a call's id, room name and server URL, read by Jackson from the CallId, RoomName and
 * ServerUrl fields. Any other JSON fields are ignored.
 */
package com.fenvonia.ao.clean_architecture.data.jitsi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiCallInitInfo {

    @JsonProperty("CallId")
    public String callId;

    @JsonProperty("RoomName")
    public String roomName;

    @JsonProperty("ServerUrl")
    public String serverUrl;
}
