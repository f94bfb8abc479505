/*
 * Wraps calls to the shared InviteApiClient instance for invite lookup and changes, and opens a
 * browser page for the cookie check. performIpCheck sends both callback outcomes through
 * handleResult, which turns them into one of the two OnInviteFoundListener calls.
 * markInviteCompleted and deleteInvite send their request and ignore both the result and any
 * error, so callers get no confirmation.
 */
package com.galtaren.webapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.invite.InviteApiClient;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.api.invite.model.InviteChangeResult;
import com.galtaren.webapp.api.invite.model.Status;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InviteHelper {

    /**
     * Exactly one of these is called per performIpCheck, and neither is called when the listener
     * is null.
     */
    public interface OnInviteFoundListener {
        public void onInviteFound(Invite invite);
        public void onInviteNotFound();
    }

    /*
		Asks the invite API for an invite matching this device's IP and reports
		the result to the listener; a failed request counts as no invite found.
     */
    public void performIpCheck(final OnInviteFoundListener listener) {
        InviteApiClient client = InviteApiClient.getInstance();

        client.performIpCheck(new Callback<Invite>() {
            @Override
            public void success(Invite invite, Response response) {
                handleResult(invite, listener);
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or server error is reported the same way as an empty result, as
                // onInviteNotFound.
                handleResult(null, listener);
            }
        });
    }

    /*
        Opens the cookie check page of the selected invites environment in a browser.
     */
    public void performCookieCheck(Context context) {
        // The flag comes from shared preferences and defaults to 0 when it was never set.
        int invitesEnvironmentFlag = SharedPreferenceManager.getIntValue(context, "invites-environment-flag", 0);
        String baseUrl = "";

        switch (invitesEnvironmentFlag) {
            case 0:
                baseUrl = "https://i.sample.example";
                break;

            // Flags 1 and 2 select the same base URL.
            case 1:
                baseUrl = "https://dev.sample.example/i";

                break;

            case 2:
                baseUrl = "https://dev.sample.example/i";
                break;

            // Any other flag leaves baseUrl empty, so toLocalServer receives an empty string and
            // the path is appended to whatever it returns.
            default:
                break;

        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GaltarenApiClient.toLocalServer(baseUrl) + "/v1/check/cookie"));
        context.startActivity(intent);
    }

    public void markInviteCompleted(final String inviteId) {
        InviteApiClient client = InviteApiClient.getInstance();

        client.markInviteCompleted(inviteId, new Callback<InviteChangeResult>() {

            @Override
            public void success(InviteChangeResult inviteChangeResult, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void deleteInvite(final String inviteId) {
        InviteApiClient client = InviteApiClient.getInstance();

        client.deleteInvite(inviteId, new Callback<InviteChangeResult>() {
            @Override
            public void success(InviteChangeResult inviteChangeResult, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void handleResult(Invite invite, final OnInviteFoundListener listener) {
        if(listener == null) {
            return;
        }

        // A successful response with a null body also counts as not found.
        if(invite != null) {
            listener.onInviteFound(invite);
        }
        else {
            listener.onInviteNotFound();
        }
    }

    /**
     * Hands the callback straight to the client's status request with no handling of its own.
     */
    private void getStatus(Callback<Status> cb) {
        InviteApiClient client = InviteApiClient.getInstance();
        client.getApiStatus(cb);
    }
}
