package com.galtaren.webapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.util.ImageUtil;
import com.galtaren.webapp.util.SharedPreferenceManager;

import java.util.ArrayList;

/**
 * We check (synchronously) if we have saved cookies or not. Depending
 * on the value, we route to the appropriate activity (Timeline or Intro)
 * and then immediately finish this activity.
 */
public class EntryActivity extends Activity {
    private static final String INTENT_TYPE_TEXT = "text/plain";
    private static final String INTENT_TYPE_IMAGE = "image/";
    private static final String INTENT_TYPE_VIDEO = "video/";

    /**
     * Decides the next screen, forwards a share intent if present, and always finishes so this
     * activity never stays in the back stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class<?> launchActivityClass = getLaunchActivityClass();
        Intent launchIntent = new Intent(this, launchActivityClass);
        Intent shareIntent = getIntent();
        boolean isShareIntent = isShareIntent(shareIntent);

        if (isShareIntent) {
            // May return null for an unsupported share; then no activity starts and the app just
            // closes after the toast.
            launchIntent = composeShareIntent(launchIntent, shareIntent);
        }

        // A null intent here means the share was rejected and the user has already been told.
        if (launchIntent != null) {
            startActivity(launchIntent);
        }

        finish();
    }

    /**
     * Transfers the extras, action and type of the share intent into the launch intent that will
     * open the next activity for the user. If the share intent is not supported, the result is a
     * null intent and a toast notifies the user of the problem.
     *
     * @param launchIntent the intent that opens the next activity for the user
     * @param shareIntent the intent with a certain action and content data
     * @return the launch intent carrying the content from the share intent, or null if the
     * share intent is not supported
     */
    private Intent composeShareIntent(Intent launchIntent, Intent shareIntent) {
        if (launchIntent == null || shareIntent == null) {
            return launchIntent;
        }
        boolean isSupportedShareIntent = isSupportedShareIntent(shareIntent);

        if (!isSupportedShareIntent) {
            Toast.makeText(this, getString(R.string.share_remote_error_message),
                    Toast.LENGTH_LONG).show();
            launchIntent = null;
        } else {
            // Copies all extras, including EXTRA_STREAM, along with the action and MIME type the
            // target screen will read.
            launchIntent.putExtras(shareIntent);
            launchIntent.setAction(shareIntent.getAction());
            launchIntent.setType(shareIntent.getType());
        }
        return launchIntent;
    }

    private Class<?> getLaunchActivityClass() {
        // Logged-out users default to IntroActivity. A logged-in user goes to TimelineActivity
        // whatever the NUX flag holds.
        Class<?> launchActivityClass = IntroActivity.class;
        boolean isLoggedIn = isUserLoggedIn();
        boolean hasCompletedNUX = hasUserCompletedNUX();

        if (isLoggedIn) {
            if (hasCompletedNUX) {
                launchActivityClass = TimelineActivity.class;
            } else {
                launchActivityClass = TimelineActivity.class;
            }
        }
        return launchActivityClass;
    }

    private boolean hasUserCompletedNUX() {
        // A missing key counts as completed (default true).
        return SharedPreferenceManager.getBooleanValue(this,
                "nux-first-posts", true);
    }

    /**
     * A non-empty saved cookie counts as logged in. Side effect: the API client gets that cookie
     * before the next activity starts.
     */
    private boolean isUserLoggedIn() {
        String authCookie = SharedPreferenceManager.getStringValue(this,
                "cookie");
        boolean isLoggedIn = !authCookie.isEmpty();

        if (isLoggedIn) {
            resetAPIAuth(authCookie);
        }

        return isLoggedIn;
    }

    private void resetAPIAuth(String authCookie) {
        GaltarenApiClient.getInstance().setAuthCookie(authCookie);
    }

    /**
     * Checks if the intent is to share a piece of content from another app (share intentions).
     *
     * @param intent an intent launched before an activity of this app is started
     * @return whether the intent may contain content from another app (share)
     */
    private boolean isShareIntent(Intent intent) {
        String action = null;
        boolean isShareIntent = false;

        if (intent != null) {
            action = intent.getAction();
        }

        isShareIntent = Intent.ACTION_SEND.equals(action)
                || Intent.ACTION_SEND_MULTIPLE.equals(action);

        return isShareIntent;
    }

    /**
     * Checks if the share intent is of an action/mime-type that this app is compatible with.
     * If so, checks if the content of the share intent can be handled.
     *
     * @param intent an intent with a certain action and content data
     * @return if the share (action) is compatible with the mime-type and if
     * it can properly retrieve the content sent over by the other app
     */
    private boolean isSupportedShareIntent(Intent intent) {
        boolean isSupportedShareIntent = false;
        // A share without a MIME type is always unsupported.
        if (intent == null || intent.getType() == null) {
            return isSupportedShareIntent;
        }

        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action)) {
            if (INTENT_TYPE_TEXT.equals(type)) {
                isSupportedShareIntent = canHandleShareText(intent);
            } else if (type.startsWith(INTENT_TYPE_IMAGE)) {
                isSupportedShareIntent = canHandleShareImage(intent);
            } else if (type.startsWith(INTENT_TYPE_VIDEO)) {
                isSupportedShareIntent = canHandleShareVideo(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (type.startsWith(INTENT_TYPE_IMAGE)) {
                isSupportedShareIntent = canHandleShareMultipleImages(intent);
            } else if (type.startsWith(INTENT_TYPE_VIDEO)) {
                isSupportedShareIntent = canHandleShareMultipleVideos(intent);
            }
        }
        return isSupportedShareIntent;
    }

    private boolean canHandleShareText(Intent shareIntent) {
        // Shared text is always accepted
        return true;
    }

    private boolean canHandleShareImage(Intent shareIntent) {
        boolean canHandleImage = false;
        Uri imageUri = (Uri) shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // Whether an image is accepted depends only on ImageUtil.generateImageFromUri for its
            // EXTRA_STREAM Uri.
            canHandleImage = ImageUtil.generateImageFromUri(this, imageUri);
        }
        return canHandleImage;
    }

    private boolean canHandleShareMultipleImages(Intent shareIntent) {
        boolean canHandleImages = false;
        // An empty or missing list yields false.
        ArrayList<Uri> imageUris = shareIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            // Extracts each image from the intent
            for (Uri imageUri : imageUris) {
                // A null entry keeps the previous result, so a null first entry stops the loop
                // with false.
                if (imageUri != null) {
                    canHandleImages = ImageUtil.generateImageFromUri(this, imageUri);
                }
                // Once a corrupt image is found, the loop breaks and returns the value
                if (!canHandleImages) {
                    break;
                }
            }
        }
        return canHandleImages;
    }

    private boolean canHandleShareVideo(Intent shareIntent) {
        // Shared videos are not checked
        return true;
    }

    private boolean canHandleShareMultipleVideos(Intent shareIntent) {
        // Shared videos are not checked
        return true;
    }
}
