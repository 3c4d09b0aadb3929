package com.fenvonia.ao.pubnub.models.file;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file event from the server on the misc channel ("type": "F").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileEvent {

    public FileDetails details;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FileDetails {
        public Description description;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Description {
        public String prevType;
        public String relationId;
        public String fileId;
    }
}
