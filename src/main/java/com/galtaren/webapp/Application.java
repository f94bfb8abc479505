/*
 * Application subclass that sets up app-wide services once when the process starts, then watches
 * the lifecycle of every activity. onCreate sets up crash reporting, file logging, the local
 * database, analytics, the API environments, network monitoring and five upload queues. It then
 * registers itself on the network event bus, so connectivity changes restart those queues. Each
 * activity start runs a background version check that may show an upgrade dialog. A resume of the
 * same activity is counted as an app launch, phone-sized screens are locked to portrait, and each
 * destroy flushes analytics.
 */
package com.galtaren.webapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bugsnag.android.Bugsnag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.galtaren.webapp.api.invite.InviteApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.data.StoreIoSqlClient;
import com.galtaren.webapp.data.GaltarenDatabase;
import com.galtaren.webapp.nux.NuxController;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.queue.CommentUploadQueue;
import com.galtaren.webapp.queue.HighResImageUploadQueue;
import com.galtaren.webapp.queue.ImageUploadQueue;
import com.galtaren.webapp.queue.StoryUploadQueue;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.service.NetworkMonitorService;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CrashHandler;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.LanguageUtil;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;
import com.galtaren.webapp.util.logging.FileLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers this object as the lifecycle callbacks, so every callback below runs for
 * every activity in the process.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    /**
     * When true, every lifecycle callback logs the simple class name of the activity.
     */
    private static final boolean DEVELOPER_MODE = true;

    /**
     * Google Analytics tracker built in onCreate, with automatic activity tracking switched on.
     */
    private Tracker mTracker;

    /**
     * The five queue references are filled by setupUploadQueues and started by onEvent, so they
     * must be set before any network event arrives.
     */
    private StoryUploadQueue mStoryUploadQueue;
    private CommentUploadQueue mCommentUploadQueue;
    private ImageUploadQueue mImageUploadQueue;
    private HighResImageUploadQueue mHighResImageUploadQueue;
    private VideoUploadQueue mVideoUploadQueue;

    /**
     * Simple class name of the last resumed activity. It is empty until the first resume and again
     * after onActivityResult, so the next resume after either cannot match and is not counted as a
     * launch.
     */
    private String lastActivityName = "";
    /**
     * Cached result of isMobileDisplay, read by onActivityCreated to decide whether to lock
     * portrait.
     */
    private boolean isMobile;

    private CrashHandler crashHandler;
    private AnalyticsHelper analytics;
    private NuxController mNuxController;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before anything else in onCreate, so every later setup step
        // runs with it active.
        Bugsnag.init(this);

        // register the crash handler
        crashHandler = CrashHandler.getInstance();
        crashHandler.registerHandler(this);

        try {
            // If the file logger cannot be created, the error is only printed and startup
            // continues without it.
            Cabin.addLogger(new FileLogger(this));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // createDB runs before openDB. An SQLException from either is printed and startup goes on
        // with the database in whatever state it reached.
        GaltarenDatabase db = new GaltarenDatabase(this);
        try {
            db.createDB();
            db.openDB();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        new StoreIoSqlClient(db);

        // initialize the analytics
        analytics = AnalyticsHelper.initWith(this);

        // increase the maximum memory used by Glide for caching
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);

        // initialize google analytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        mTracker = analytics.newTracker(R.xml.global_tracker);
        mTracker.enableAutoActivityTracking(true);

        Cabin.log(Log.INFO, "ApplicationLifecycle", "Start Application");

        // The stored environment flags are read, but the fixed default environment is used
        SharedPreferenceManager.getIntValue(this, "environment-flag", 2);
        SharedPreferenceManager.getIntValue(this, "invites-environment-flag", 2);
        int environmentSelectedFlag = 0;
        int invitesEnvironmentsFlag = 0;
        InviteApiClient.getInstance().setEnv(this, invitesEnvironmentsFlag);
        GaltarenApiClient.getInstance().setEnv(this, environmentSelectedFlag);

        // monitor whether we have a wifi/mobile connection
        new NetworkMonitorService(this);

        // device settings
        isMobile = isMobileDisplay();

        // monitor activity lifecycle
        registerActivityLifecycleCallbacks(this);

        // store login state
        SharedPreferenceManager.setBooleanValue(this, "just-logged-in", false);
        // Both login-state flags are reset to false on every process start.
        SharedPreferenceManager.setBooleanValue(this, "just-signed-up", false);
        SharedPreferenceManager.createBoolean(this, "has-previous-crash");

        // The queues are created before registering on the network bus because onEvent calls
        // startService on all of them without null checks. Swapping these two calls would let an
        // early event reach null queues.
        setupUploadQueues();
        registerEventBuses();

        Cabin.log("System::NUX", "Creating new NUX Controller");
        ConditionManager.getInstance().init(this);
        mNuxController = new NuxController(this);
    }

    /**
     * Returns the controller built at the end of onCreate, so it is null if called before onCreate
     * finishes.
     */
    public NuxController getNuxController() {
        return mNuxController;
    }

    /**
     * Register the queue to listen to events when the network
     * state have changed
     */
    private void registerEventBuses() {
        Logger.t("Queue").i("Register for network state change");
        // Registers this Application instance on the network bus; onEvent below is its handler for
        // network state changes.
        EventBusHelper.NETWORK_BUS.register(this);
    }

    /**
     * Create instances that we want to listen to network change event
     */
    private void setupUploadQueues() {
        // One Gson instance is shared by all five queues.
        Gson gson = new GsonBuilder().create();

        // Each queue is fetched through getInstance only while its field is still null, so
        // repeated calls keep the existing references.
        if (mStoryUploadQueue == null) mStoryUploadQueue = StoryUploadQueue.getInstance(this, gson);
        if (mCommentUploadQueue == null) mCommentUploadQueue = CommentUploadQueue.getInstance(this, gson);
        if (mImageUploadQueue == null) mImageUploadQueue = ImageUploadQueue.getInstance(this, gson);
        if (mHighResImageUploadQueue == null) mHighResImageUploadQueue = HighResImageUploadQueue.getInstance(this, gson);
        if (mVideoUploadQueue == null) mVideoUploadQueue = VideoUploadQueue.getInstance(this, gson);
    }

    /*****
     *
     * EventBus
     */
    public void onEvent(EventBusHelper.NetworkStateChangedEvent event) {
        Cabin.log(Log.INFO, "NetworkStateChanged", NetworkUtil.getConnectivityStatusString(this));

        // Only a mobile or wifi status starts the queues; for any other status this handler does
        // nothing beyond logging.
        int networkStatus = NetworkUtil.getConnectivityStatus(this);
        if (networkStatus == NetworkUtil.TYPE_MOBILE
                || networkStatus == NetworkUtil.TYPE_WIFI) {
            // Starts and re-starts the services
            mImageUploadQueue.startService();
            mVideoUploadQueue.startService();
            mHighResImageUploadQueue.startService();
            mStoryUploadQueue.startService();
            mCommentUploadQueue.startService();
        }
    }

    /**
     * Logs and sends the app-open analytics event. It is called when EntryActivity is created, or
     * when the same activity resumes again with no intent action.
     */
    private void appLaunchDetected() {
        Cabin.log(Log.INFO, "ActivityLifecycle", "App Launch Detected");

        // track a reporting launch
        analytics.track("$app_open");
    }

    /**
     * Find whether the device has a small display
     *
     * @return isMobileDevice true if app is running in a phone
     */
    private boolean isMobileDisplay() {

        // calculate the smallest side
        Configuration config = this.getResources().getConfiguration();
        // A smallest width of 480dp or less counts as mobile: a 360dp phone gives true, a 600dp
        // tablet gives false.
        return config.smallestScreenWidthDp <= 480;
    }

    //region Check Version

    /**
     * Check to see if the version of the app meets the required build number
     *
     * @param activity The activity in question to show the dialog
     * @param url      The location of the version check file
     */
    private void checkAppVersion(final Activity activity, final String url) {

        // The network read and JSON parsing run in doInBackground off the main thread, and the
        // dialog is built in onPostExecute on the main thread.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject version = null;

                try {

                    InputStream is = new URL(url).openConnection().getInputStream();
                    // Reads the whole response line by line and drops the line breaks, which JSON
                    // parsing tolerates.
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String jsonString;
                    try {
                        while ((jsonString = br.readLine()) != null) {
                            sb.append(jsonString);
                        }
                    } finally {
                        br.close();
                    }

                    JSONObject json = new JSONObject(sb.toString());
                    // The version file holds one object per channel: a beta build reads "beta",
                    // and every other build type reads "production".
                    if (BuildConfig.BUILD_TYPE.equals("beta")) {
                        version = json.getJSONObject("beta");
                    } else {
                        version = json.getJSONObject("production");
                    }

                } catch (IOException e) {
                    // fall back to the english version file, but only once
                    String fallbackUrl = GaltarenApiClient.toLocalServer(String.format("https://www.appvendor.example/android-shutdown/version-check-%s.json", "en"));
                    // The fallback runs only when the failing URL is not already the English one,
                    // so a failing English file is not retried again and again.
                    if (!fallbackUrl.equals(url)) {
                        checkAppVersion(activity, fallbackUrl);
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Null when reading or parsing failed, which makes onPostExecute return without
                // showing anything.
                return version;
            }

            protected void onPostExecute(final JSONObject version) {

                int VERSION_CODE = BuildConfig.VERSION_CODE;

                // No dialog is built without version data, or for an activity that is already
                // finishing.
                if (version == null || activity.isFinishing()) return;

                try {

                    // requiredBuildNumber is stored as a string. With a required 105 and this
                    // build's code 101, 105 > 101 and the dialog is shown; a value of 101 or lower
                    // shows nothing.
                    int requiredCode = Integer.valueOf(version.getString("requiredBuildNumber"));

                    if (requiredCode > VERSION_CODE) {

                        // define the callback for the dialog
                        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                                try {
                                    // The browser is started from the Application context, which
                                    // needs FLAG_ACTIVITY_NEW_TASK.
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    browserIntent.setData(Uri.parse(version.getString("upgradeURL")));
                                    startActivity(browserIntent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        };

                        // Build the dialog
                        String title = version.getString("alertTitle");
                        String message = version.getString("upgradeMessage");
                        String positive = version.getString("alertButtonTitle");
                        String negative = version.getString("alertCancelButtonTitle");
                        boolean cancellable = version.getBoolean("cancellable");

                        MaterialDialog upgradeDialog = DialogHelper.makeUpgradeDialog(activity, title, message, positive,
                                negative, cancellable, callback);
                        upgradeDialog.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onPostExecute(version);
            }
        }.execute();
    }

    //endregion

    //region ActivityLifecycleCallbacks

    public void onActivityResult(Activity activity) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Result :: %s", activity.getClass().getSimpleName());

        // reset the last activity name when we have resume back for an activity result
        // to track and register the manual app launch event in the analytics
        lastActivityName = "";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Created :: %s", activity.getClass().getSimpleName());

        // Matching is by simple class name, so only an activity class named EntryActivity counts
        // as a launch at creation.
        if (activity.getClass().getSimpleName().equals("EntryActivity")) {
            appLaunchDetected();
        }

        // Phone-sized screens get portrait requested as each activity is created; larger screens
        // are left alone.
        if (isMobile) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Started :: %s", activity.getClass().getSimpleName());

        // The version file is picked by device language, and the check runs on every activity
        // start, not once per process.
        String deviceLanguage = LanguageUtil.getDeviceLanguageCode(getApplicationContext());
        String url = GaltarenApiClient.toLocalServer(String.format("https://www.appvendor.example/android-shutdown/version-check-%s.json", deviceLanguage));
        checkAppVersion(activity, url);

        // The crash handler is given the current activity before it checks that activity for a
        // previous crash.
        crashHandler.setCurrentActivity(activity);
        crashHandler.checkForPreviousCrash(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Resumed :: %s", activity.getClass().getSimpleName());

        // Example: MainActivity resumes, the app goes to the background, and MainActivity resumes
        // again with no intent action. The names match, so a launch is recorded. Moving between
        // different activities never matches.
        if (lastActivityName.equals(activity.getClass().getSimpleName()) && activity.getIntent().getAction() == null) {
            appLaunchDetected();
        }
        lastActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Paused :: %s", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Stopped :: %s", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Save State :: %s", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (DEVELOPER_MODE) Cabin.log(Log.INFO, "ActivityLifecycle", "Activity Destroyed :: %s", activity.getClass().getSimpleName());

        // Flush the analytics data when on activity is destroyed
        analytics.flush();
    }

    //endregion

    public void resetNux() {
        // Resets the controller created in onCreate, passing this Application as the context.
        mNuxController.reset(this);
    }
}
