/*
 * Retrofit endpoints for memos: list a relationship's memos, prepare a memo, save its subject and
 * body, and delete it. prepareMemo posts to the same prepareMessage.php with the same fields as
 * the message APIs and decodes to the same ApiPrepareMessage; the caller supplies ConverseType.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.memo.entities.ApiMemoList;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.ApiPrepareMessage;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Memos (diary messages, ConverseType "D"); attachments are uploaded with uploadConverseFile.php.
 */
public interface MemoApi {

    /**
     * SearchText narrows one relationship's memos; the whole result comes back in one ApiMemoList,
     * with no paging fields in the request.
     */
    @FormUrlEncoded
    @POST("getMemoList.php")
    Single<ApiMemoList> getMemoList(@Field("AuthToken") String token, @Field("UserName") String username,
                                    @Field("RelationId") String relationId, @Field("SearchText") String searchText);

    /**
     * Passing an existing MsgId keeps it; otherwise the answer carries the id that saveMemo and
     * attachment uploads then use.
     */
    @FormUrlEncoded
    @POST("prepareMessage.php")
    Single<ApiPrepareMessage> prepareMemo(@Field("AuthToken") String token, @Field("UserName") String username,
                                          @Field("ConverseType") String converseType, @Field("RelationId") String relationId,
                                          @Field("MsgSubject") String subject, @Field("MsgId") String msgId);

    /**
     * Creates the memo, or replaces it when MsgId already names one.
     */
    @FormUrlEncoded
    @POST("sendDiaryMessage.php")
    Single<ResponseBody> saveMemo(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                  @Field("MsgId") String msgId, @Field("MsgSubject") String subject, @Field("MsgBody") String body);

    /**
     * Deletes by MsgId alone, without the RelationId that saveMemo sends.
     */
    @FormUrlEncoded
    @POST("deleteMemo.php")
    Single<ResponseBody> deleteMemo(@Field("AuthToken") String token, @Field("UserName") String username, @Field("MsgId") String msgId);
}
