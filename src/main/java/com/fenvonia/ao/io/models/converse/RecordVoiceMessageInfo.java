package com.fenvonia.ao.io.models.converse;

import java.io.Serializable;

public class RecordVoiceMessageInfo {

    /**
     * A recorded voice message saved on the device.
     */
    public static class RecordMsgItem implements Serializable {

        public String path;

        public RecordMsgItem(String path) {
            this.path = path;
        }
    }
}
