package com.galtaren.webapp.api.invite;

import android.content.Context;

import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.api.invite.model.InviteChangeResult;
import com.galtaren.webapp.api.invite.model.Status;
import com.galtaren.webapp.api.invite.wrapper.InviteWrapper;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Singleton client for the invites API. setEnv must run before any request method, because the
 * service is only built in init; until then mService is null.
 */
public class InviteApiClient {

    private static InviteApiClient INSTANCE = null;
    private RestAdapter mRestAdapter;
    private InviteService mService;

    /**
     * Get the instance of this singleton
     *
     * @return instance
     */
    public static InviteApiClient getInstance() {
        // Created on first call with no environment set; the caller picks one through setEnv.
        if (INSTANCE == null) {
            INSTANCE = new InviteApiClient();
        }

        return INSTANCE;
    }

    /**
     * Maps an environment flag to its base URL. A value other than the three flags leaves baseUrl
     * at its initial value.
     */
    private void init(int env) {
        String baseUrl = "";
        switch (env) {
            case Consts.LIVE_FLAG:
                baseUrl = Consts.ENV_LIVE;
                break;
            case Consts.STAGE_FLAG:
                baseUrl = Consts.ENV_STAGE;
                break;
            case Consts.DEV_FLAG:
                baseUrl = Consts.ENV_DEV;
                break;
        }
        baseUrl = GaltarenApiClient.toLocalServer(baseUrl);
        // LogLevel.FULL makes Retrofit log the headers and bodies of every request and response.
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkClient())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        // Each call replaces the adapter and service, so later requests go to the newly chosen
        // environment.
        mService = mRestAdapter.create(InviteService.class);
    }

    /**
     * Set the api environment
     *
     * @param context context used to store the flag
     * @param env     Flag for the environment, one of {@value Consts#LIVE_FLAG},
     *                {@value Consts#STAGE_FLAG} or {@value Consts#DEV_FLAG}
     */
    public void setEnv(Context context, int env) {
        // The flag is persisted under "invites-environment-flag"; this class never reads it back
        // itself.
        SharedPreferenceManager.setIntValue(context, "invites-environment-flag", env);
        init(env);
    }

    /**
     * Requests the status of the invite server.
     *
     * @param cb retrofit callback
     * @see Callback
     */
    public void getApiStatus(final Callback<Status> cb) {

        // Every wrapper below forwards to cb only when it is not null, so passing null fires the
        // request and drops the result.
        mService.getStatus(new Callback<Status>() {
            @Override
            public void success(Status status, Response response) {

                if (cb != null) {
                    cb.success(status, response);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {

                if (cb != null) {
                    cb.failure(retrofitError);
                }
            }
        });
    }

    /**
     * Performs an IP check aginst the invite server to check if a user is associated with an invite.
     * <p/>
     * Callback, upon {@linkplain Callback#success(Object, Response) success} will return the
     * {@link Invite} object of the response.
     * If a failure is detected the cb will return any
     * {@linkplain Callback#failure(RetrofitError) retrofit errors}.
     *
     * @param cb retrofit callback
     * @see Callback
     */
    public void performIpCheck(final Callback<Invite> cb) {

        mService.getInviteByIp(new Callback<InviteWrapper>() {
            @Override
            public void success(InviteWrapper wrapper, Response response) {

                if (cb != null) {
                    // Unwraps the "invite" field; if the response lacks it, Gson leaves it null
                    // and the caller receives null.
                    cb.success(wrapper.invite, response);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {

                if (cb != null) {
                    cb.failure(retrofitError);
                }
            }
        });
    }

    /**
     * Performs an cookie check aginst the invite server to check if a user is associated with an invite.
     * <p/>
     * Callback, upon {@linkplain Callback#success(Object, Response) success} will return the
     * {@link Invite} object of the response.
     * If a failure is detected the cb will return any
     * {@linkplain Callback#failure(RetrofitError) retrofit errors}.
     *
     * @param cb retrofit callback
     * @see Callback
     */
    public void performCookieCheck(final Callback<Invite> cb) {

        mService.getInviteByCookie(new Callback<InviteWrapper>() {
            @Override
            public void success(InviteWrapper wrapper, Response response) {

                if (cb != null) {
                    cb.success(wrapper.invite, response);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {

                if (cb != null) {
                    cb.failure(retrofitError);
                }
            }
        });
    }

    /**
     * Deletes an invite server side.
     *
     * @param id invite id
     * @param cb {@linkplain Callback callback} use this to get confirmation back from the server
     */
    public void deleteInvite(String id, final Callback<InviteChangeResult> cb) {
        mService.deleteInvite(id, new Callback<InviteChangeResult>() {
            @Override
            public void success(InviteChangeResult inviteChangeResult, Response response) {
                if (cb != null) {
                    cb.success(inviteChangeResult, response);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (cb != null) {
                    cb.failure(retrofitError);
                }
            }
        });
    }

    /**
     * Marks an invite as being completed server side
     *
     * @param id invite id
     * @param cb {@linkplain Callback callback} use this to get confirmation back from the server
     */
    public void markInviteCompleted(String id, final Callback<InviteChangeResult> cb) {
        // The POST declares a @Body, so an empty string is sent; the invite is identified only by
        // the id in the path.
        final String EMPTY_PARAMETER = "";
        mService.markInviteUsed(id, EMPTY_PARAMETER, new Callback<InviteChangeResult>() {
            @Override
            public void success(InviteChangeResult inviteChangeResult, Response response) {
                if (cb != null) {
                    cb.success(inviteChangeResult, response);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (cb != null) {
                    cb.failure(retrofitError);
                }
            }
        });
    }

    /**
     * Buffers the latest request line and logs it together with the next response line as one
     * entry at level 4.
     */
    private class ApiLogger implements RestAdapter.Log {
        String request;

        @Override
        public void log(String s) {
            // Only the most recent request line is kept, so with overlapping calls a response may
            // be paired with a later request.
            if (s.contains("---> HTTP")) {
                request = s;
            } else if (s.contains("<--- HTTP")) {
                Cabin.log(4, "InviteApi", request + "\\n" + s);
            }

        }
    }
}
