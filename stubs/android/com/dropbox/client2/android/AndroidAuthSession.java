/*
 * Stand-in for the Dropbox SDK's AndroidAuthSession (com.dropbox.client2.android), which is not
 * served here. It is not the real SDK: as in the SDK, the sign-in opens AuthActivity and is
 * finished from its result when the app comes back; the stand-in AuthActivity approves at once
 * with a stand-in token. Without a completed sign-in, finishAuthentication throws as the SDK does.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair mAppKeyPair;
    private String mAccessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        mAppKeyPair = appKeyPair;
    }

    /** Opens the sign-in screen; its outcome is read by finishAuthentication. */
    public void startOAuth2Authentication(Activity activity) {
        AuthActivity.result = null;
        activity.startActivity(new Intent(activity, AuthActivity.class).putExtra(AuthActivity.EXTRA_APP_KEY, mAppKeyPair.key));
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null;
    }

    /** As in the SDK, throws IllegalStateException when no sign-in completed. */
    public void finishAuthentication() throws IllegalStateException {
        if (AuthActivity.result == null) {
            throw new IllegalStateException("Dropbox sign-in did not complete");
        }
        mAccessToken = AuthActivity.result.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN);
        AuthActivity.result = null;
    }

    /** The token of the completed sign-in, or null. */
    public String getOAuth2AccessToken() {
        return mAccessToken;
    }

    /** Forgets the token. */
    public void unlink() {
        mAccessToken = null;
    }
}
