/*
 * Jackson model of the memo-list response. A MemoList array holds memos, each with message and
 * relationship ids, subject, body, creation time and attached file info. Unknown JSON fields are
 * ignored on the list and on each memo.
 */
package com.fenvonia.ao.clean_architecture.data.memo.entities;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiMemoList {

    @JsonProperty("MemoList")
    public ArrayList<ApiMemo> memoList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApiMemo {

        @JsonProperty("MsgId")
        public String msgId;

        @JsonProperty("RelationId")
        public String relationId;

        @JsonProperty("MsgSubject")
        public String msgSubject;

        @JsonProperty("MsgBody")
        public String msgBody;

        /**
         * This is a primitive long, so a missing CreatedTimeUTC stays 0 instead of null.
         */
        @JsonProperty("CreatedTimeUTC")
        public long createdTimeUTC;

        /**
         * Stays null when FileInfoList is absent; MemoMapper replaces null with an empty list.
         */
        @JsonProperty("FileInfoList")
        public ArrayList<FileInfo> fileInfoList;
    }
}
