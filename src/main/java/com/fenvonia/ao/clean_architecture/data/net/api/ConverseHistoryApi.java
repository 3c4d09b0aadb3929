/*
 * Retrofit endpoints for the event history: paged listing, changes since a time, totals, fetching
 * one item, flagging and deleting messages. Every call is a form-encoded POST carrying AuthToken
 * and UserName. Results decode to ConverseHistory or RelStatsItemTotalList, or stay a raw
 * ResponseBody for the updates. Paging works by window: StartIndex 0 with PageSize 20 gives the
 * newest 20 items, and StartIndex 20 gives the next 20. updateItemFlaggedInd is the only call
 * whose path comes from the caller rather than from the annotation.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.io.models.converse.ConverseHistory;
import com.fenvonia.ao.io.models.converse.RelStatsItemTotalList;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The event history (dashboard): emails "E", chats "T", calls "C", file access "F"/"CF", memos "D", account events "A".
 */
public interface ConverseHistoryApi {

    /**
     * Newest first, PageSize items from StartIndex; RelationId, ItemTypes (comma-separated) and SearchText narrow it.
     */
    @FormUrlEncoded
    @POST("getConverseHist.php")
    Single<ConverseHistory> getConverseHistory(@Field("AuthToken") String token, @Field("UserName") String username,
                                               @Field("RelationId") String relationId, @Field("ItemTypes") String itemTypes,
                                               @Field("SearchText") String searchText, @Field("StartIndex") int startIndex,
                                               @Field("PageSize") int pageSize);

    /**
     * Events created or changed after SinceTimeUTC (ms).
     */
    @FormUrlEncoded
    @POST("getWhatsChanged.php")
    Single<ConverseHistory> getWhatsChanged(@Field("AuthToken") String token, @Field("UserName") String username,
                                            @Field("SinceTimeUTC") long sinceTimeUtc);

    /**
     * Takes only the credentials, with no relationship or type filter, and decodes to a
     * RelStatsItemTotalList.
     */
    @FormUrlEncoded
    @POST("getConverseHistTotals.php")
    Single<RelStatsItemTotalList> getConverseHistoryTotals(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Fetches a single event by its type code and id; the answer reuses the ConverseHistory type
     * of the paged list.
     */
    @FormUrlEncoded
    @POST("getConverseItemData.php")
    Single<ConverseHistory> getConverseItemData(@Field("AuthToken") String token, @Field("UserName") String username,
                                                @Field("ConverseType") String converseType, @Field("ConverseId") String converseId);

    /**
     * path: one of AOProxyUrl.UPDATE_FLAGGED_IND_*; FlaggedInd "Y"/"N".
     */
    @FormUrlEncoded
    @POST
    Single<ResponseBody> updateItemFlaggedInd(@Url String path, @Field("AuthToken") String token, @Field("UserName") String username,
                                              @Field("RelationId") String relationId, @Field("ItemId") String itemId,
                                              @Field("FlaggedInd") String flaggedInd);

    /**
     * Deletes one message of a relationship by MsgId; the body is returned unparsed, so any
     * success or error text is left to the caller.
     */
    @FormUrlEncoded
    @POST("deleteMessage.php")
    Single<ResponseBody> deleteMessage(@Field("AuthToken") String token, @Field("UserName") String username,
                                       @Field("RelationId") String relationId, @Field("MsgId") String msgId);
}
