/*
 * Stand-in for the Dropbox SDK's AuthActivity (com.dropbox.client2.android), which is not served
 * here. In the SDK this screen runs the Dropbox sign-in and leaves its outcome in the static
 * result, where AndroidAuthSession.finishAuthentication reads it. There is no Dropbox to ask here:
 * opening the screen stands for the user approving the app, and it hands back a stand-in access
 * token made from the app key.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {

    static final String EXTRA_APP_KEY = "APP_KEY";
    static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";

    /** The outcome of the last sign-in, as in the SDK; null until one completes. */
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new Intent().putExtra(EXTRA_ACCESS_TOKEN, "standin-" + getIntent().getStringExtra(EXTRA_APP_KEY));
        finish();
    }
}
