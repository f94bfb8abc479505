/*
 * Stand-in for the Dropbox SDK's AndroidAuthSession (com.dropbox.client2.android), which is not
 * served here. It is not the real SDK: there is no Dropbox service to sign in to, so sign-in never
 * succeeds and the session is never linked; the app's own "not linked" handling takes over.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.util.Log;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private static final String TAG = "DropboxStandIn";

    private final AppKeyPair mAppKeyPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        mAppKeyPair = appKeyPair;
    }

    /** Opens no sign-in screen: no Dropbox is reachable from this stand-in. */
    public void startOAuth2Authentication(Activity activity) {
        Log.i(TAG, "Dropbox sign-in is not available (stand-in), app key " + mAppKeyPair.key);
    }

    /** Always false: no sign-in can have completed. */
    public boolean authenticationSuccessful() {
        return false;
    }

    /** As in the SDK, throws IllegalStateException when no sign-in completed, which is always. */
    public void finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("Dropbox sign-in is not available (stand-in)");
    }

    /** No token is ever held. */
    public String getOAuth2AccessToken() {
        return null;
    }

    /** Nothing is linked, so there is nothing to clear. */
    public void unlink() {
    }
}
