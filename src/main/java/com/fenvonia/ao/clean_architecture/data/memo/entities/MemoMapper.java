/*
 * Converts an ApiMemoList response into presentation Memo objects, keeping the server's order.
 */
package com.fenvonia.ao.clean_architecture.data.memo.entities;

import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;

import java.util.ArrayList;
import java.util.List;

public class MemoMapper {

    public List<Memo> transform(ApiMemoList apiMemoList) {
        List<Memo> memos = new ArrayList<>();
        // apiMemoList itself must not be null. A missing MemoList inside it gives an empty result.
        if (apiMemoList.memoList != null) {
            for (ApiMemoList.ApiMemo apiMemo : apiMemoList.memoList) {
                memos.add(new Memo(apiMemo.msgId, apiMemo.relationId, apiMemo.msgSubject, apiMemo.msgBody,
                        apiMemo.createdTimeUTC, apiMemo.fileInfoList != null ? apiMemo.fileInfoList : new ArrayList<>()));
            }
        }
        return memos;
    }
}
