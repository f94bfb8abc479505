/*
 * Declares the invite server calls for Retrofit, which builds the implementation; each method
 * takes a Callback as its last parameter and returns void, so Retrofit runs the request
 * asynchronously.
 */
package com.galtaren.webapp.api.invite;

import com.galtaren.webapp.api.invite.model.InviteChangeResult;
import com.galtaren.webapp.api.invite.model.Status;
import com.galtaren.webapp.api.invite.wrapper.InviteWrapper;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface InviteService {

    @GET("/v1" + Consts.ENDPOINT_GET_INVITE_BY_IP)
    void getInviteByIp(Callback<InviteWrapper> cb);

    @GET("/v1" + Consts.ENDPOINT_GET_INVITE_BY_COOKIE)
    void getInviteByCookie(Callback<InviteWrapper> cb);

    /**
     * The status call is the only one without the /v1 prefix.
     */
    @GET(Consts.ENDPOINT_GET_STATUS)
    void getStatus(Callback<Status> cb);

    /**
     * The {invite_id} path segment is filled from the id argument, because PATH_INVITE equals that
     * placeholder name.
     */
    @POST("/v1" + Consts.ENDPOINT_POST_INVITE_COMPLETED)
    void markInviteUsed(@Path(Consts.PATH_INVITE) String id, @Body String data, Callback<InviteChangeResult> cb);

    @DELETE("/v1" + Consts.ENDPOINT_DELETE_INVITE)
    void deleteInvite(@Path(Consts.PATH_INVITE) String id, Callback<InviteChangeResult> cb);

}
