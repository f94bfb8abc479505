/*
 * Shows a diagnostic screen once at creation. It lists Android, build, user, push-token and Pusher
 * connection details, the sizes of four upload queues and row counts from nine content-provider
 * paths. onCreate sets the layout, gets the client and current user, then initUi fills every view;
 * nothing refreshes them later. Two switches persist booleans under "dspec-overlay" and
 * "precache-enabled" through SharedPreferenceManager, and initUi reads the same keys, defaulting
 * to false, to restore them. Tapping a switch's container row toggles that switch, and the
 * database row opens AndroidDatabaseManager.
 */
package com.galtaren.webapp.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pusher.client.connection.ConnectionState;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.queue.CommentUploadQueue;
import com.galtaren.webapp.queue.ImageUploadQueue;
import com.galtaren.webapp.queue.StoryUploadQueue;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.routing.bundles.DebugActivityBundle;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.util.AndroidDatabaseManager;
import com.galtaren.webapp.util.PushManager;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.SupportHelper;

/**
 * The presenter, bundle and UI-data hooks required by BaseActivity are all overridden with empty
 * bodies.
 */
public class DebugActivity extends BaseActivity<DebugActivityBundle> {
    /**
     * The ids on these annotations must match the ones DebugActivity$$ViewInjector looks up; that
     * injector assigns these package-private fields directly.
     */
    @InjectView(R.id.text_android_version)
    TextView mTextAndroidVersion;
    @InjectView(R.id.text_server)
    TextView mTextServer;
    @InjectView(R.id.text_user_id)
    TextView mTextUserId;
    @InjectView(R.id.text_build_type)
    TextView mTextBuildType;
    @InjectView(R.id.text_build_number)
    TextView mTextBuildNumber;
    @InjectView(R.id.text_device_token)
    TextView mTextDeviceToken;
    @InjectView(R.id.text_push_status)
    TextView mTextPushStatus;
    @InjectView(R.id.text_pusher_status)
    TextView mTextPusherStatus;
    @InjectView(R.id.text_comment_queue_size)
    TextView mTextQueueComments;
    @InjectView(R.id.text_image_queue_size)
    TextView mTextQueueImages;
    @InjectView(R.id.text_story_queue_size)
    TextView mTextQueueStories;
    @InjectView(R.id.text_video_queue_size)
    TextView mTextQueueVideos;
    @InjectView(R.id.text_table_user)
    TextView mTextTableUsers;
    @InjectView(R.id.text_table_timeline)
    TextView mTextTableTimelines;
    @InjectView(R.id.text_table_family)
    TextView mTextTableFamilies;
    @InjectView(R.id.text_table_member)
    TextView mTextTableFamilyMembers;
    @InjectView(R.id.text_table_notification)
    TextView mTextTableNotifications;
    @InjectView(R.id.text_table_story)
    TextView mTextTableStories;
    @InjectView(R.id.text_table_comment)
    TextView mTextTableComments;
    @InjectView(R.id.text_table_image)
    TextView mTextTableImages;
    @InjectView(R.id.text_table_video)
    TextView mTextTableVideos;
    @InjectView(R.id.switch_dspec_overlay)
    SwitchCompat mSwitchDspecOverlay;
    @InjectView(R.id.switch_precache)
    SwitchCompat mSwitchPrecache;
    @InjectView(R.id.button_dump_database)
    LinearLayout mButtonManageDatabase;

    /**
     * Holds the activity itself, set in onCreate, and is passed to SupportHelper and PushManager
     * in initUi.
     */
    private Context mContext;
    /**
     * Fetched once in onCreate. initUi reads its id directly, so it has to be set before initUi
     * runs.
     */
    private User mUser;
    private GaltarenClient galtaren;

    @Override
    public void createPresenters() {

    }

    @Override
    public void attachToPresenters() {

    }

    @Override
    public void detachFromPresenters() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUi, because initUi writes into the views it defines.
        super.setContentView(R.layout.activity_debug);

        mContext = this;
        galtaren = GaltarenClient.getInstance(this);
        mUser = galtaren.getCurrentUser();

        // Runs last because it depends on mContext and mUser being assigned above.
        initUi();
    }

    @Override
    void onHandleIntentParcelable(DebugActivityBundle bundle) {

    }

    @OnClick(R.id.button_dump_database)
    public void onClickManageDatabase() {
        // This is an explicit Intent naming AndroidDatabaseManager, so that class is started as an
        // activity.
        Intent dbManager = new Intent(this, AndroidDatabaseManager.class);
        startActivity(dbManager);
    }

    @OnClick(R.id.switch_dspec_overlay_container)
    public void onClickToggleDspecOverlay() {
        // toggle flips the checked state, which fires the switch's checked-change listener. The
        // preference is written in onCheckChangeDspecOverlay, not here.
        mSwitchDspecOverlay.toggle();
    }

    @OnClick(R.id.switch_precache_container)
    public void onClickTogglePrecache() {
        mSwitchPrecache.toggle();
    }

    @OnCheckedChanged(R.id.switch_dspec_overlay)
    public void onCheckChangeDspecOverlay(boolean isChecked) {
        // Stores under the same key that initUi reads back, so the switch shows this value the
        // next time the screen opens.
        SharedPreferenceManager.setBooleanValue(this, "dspec-overlay", isChecked);
    }

    @OnCheckedChanged(R.id.switch_precache)
    public void onCheckChangePrecache(boolean isChecked) {
        SharedPreferenceManager.setBooleanValue(this, "precache-enabled", isChecked);
    }


    /**
     * All work here runs synchronously on the caller's thread, which is the thread running
     * onCreate. That includes the queue size calls and the nine content-provider queries.
     */
    private void initUi() {
        String androidVersion = SupportHelper.getAndroidVersionNumber();
        String appVersion = SupportHelper.getAppVersionNumber(mContext);
        String appBuildNumber = SupportHelper.getAppBuildNumber(mContext);
        // Counts start at 0, so a query that returns a null cursor is shown as [0] rather than
        // failing.
        int numCachedStories = 0;
        int numCachedComments = 0;
        int numCachedImages = 0;
        int numCachedVideos = 0;
        int numCachedTimelines = 0;
        int numCachedFamilies = 0;
        int numCachedFamilyMembers = 0;
        int numCachedNotifications = 0;
        int numCachedUsers = 0;

        // Set fields
        mTextAndroidVersion.setText(androidVersion);
        // For example, version "2.1" and build "45" display as "2.1 (45)".
        mTextBuildNumber.setText(String.format("%s (%s)", appVersion, appBuildNumber));
        // The build type here, and the push status below, are fixed strings that are not read from
        // any source.
        mTextBuildType.setText("release");
        mTextDeviceToken.setText(PushManager.getInstance().getGcmId(mContext));
        PusherService pusher = PusherService.getInstance();
        ConnectionState pusherState = pusher.getConnectionStatus();
        // toString on the Pusher ConnectionState enum gives its constant name, such as CONNECTED.
        mTextPusherStatus.setText(pusherState.toString());
        mTextPushStatus.setText("Unknown");
        mTextUserId.setText(mUser.id);

        // The stored environment flag is read, but the displayed server is always production
        SharedPreferenceManager.getIntValue(this, "environment-flag", 2);
        int server = 0;
        // Maps 0, 1 and 2 to Prod, Stage and Dev; any other value would leave the layout's own
        // text in mTextServer.
        switch(server) {
            case 0:
                mTextServer.setText("Prod");
                break;
            case 1:
                mTextServer.setText("Stage");
                break;
            case 2:
                mTextServer.setText("Dev");
                break;
        }

        // Upload queues
        Context context = getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        // A default Gson is built here and handed to each queue's getInstance.
        Gson gson = new GsonBuilder().create();
        // For example, three pending stories display as "Story Queue Size [3]".
        mTextQueueStories.setText("Story Queue Size [" + StoryUploadQueue.getInstance(context, gson).size() + "]");
        mTextQueueComments.setText("Comment Queue Size [" + CommentUploadQueue.getInstance(context, gson).size() + "]");
        mTextQueueImages.setText("Image Queue Size [" + ImageUploadQueue.getInstance(context, gson).size() + "]");
        mTextQueueVideos.setText("Video Queue Size [" + VideoUploadQueue.getInstance(context, gson).size() + "]");

        Cursor tableCursor;
        // The empty projection requests no columns, because only getCount is used. Each cursor is
        // closed right after counting, and a null cursor keeps the count at 0.
        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/User"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedUsers = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Timeline"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedTimelines = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Family"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedFamilies = tableCursor.getCount();
            tableCursor.close();
        }

        // The "Member" path feeds the family-member count, not a separate member label.
        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Member"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedFamilyMembers = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Notification"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedNotifications = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Story"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedStories = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Comment"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedComments = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Image"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedImages = tableCursor.getCount();
            tableCursor.close();
        }

        tableCursor = contentResolver.query(Uri.parse("content://com.galtaren.webapp.data.contentURI/Video"), new String[] {}, null, null, null);
        if (tableCursor != null) {
            numCachedVideos = tableCursor.getCount();
            tableCursor.close();
        }

        // Cached database values
        mTextTableUsers.setText("User Table [" + numCachedUsers + "]");
        mTextTableTimelines.setText("Timeline Table [" + numCachedTimelines + "]");
        mTextTableFamilies.setText("Family Table [" + numCachedFamilies + "]");
        mTextTableFamilyMembers.setText("Family Member Table [" + numCachedFamilyMembers + "]");
        mTextTableNotifications.setText("Notification Table [" + numCachedNotifications + "]");
        mTextTableStories.setText("Story Table [" + numCachedStories + "]");
        mTextTableComments.setText("Comment Table [" + numCachedComments + "]");
        mTextTableImages.setText("Image Table [" + numCachedImages + "]");
        mTextTableVideos.setText("VideoTable [" + numCachedVideos + "]");

        // Boolean states
        mSwitchDspecOverlay.setChecked(SharedPreferenceManager.getBooleanValue(this, "dspec-overlay", false));

        mSwitchPrecache.setChecked(SharedPreferenceManager.getBooleanValue(this, "precache-enabled", false));
    }

    /**
     * Left empty; all data loading happens in initUi instead.
     */
    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {

    }
}
