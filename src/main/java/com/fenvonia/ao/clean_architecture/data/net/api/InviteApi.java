package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.invite.entity.ApiContactDirectory;
import com.fenvonia.ao.io.models.relations.ApiRelationship;
import com.fenvonia.ao.io.models.relations.RelUser;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import okhttp3.RequestBody;
import retrofit2.http.Body;

/**
 * Invitees in a multipart body are numbered per kind from 1: UserNameN, EmailAddressN + PersonalNameN, MobileNumberN + PersonalNameN.
 */
public interface InviteApi {

    @FormUrlEncoded
    @POST("getContactDirectory.php")
    Single<ApiContactDirectory> getContactDirectory(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Multipart: AuthToken, UserName, RelTypeIdent, RelDisplayName and the invitees; answers the new relationship.
     */
    @POST("createRelationship.php")
    Single<ApiRelationship> createRelationship(@Body RequestBody body);

    /**
     * Multipart: AuthToken, UserName, RelationId and the invitees.
     */
    @POST("sendCommunicateInvitation.php")
    Single<ResponseBody> inviteToRelationship(@Body RequestBody body);

    @FormUrlEncoded
    @POST("addUser.php")
    Single<RelUser> addUser(@Field("AuthToken") String token, @Field("UserName") String username, @Field("PersonalName") String personalName,
                            @Field("EmailAddress") String emailAddress, @Field("MobileNumber") String mobileNumber);
}
