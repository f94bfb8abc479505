/*
 * Adds the stored session value as a Cookie header to each outgoing Retrofit request while one is
 * set; once it is cleared, requests go out without that header.
 */
package com.galtaren.webapp.api.galtaren;

import com.galtaren.webapp.util.Log;

import retrofit.RequestInterceptor;

public class AuthInterceptor implements RequestInterceptor {

    private String sessionId;

    public void setSessionId(String sessionId) {
        Log.e("Retrofit", "Set Session :: " + (sessionId != null));

        this.sessionId = sessionId;
    }

    public void clearSessionId() {
        this.sessionId = null;
    }

    @Override
    public void intercept(RequestFacade request) {
        // Logs only whether a session is present, not its value.
        Log.e("Retrofit", "Session :: " + (sessionId != null));

        if (sessionId != null)
            request.addHeader("Cookie", sessionId);
    }
}
