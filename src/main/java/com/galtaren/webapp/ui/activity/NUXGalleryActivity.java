/*
 * Runs the onboarding gallery: a media-store loader fills a date-grouped grid, and tapping items
 * or capturing new photos and videos adds their ids to a selection list. Each accepted selection
 * starts a background task that thumbnails and copies the media, records it through GaltarenClient
 * and starts its upload, adding the Image or Video to mPhotoFiles or mVideoFiles only if the id is
 * still selected. processingQueueSize counts tasks in flight, and continuing needs five selections
 * and waits on myHandler until that count reaches zero before opening TimelineActivity with both
 * lists. onResume and onPause attach and release event buses, the network crouton handler and the
 * shared NUX presenter.
 */
package com.galtaren.webapp.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.R;
import com.galtaren.webapp.adapter.GalleryItemAdapter;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.GalleryItem;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.loader.CombinedMediaLoader;
import com.galtaren.webapp.nux.INuxComponentViewHolder;
import com.galtaren.webapp.nux.NuxPresenter;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.task.VideoUploadTask;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.galtaren.webapp.ui.view.NUXBarView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CameraHandler;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.MediaUploader;
import com.galtaren.webapp.util.NetworkCroutonHandler;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Gallery shown during NUX, where the user picks the first media to add to the timeline.
 */
public class NUXGalleryActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                     GalleryItemAdapter.OnItemSelectedListener,
                                                                     NUXBarView.OnClickNUXBarListener,
                                                                     INuxComponentViewHolder {
    /**
     * Projection for the video thumbnail query; the code reads column index 1, which is DATA, to
     * get the stored thumbnail path.
     */
    private static final String[] VIDEOTHUMBNAIL_TABLE = new String[] { MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA };

    /**
     * Intent extra keys under which the processed Image and Video lists are handed to
     * TimelineActivity.
     */
    public static final String RESPONSE_SELECTED_IMAGES = "selected-images";
    public static final String RESPONSE_SELECTED_VIDEOS = "selected-videos";

    /**
     * completeGalleryNUX compares the size of mSelectedItems, not of the processed lists, against
     * this value.
     */
    public static final int MINIMUM_ATTACHMENT_COUNT = 5;

    @InjectView(R.id.crouton_container)
    LinearLayout croutonContainer;

    @InjectView(R.id.fab_overlay)
    View mFabOverlay;

    @InjectView(R.id.photo_grid)
    StickyGridHeadersGridView gridview;
    @InjectView(R.id.fab_photo)
    FloatingActionButton buttonPhoto;
    @InjectView(R.id.fab_video)
    FloatingActionButton buttonVideo;
    @InjectView(R.id.etoolbar)
    ExtendedToolbar mExtendedToolbar;

    @InjectView(R.id.fab_trap)
    LinearLayout mFabTrap;
    @InjectView(R.id.fab)
    FloatingActionsMenu fab;

    private Context mContext;
    private Activity activity;
    private GalleryItemAdapter mAdapter;
    private NUXBarView mNuxBar;

    private int mColumnWidthDp;
    /**
     * Processed results of selections; entries are added on the UI thread only while their localId
     * is still in mSelectedItems, and removeSelectedMediaItem drops them by localId.
     */
    private ArrayList<Image> mPhotoFiles = new ArrayList<Image>();
    private ArrayList<Video> mVideoFiles = new ArrayList<Video>();
    /**
     * Media-store ids in selection order; its size drives the 100-item cap and the five-item
     * minimum.
     */
    private ArrayList<Long> mSelectedItems = new ArrayList<Long>();
    private NetworkCroutonHandler networkCroutonHandler;

    /**
     * Tracks whether the overlay is faded in; toggleFabOverlay flips it and must be the only place
     * that does, or the overlay's clickability and alpha drift out of step.
     */
    private boolean mFabOverlayShown = false;

    /**
     * Raised in each task's onPreExecute and lowered in its onPostExecute, so it counts selections
     * whose background work has not finished.
     */
    private int processingQueueSize;

    /**
     * Stays null until the user continues while processing is still running; task completions only
     * send it a message once it exists.
     */
    private Handler myHandler;
    private VideoUploadQueue videoUploadQueue;

    // Tracking variables
    private File photoOutputFile;
    /**
     * Like photoOutputFile, this holds the file the camera app writes into; both are saved in
     * onSaveInstanceState so a result arriving after recreation can still find them.
     */
    private File videoOutputFile;

    // Presenter
    private NuxPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the layout must be set before ButterKnife.inject, and the injected
        // views must exist before the FAB, toolbar, network and grid are configured.
        super.onCreate(savedInstanceState);

        // Records arrival on this screen before any setup, so the event is sent even if later
        // setup fails.
        AnalyticsHelper.getInstance().track("NUX: Landed on NUX gallery");

        // Set the Task Properties
        setTaskProperties();

        // Restore Instance State
        restoreState(savedInstanceState);

        // Setup Content
        setupContentView();

        // Inject views
        ButterKnife.inject(this);

        // FAB configuration
        configureFab();

        // Set the Toolbar
        configureToolbar();

        // Set the Network
        configureNetwork();

        // Date headers scroll with the grid instead of pinning to the top.
        gridview.setAreHeadersSticky(false);

        // Context
        this.mContext = this;
        // mContext has to be set here, before calculateGridColumns and setupUploadQueue, both of
        // which read it.
        this.activity = this;

        // Setup Grid
        calculateGridColumns();

        // Create adapter
        mAdapter = new GalleryItemAdapter(this, mColumnWidthDp);
        // The adapter must exist before initLoader, because onLoadFinished clears and refills it.
        gridview.setAdapter(mAdapter);

        // Setup upload queue
        setupUploadQueue();

        // Restore Selected Items
        restoreSelectedItems();

        // Fetch media
        getSupportLoaderManager().initLoader(0, null, this);

        // Notify DataSet
        mAdapter.notifyDataSetChanged();

        // Setup the NUXBar
        mNuxBar = mExtendedToolbar.getNuxBar();
        // The bar shows the select-photos label; tapping it reaches onClickNUXBar and so
        // completeGalleryNUX, the same path as the continue menu action.
        mNuxBar.init(getString(R.string.GOB_gallery_select_photos), 40);
        mNuxBar.setOnClickListener(this);
        mNuxBar.setVisibility(View.VISIBLE);

        // Set Listener
        mAdapter.setOnItemSelectedListener(this);

        // Runs last so the presenter is in place before onResume calls attachToPresenters.
        createPresenters();
    }

    // Loader Callbacks
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // Loader id and arguments are ignored; every request gets a CombinedMediaLoader for this
        // activity.
        return new CombinedMediaLoader(this);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> listLoader, Cursor cursor) {
        // The adapter is rebuilt from scratch on each load, so a reloaded cursor does not
        // duplicate items.
        mAdapter.clear();

        // An empty cursor skips the loop and leaves the adapter cleared.
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int urlColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
            int typeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            do {
                long id = cursor.getLong(idColumn);
                long date = cursor.getLong(dateColumn);
                int type = cursor.getInt(typeColumn);
                String url = cursor.getString(urlColumn);

                // DATE_ADDED is in seconds and Joda's DateTime takes milliseconds, so a value of
                // 1000 seconds becomes 1,000,000 ms.
                DateTime dt = new DateTime(date * 1000);
                DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, MMM dd");
                GalleryItem item = new GalleryItem();
                item.localId = id;
                item.url = url;
                item.dateTaken = dt;
                item.dateString = dt.toString(dtf);

                // Rows of other media types keep the GalleryItem default type but are still added
                // below.
                if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    item.type = GalleryItem.TYPE_IMAGE;
                }

                // Videos get placeholder ratio 1 and duration 0 here; real dimensions and duration
                // are read only when a video is selected.
                if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item.type = GalleryItem.TYPE_VIDEO;
                    item.ratio = 1;
                    item.duration = 0;

                    if (url != null) {
                        Uri videoUri = MediaStore.Video.Thumbnails.getContentUri("external");
                        // The subquery matches thumbnails whose VIDEO_ID belongs to the video with
                        // this exact file path.
                        Cursor c = getContentResolver().query(videoUri, VIDEOTHUMBNAIL_TABLE, MediaStore.Video.Thumbnails.VIDEO_ID + " In ( select _id from video where _data =?)", new String[]{url}, null);
                        // A stored thumbnail path is preferred; without one, a MINI_KIND bitmap is
                        // requested from the media store with no downsampling (inSampleSize 1) and
                        // kept on the item.
                        if (c != null && c.moveToFirst()) {
                            item.thumbPath = c.getString(1);
                        } else {
                            ContentResolver crThumb = getContentResolver();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            item.thumbBmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                // Items are grouped by their formatted day string, so all media from the same day
                // share one header.
                mAdapter.addToMap(item.dateString, item);
            } while (cursor.moveToNext());

            // The refresh after the loop and the one below both run when rows exist; with no rows
            // only the one below runs, showing the cleared grid.
            mAdapter.notifyDataSetChanged();
        }

        // Refresh the members
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> listLoader) { }

    /**
     * Clickability follows the visible state so the faded-out overlay does not swallow taps on the
     * grid.
     */
    private void toggleFabOverlay() {
        if (mFabOverlayShown) {
            // The 200 ms decelerating fade runs in both directions; only the target alpha differs.
            mFabOverlay.setClickable(false);
            mFabOverlayShown = false;

            // TODO: Make this a constant
            mFabOverlay.animate().alpha(0f).setDuration(200).setInterpolator(new DecelerateInterpolator());
        } else {
            mFabOverlay.setClickable(true);
            mFabOverlayShown = true;

            mFabOverlay.animate().alpha(1f).setDuration(200).setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Tapping the dimmed background hides the overlay and closes the menu together.
     */
    @OnClick(R.id.fab_overlay)
    public void onClickFabOverlay() {
        toggleFabOverlay();

        fab.collapse();
    }

    /**
     * Menu and overlay toggle as a pair, keeping mFabOverlayShown matched to whether the menu is
     * open.
     */
    @OnClick(R.id.fab_trap)
    public void onClickFab() {
        fab.toggle();
        toggleFabOverlay();

    }

    /**
     * Both analytics events are sent; the overlay and menu are closed before the camera is
     * launched.
     */
    @OnClick(R.id.fab_photo)
    public void onClickLaunchPhotoIntent() {
        AnalyticsHelper.getInstance().track("Tap 'camera' (take new photo) button");

        AnalyticsHelper.getInstance().track("NUX - gallery: Tap 'camera' button");
        toggleFabOverlay();
        fab.collapse();
        launchPhotoIntent();
    }

    /**
     * Mirrors onClickLaunchPhotoIntent for video capture.
     */
    @OnClick(R.id.fab_video)
    public void onClickLaunchVideoIntent() {
        AnalyticsHelper.getInstance().track("Tap 'video' (take new video) button");
        AnalyticsHelper.getInstance().track("NUX - gallery: Tap 'Video' button");
        toggleFabOverlay();
        fab.collapse();
        launchVideoIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nux_gallery, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Returning true lets the inflated menu be shown every time.
        return true;
    }

    /**
     * Any item returns true, so unknown ids are also reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.action_continue:
                completeGalleryNUX();
                break;
            default:
                break;
        }
        return true;
    }

    public void setupContentView() {
        setContentView(R.layout.activity_gallery_nux);
    }

    /**
     * The queue is obtained once with a default Gson instance and mContext, so this must run after
     * mContext is set in onCreate.
     */
    public void setupUploadQueue() {
        Gson gson = new GsonBuilder()
                .create();

        videoUploadQueue = VideoUploadQueue.getInstance(mContext, gson);
    }

    /**
     * Re-adds the localId of every processed photo, then every processed video, to the end of
     * mSelectedItems.
     */
    public void restoreSelectedItems() {
        for (Image image : mPhotoFiles) {
            this.addSelectedMediaItem(mSelectedItems.size(), image.localId);
        }

        for (Video video : mVideoFiles) {
            this.addSelectedMediaItem(mSelectedItems.size(), video.localId);
        }
    }

    /**
     * The handler shows its croutons in croutonContainer; forceCheck runs an immediate check
     * instead of waiting for the next event.
     */
    public void configureNetwork() {
        networkCroutonHandler = new NetworkCroutonHandler(this, croutonContainer);
        networkCroutonHandler.registerEventBus();
        networkCroutonHandler.forceCheck();
    }

    /**
     * Sets the injected toolbar's inner Toolbar as the action bar with right padding from
     * R.dimen.minor, an empty title and no home or up button.
     */
    public void configureToolbar() {
        mExtendedToolbar.getToolbar().setPadding(0, 0,
                (int) getResources().getDimension(R.dimen.minor), 0);
        setSupportActionBar(mExtendedToolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle("");
    }

    /**
     * The overlay starts invisible and not clickable, matching mFabOverlayShown being false.
     */
    public void configureFab() {
        mFabOverlay.setAlpha(0f);
        mFabOverlay.setClickable(false);

        // Set FAB behavior on menu toggle
        fab.findViewById(R.id.fab_expand_menu_button).setOnClickListener(new View.OnClickListener() {
            // The menu's own expand button is routed through onClickFab so the overlay toggles
            // together with the menu.
            @Override
            public void onClick(View v) {
                onClickFab();
            }
        });
    }

    /**
     * Reads the keys written by onSaveInstanceState; a null bundle or a missing key leaves the
     * field unchanged.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String savedPhotoOutFile = savedInstanceState.getString("photoOutputFilePath");
            String savedVideoOutFile = savedInstanceState.getString("videoOutputFilePath");

            if (savedPhotoOutFile != null) {
                photoOutputFile = new File(savedPhotoOutFile);
            }

            if (savedVideoOutFile != null) {
                videoOutputFile = new File(savedVideoOutFile);
            }
        }
    }

    /**
     * TaskDescription exists only from Lollipop, so older versions skip this entirely.
     */
    public void setTaskProperties() {
        // Set the TaskDescription icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("Galtaren", bm, Color.parseColor("#ffffff"));
            setTaskDescription(taskDescription);
            bm.recycle();
        }
    }

    /**
     * Column width is the screen width in dp split evenly, then converted to pixels: 360 dp gives
     * 3 columns of 120 dp, and 600 dp gives 4 columns of 150 dp.
     */
    public void calculateGridColumns() {
        Configuration config = mContext.getResources().getConfiguration();
        int screenWidth = config.screenWidthDp;
        int section;
        if (screenWidth <= 480) {
            // Narrow screen: three columns
            section = screenWidth / 3;
        } else {
            // Wide screen: four columns
            section = screenWidth / 4;
        }

        mColumnWidthDp = (int) GraphicsUtil.getPixelsFromDp(this, section);
        gridview.setColumnWidth(mColumnWidthDp);

        // Uses the same 480 dp threshold as the width split, so the column count always matches
        // the divisor.
        int i = screenWidth <= 480 ? 3 : 4;
        gridview.setNumColumns(i);
    }

    /**
     * Everything registered here is released in onPause, so the two methods must stay paired.
     */
    @Override
    protected void onResume() {
        networkCroutonHandler.registerEventBus();
        networkCroutonHandler.forceCheck();

        // Registering on both processor buses lets the onEventMainThread methods receive processed
        // and uploaded notifications while the screen is visible.
        EventBusHelper.IMAGE_PROCESSOR_BUS.register(this);
        EventBusHelper.VIDEO_PROCESSOR_BUS.register(this);
        attachToPresenters();

        super.onResume();
    }

    /**
     * The grid's top margin is set to the toolbar's bottom edge minus 16 dp, so its content starts
     * slightly under the toolbar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Set the margin of the GridView dynamically
        int listViewMargin = getResources().getDimensionPixelSize(R.dimen.timeline_card_offset_hacked);
        mExtendedToolbar.getBottom();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)gridview.getLayoutParams();
        lp.setMargins(0, mExtendedToolbar.getBottom() - GraphicsUtil.getDpAsPixels(this, 16f), 0, 0);
    }

    /**
     * Croutons are cancelled before unregistering so none stay on screen after the activity
     * pauses.
     */
    @Override
    protected void onPause() {
        networkCroutonHandler.cancelAllCroutons();
        networkCroutonHandler.unregisterEventBus();

        EventBusHelper.IMAGE_PROCESSOR_BUS.unregister(this);
        EventBusHelper.VIDEO_PROCESSOR_BUS.unregister(this);
        detachFromPresenters();
        super.onPause();
    }

    /**
     * Columns are recomputed from the new configuration's screen width, such as when the screen is
     * rotated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        calculateGridColumns();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Swaps in the updated Image whose uuid matches, so the list sent to TimelineActivity carries
     * the processed state; events for images not in the list are ignored.
     */
    public void onEventMainThread(EventBusHelper.ImageProcessedEvent event) {
        Image image = event.image;
        for (int i=0; i<mPhotoFiles.size(); i++) {
            if (mPhotoFiles.get(i).uuid.equals(image.uuid)) {
                // This replaces the updated image
                mPhotoFiles.set(i, image);
                break;
            }
        }
    }

    /**
     * Same replacement as for processed events, but for images that finished uploading.
     */
    public void onEventMainThread(EventBusHelper.ImageUploadedEvent event) {
        Image image = event.image;
        for (int i=0; i<mPhotoFiles.size(); i++) {
            if (mPhotoFiles.get(i).uuid.equals(image.uuid)) {
                // This replaces the updated image
                mPhotoFiles.set(i, image);
                break;
            }
        }
    }

    /**
     * The camera app may run while this activity is destroyed; saving the output paths lets
     * onActivityResult still locate the captured file.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (videoOutputFile != null) {
            bundle.putString("videoOutputFilePath", videoOutputFile.getAbsolutePath());
        }

        if (photoOutputFile != null) {
            bundle.putString("photoOutputFilePath", photoOutputFile.getAbsolutePath());
        }
    }

    // GalleryItemAdapter.OnItemSelectedListener
    @Override
    public void onSelected(GalleryItem item) {
        // Adapter taps go through the same path as captured media, including the 100-item cap and
        // the video length check.
        addSelectedMediaItem(item);
    }
    @Override
    public void onDeselected(GalleryItem item) {
        removeSelectedMediaItem(item);
    }

    // NUXBarView.OnClickNUXBarListener
    @Override
    public void onClickNUXBar() {
        completeGalleryNUX();
    }

    /**
     * Existing croutons are cleared first so the warning or error message shows alone.
     */
    private void completeGalleryNUX() {
        AnalyticsHelper.getInstance().track("NUX - gallery: Tap Select photos GOB");
        // Verify there are at least 5 items selected
        Crouton.cancelAllCroutons();

        // Fewer than five ids in mSelectedItems blocks continuing, even if some of them are still
        // processing.
        if (mSelectedItems.size() < MINIMUM_ATTACHMENT_COUNT) {
            AnalyticsHelper.getInstance().track("NUX - gallery: 5 photo error appeared");
            Crouton.makeText(activity, "Select at least 5 items before continuing", Style.ALERT, croutonContainer).show();
        }
        else {
            // Counts come from the processed lists, so they can be lower than the number of
            // selected ids while work is running.
            AnalyticsHelper.getInstance().track("NUX - gallery: Tap Done",
                new Properties().
                    putValue("ImageCount", mPhotoFiles.size()).
                    putValue("VideoCount", mVideoFiles.size()).
                    putValue("MediaCount", mPhotoFiles.size() + mVideoFiles.size()).
                    putValue("PostCount", 1));

            // Setup dialog to block UI until all media is processed
            if (processingQueueSize > 0) {
                // With tasks still running, a loading dialog is shown and myHandler is installed;
                // each later onPostExecute sends message 0, and navigation happens only on the
                // message that finds the counter at zero.
                Dialog progressDialog = DialogHelper.makeLoadingPrompt(mContext, getString(R.string.progress_dialog_processing_media));
                progressDialog.show();

                myHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch(msg.what) {
                            case 0: {
                                // Checked again on each message because several tasks may finish
                                // one after another; only the last one reaches zero.
                                if (processingQueueSize == 0) {
                                    // All media is processed

                                    SharedPreferenceManager.setBooleanValue(mContext, "nux-first-posts", true);
                                    ConditionManager.getInstance().setBoolean(mContext, "nux-gallery-seen", true);


                                    // NEW_TASK together with CLEAR_TASK starts the timeline in a
                                    // fresh task, removing this gallery from the back stack.
                                    Intent intent = new Intent(mContext, TimelineActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putParcelableArrayListExtra(RESPONSE_SELECTED_IMAGES, mPhotoFiles);
                                    intent.putParcelableArrayListExtra(RESPONSE_SELECTED_VIDEOS, mVideoFiles);
                                    startActivity(intent);

                                    NUXGalleryActivity.this.finish();
                                }
                                break;
                            }
                        }
                    }
                };
            }
            else {
                // Nothing is processing, so the flags are set and the timeline opens right away
                // with the same extras as the deferred path.
                SharedPreferenceManager.setBooleanValue(mContext, "nux-first-posts", true);
                ConditionManager.getInstance().setBoolean(mContext, "nux-gallery-seen", true);


                Intent intent = new Intent(mContext, TimelineActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putParcelableArrayListExtra(RESPONSE_SELECTED_IMAGES, mPhotoFiles);
                intent.putParcelableArrayListExtra(RESPONSE_SELECTED_VIDEOS, mVideoFiles);
                startActivity(intent);

                NUXGalleryActivity.this.finish();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //											INuxComponentViewHolder
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void createPresenters() {
        // The presenter comes from the shared registry; it is attached in onResume and detached in
        // onPause.
        presenter = PresenterRegistry.getNuxPresenter();
    }

    @Override
    public void attachToPresenters() {
        // Must not run before createPresenters, or presenter is still null.
        presenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        // The presenter is shared: the screen opened from here may have attached already.
        if (presenter.getView() == this) {
            presenter.detachView();
        }
    }

    /**
     * Returns this activity as the context for the INuxComponentViewHolder contract.
     */
    @Override
    public Context getContext() {
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //											Media Utilities
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    // Starts an intent to take a picture
    private void launchPhotoIntent() {
        // Cleared first so a failed file creation leaves it null and no camera intent is started.
        photoOutputFile = null;

        try {
            photoOutputFile = CameraHandler.createExternalImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Launching needs both a created file and an intent from CameraHandler; if either is null,
        // nothing happens.
        if (photoOutputFile != null) {
            Intent intent = CameraHandler.getPhotoIntent(this, photoOutputFile);

            if (intent != null) {
                // CameraHandler updates the gallery with the output path before the capture
                // starts.
                CameraHandler.updateAndroidGallery(this, photoOutputFile.getPath());
                startActivityForResult(intent, CameraHandler.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    // Starts an intent to take a video
    private void launchVideoIntent() {
        // Same pattern as launchPhotoIntent, with a video file and REQUEST_VIDEO_CAPTURE.
        videoOutputFile = null;

        try {
            videoOutputFile = CameraHandler.createExternalVideoFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (videoOutputFile != null) {
            Intent intent = CameraHandler.getVideoIntent(this, videoOutputFile, 300);

            if (intent != null) {
                CameraHandler.updateAndroidGallery(this, videoOutputFile.getPath());
                startActivityForResult(intent, CameraHandler.REQUEST_VIDEO_CAPTURE);
            }
        }
    }

    // Processes the intent result
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Handles a successful photo capture only when the output file is still known.
        if (requestCode == CameraHandler.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (photoOutputFile != null) {
                CameraHandler.updateAndroidGallery(this, photoOutputFile.getPath());

                // Created on the main thread, so posting to it moves the scan callback's work back
                // onto the UI thread.
                final Handler handler = new Handler();

                // The media-store id is looked up only after the scan completes, when the new file
                // has been indexed.
                MediaScannerConnection.scanFile(this, new String[] { photoOutputFile.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DateTime dt = new DateTime(photoOutputFile.lastModified());
                                DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, MMM dd");


                                // Find ID corresponding to the image that was just shot.
                                long id = CameraHandler.getPhotoIdFromFilePath(photoOutputFile.getPath(), getContentResolver());

                                // The item is not put into the adapter's map, so the captured
                                // photo is selected and processed but only appears in the grid
                                // after a reload.
                                GalleryItem item = new GalleryItem();
                                item.url = photoOutputFile.getPath();
                                item.dateTaken = dt;
                                item.dateString = dt.toString(dtf);
                                item.type = GalleryItem.TYPE_IMAGE;
                                item.localId = id;

                                // Notify
                                mAdapter.notifyDataSetChanged();

                                // Add this new photo
                                addSelectedMediaItem(item);
                            }
                        });
                    }
                });
            }
        }

        // A successful video result is read right away: the first frame gives the size and the
        // metadata gives the duration in milliseconds.
        if (requestCode == CameraHandler.REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            final Handler handler = new Handler();
            Uri videoUri = Uri.parse(videoOutputFile.getPath());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, videoUri);
            Bitmap bmp = retriever.getFrameAtTime();
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            bmp.recycle();
            // The ratio is height over width times 100: a 1920x1080 frame gives 1080/1920*100 =
            // 56.25.
            float ratio = ((float) height) / ((float) width) * 100f;
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInmillisec = Long.parseLong(time);
            String url = videoUri.getPath();

            long id = CameraHandler.getVideoIdFromFilePath(videoUri.getPath(), this.getContentResolver());
            // Nothing is added unless the media store already returns an id for the file.
            if (id != -1) {
                //Media info needs to be fetched.
                File f = new File(videoUri.getPath());
                DateTime dt = new DateTime(f.lastModified());
                DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, MMM dd");

                GalleryItem item = new GalleryItem();
                item.duration = timeInmillisec;
                item.dateTaken = dt;
                item.dateString = dt.toString(dtf);
                item.height = height;
                item.width = width;
                item.ratio = ratio;
                item.type = GalleryItem.TYPE_VIDEO;
                item.localId = id;
                item.url = url;

                // The thumbnail bitmap is written to an internal file; if that fails the item
                // simply has no thumbPath.
                ContentResolver crThumb = getContentResolver();
                Bitmap mBmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, item.localId, MediaStore.Video.Thumbnails.MINI_KIND, GraphicsUtil.getIdealSampleSize(1080, 1080));
                File thumb = null;
                try {
                    thumb = CameraHandler.createInternalImageFile(this, mBmp);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (thumb != null) {
                    item.thumbPath = thumb.getAbsolutePath();
                }

                // Notify
                mAdapter.notifyDataSetChanged();

                // Add this video
                addSelectedMediaItem(item);

                // The file is scanned after the item is selected; the posted work does nothing.
                MediaScannerConnection.scanFile(this, new String[] { videoOutputFile.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });
            }
        }

        if (requestCode == CameraHandler.REQUEST_VIDEO_CAPTURE && resultCode == RESULT_CANCELED) {
            // Use the recorded file if it has content despite the cancel result
            if (videoOutputFile.exists() && videoOutputFile.length() > 0) {
                CameraHandler.updateAndroidGallery(this, videoOutputFile.getPath());

                // The activity reference is kept final so the scan callback can pass it to
                // MediaMetadataRetriever.
                final Handler handler = new Handler();
                final Activity activity = this;

                MediaScannerConnection.scanFile(this, new String[] { videoOutputFile.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // All failures in this deferred work, including a missing duration
                                // or frame, are logged and the video is skipped.
                                try {
                                    Uri videoUri = Uri.parse(videoOutputFile.getPath());
                                    long id = CameraHandler.getVideoIdFromFilePath(videoOutputFile.getPath(), getContentResolver());
                                    if (id != -1) {

                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        retriever.setDataSource(activity, videoUri);
                                        Bitmap bmp = retriever.getFrameAtTime();
                                        int height = bmp.getHeight();
                                        int width = bmp.getWidth();
                                        bmp.recycle();
                                        float ratio = ((float) height) / ((float) width) * 100f;
                                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        long timeInmillisec = Long.parseLong(time);
                                        String url = videoUri.getPath();

                                        File f = new File(videoUri.getPath());
                                        DateTime dt = new DateTime(f.lastModified());
                                        DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, MMM dd");

                                        GalleryItem item = new GalleryItem();

                                        item.duration = timeInmillisec;
                                        item.dateTaken = dt;
                                        item.dateString = dt.toString(dtf);
                                        item.type = GalleryItem.TYPE_VIDEO;
                                        item.localId = id;
                                        item.height = height;
                                        item.width = width;
                                        item.ratio = ratio;
                                        item.url = url;
                                        Uri uri = MediaStore.Video.Thumbnails.getContentUri("external");
                                        // The thumbnail path is taken from the media store's own
                                        // thumbnail table, found through the same path subquery as
                                        // in onLoadFinished.
                                        Cursor c = getContentResolver().query(uri, VIDEOTHUMBNAIL_TABLE, MediaStore.Video.Thumbnails.VIDEO_ID + " In ( select _id from video where _data =?)", new String[]{url}, null);
                                        if (c != null && c.moveToFirst()) {
                                            item.thumbPath = c.getString(1);
                                            c.close();
                                        }

                                        // Notify
                                        mAdapter.notifyDataSetChanged();

                                        // Add this video
                                        addSelectedMediaItem(item);
                                    }
                                }
                                catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }

        // Runs for any cancelled request, after the branches above, so a cancelled video that has
        // content is handled above and survives here.
        if (resultCode == RESULT_CANCELED) {
            // Delete dummy file if it exists
            if (videoOutputFile != null && videoOutputFile.exists() && videoOutputFile.length() == 0) {
                try {
                    // The canonical path is deleted, and the file is then rescanned so the media
                    // store drops its entry for the removed placeholder.
                    videoOutputFile.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                MediaScannerConnection.scanFile(this, new String[]{videoOutputFile.toString()}, null, null);
            }

            // Same cleanup for an empty photo file left by a cancelled capture.
            if (photoOutputFile != null && photoOutputFile.exists() && photoOutputFile.length() == 0) {
                try {
                    photoOutputFile.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                MediaScannerConnection.scanFile(this, new String[]{photoOutputFile.toString()}, null, null);
            }
        }
    }

    // Adds media items
    private void addSelectedMediaItem(GalleryItem item) {
        // The id is appended before the cap check, so the 101st selection is added and then
        // removed again; up to 100 are kept.
        addSelectedMediaItem(mSelectedItems.size(), item.localId);

        if (mSelectedItems.size() > 100) {
            showAttachmentLimitCrouton();
            removeSelectedMediaItem(item);
        }

        else {
            // For videos, the duration metadata in milliseconds is divided by 1000 with integer
            // division: 301000 ms gives 301 and is rejected, while 300999 ms gives 300 and is
            // allowed.
            if (item.type == GalleryItem.TYPE_VIDEO) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this.mContext, Uri.parse(item.url));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if ((Long.parseLong(time) / 1000) > 300) {
                    showVideoLimitCrouton();
                    removeSelectedMediaItem(item);
                    return;
                }
            }

            // execute() runs onPreExecute on the calling UI thread before returning, so
            // processingQueueSize is already raised when a continue tap could check it.
            new AsyncTask<Void, Void, Integer>() {
                private static final int RESULT_UNKNOWN = 0;
                private static final int RESULT_SUCCESS = 1;
                private static final int RESULT_FAIL = 2;
                private static final int RESULT_FAIL_VIDEO_LENGTH = 3;

                // Only the failure paths below change this, so it ends as either RESULT_SUCCESS or
                // RESULT_FAIL.
                private int result = RESULT_SUCCESS; //default value for now

                @Override
                protected void onPreExecute() {
                    Log.i("GalleryItem", "[1] Add");
                    processingQueueSize++;
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    Log.i("GalleryItem", "[2] Begin background");
                    try {
                        // Images get a resized thumbnail, an internal copy and an upload; videos
                        // get a media-store thumbnail and are added to the upload queue.
                        if (item.type == GalleryItem.TYPE_IMAGE) {
                            Log.i("GalleryItem", "[3] New File");
                            File file = new File(item.url);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Reading bounds only fills outWidth and outHeight without decoding
                            // pixels.
                            options.inJustDecodeBounds = true;

                            Log.i("GalleryItem", "[4] Decode");
                            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                            ExifInterface exifSource = CameraHandler.getExifInterface(file);

                            // Width and height looks reversed, but rotation is taken into account later
                            int w = options.outWidth;
                            int h = options.outHeight;

                            int maxHeight = 260;
                            float factor = h / maxHeight;
                            int newWidth = Math.round(w / factor);

                            // The thumbnail width is fixed at 1080 and the height is scaled to
                            // match: a 4000x3000 photo gives factor 4000/1080 and a height of 810.
                            float factor2 = (float) w / 1080;
                            newWidth = 1080;
                            int newHeight = Math.round(h / factor2);

                            // Handle rotation
                            int rotation = CameraHandler.getExifRotation(file);

                            float ratio;
                            // A 90 or 270 degree EXIF rotation swaps the axes: the 1080x810
                            // example gives 1080/810*100 = 133.3 when rotated, and 810/1080*100 =
                            // 75 otherwise.
                            if (rotation == 90 || rotation == 270) {
                                ratio = (float) newWidth / newHeight * 100f;
                            } else {
                                ratio = (float) newHeight / newWidth * 100f;
                            }

                            Log.i("GalleryItem", "[5] Ratios");
                            // Create Image
                            Image image = new Image();
                            // The UUID is what onEventMainThread later matches to replace this
                            // Image with its updated copy.
                            image.generateUUID();
                            image.file = file;
                            image.url = item.url;
                            image.ratio = ratio;
                            image.localId = item.localId;

                            // Decode a scaled bitmap for the thumbnail
                            File originalFile = new File(item.url);
                            Log.i("GalleryItem", "[6] Original File");
                            // The scaled bitmap is written to an internal file and then recycled
                            // to free its memory before the copy is made.
                            Bitmap mBmp = GraphicsUtil.decodeFile(originalFile, newWidth, newHeight);
                            Log.i("GalleryItem", "[7] Bitmap decoded");
                            File thumb = null;
                            try {
                                thumb = CameraHandler.createInternalImageFile(mContext, mBmp);
                            } catch (IOException e) {
                                result = RESULT_FAIL;
                                e.printStackTrace();
                            }
                            mBmp.recycle();

                            Log.i("GalleryItem", "[8] External image created");
                            // Copy exif info to thumb for comparison
                            CameraHandler.setExifInterface(exifSource, thumb);

                            // Create Internal File for upload
                            File f = CameraHandler.createInternalCopy(mContext, item.url);
                            // The Image is pointed at the internal copy, replacing the original
                            // path set above, so later steps use the copy.
                            image.file = f;
                            image.url = f.getAbsolutePath();

                            image.thumb = thumb;
                            // Added on the main thread, where the item may have been deselected
                            // meanwhile.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSelectedItems.contains(item.localId)) {
                                        mPhotoFiles.add(image);
                                    }
                                }
                            });

                            // Update the item
                            item.thumbHeight = newHeight;
                            item.thumbWidth = newWidth;
                            item.ratio = ratio;

                            Log.i("GalleryItem", "[9] Saving image to db");
                            // The image is recorded through GaltarenClient before its upload
                            // starts.
                            GaltarenClient.getInstance(getApplicationContext()).insertImage(image);

                            // Begin uploading
                            Log.i("GalleryItem", "[10] Add image to queue");
                            MediaUploader.uploadImage(getApplicationContext(), image);
                        } else if (item.type == GalleryItem.TYPE_VIDEO) {

                            // The video's dimensions and ratio come from its first frame, using
                            // the same height/width*100 formula as onActivityResult.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(mContext, Uri.parse(item.url));
                            Bitmap bmp = retriever.getFrameAtTime();
                            int height = bmp.getHeight();
                            int width = bmp.getWidth();
                            bmp.recycle();
                            float ratio = ((float) height) / ((float) width) * 100f;

                            // Create Video
                            Video video = new Video();
                            video.generateUUID();
                            // Unlike images, videos keep their original file and are not copied.
                            video.localFile = new File(item.url);
                            video.ratio = ratio;
                            video.localId = item.localId;
                            video.runtime = item.duration;
                            ContentResolver crThumb = getContentResolver();
                            // Sampling options come from GraphicsUtil for a 1080 by 1080 target; a
                            // failed thumbnail write marks the task as failed but the video is
                            // still recorded.
                            Bitmap mBmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, item.localId, MediaStore.Video.Thumbnails.MINI_KIND, GraphicsUtil.getIdealSampleSize(1080, 1080));
                            File thumb = null;
                            try {
                                thumb = CameraHandler.createInternalImageFile(mContext, mBmp);
                            } catch (IOException e) {
                                result = RESULT_FAIL;
                                e.printStackTrace();
                            }
                            if (thumb != null) {
                                video.localThumbnail = thumb.getAbsolutePath();
                            }
                            // Add to list
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSelectedItems.contains(item.localId)) {
                                        mVideoFiles.add(video);
                                    }
                                }
                            });

                            // Add to database
                            GaltarenClient.getInstance(getApplicationContext()).insertVideo(video);

                            // Begin uploading
                            videoUploadQueue.add(new VideoUploadTask(video.uuid, video.localFile));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = RESULT_FAIL;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    Log.i("GalleryItem", "[11] Background job done");
                    Crouton.cancelAllCroutons();
                    // On failure, the selection, its record and the adapter's selected state are
                    // rolled back and an error is shown. The counter is lowered in every case.
                    if (result != RESULT_SUCCESS) {
                        removeSelectedMediaItem(item);
                        Crouton.makeText(activity, getString(R.string.error_processing_media), Style.ALERT, croutonContainer).show();
                    }
                    // Lowered after the failure rollback, so a waiting handler sees the final
                    // lists when the count reaches zero.
                    processingQueueSize--;
                    // Only set once completeGalleryNUX has started waiting; before that,
                    // completions need no signal.
                    if (myHandler != null) {
                        myHandler.sendEmptyMessage(0);
                    }
                    Log.i("GalleryItem", "[12] Ended");
                }

            }.execute();
        }
    }

    /**
     * Shown when a selection would exceed 100 items.
     */
    private void showAttachmentLimitCrouton() {
        Crouton.makeText(this.activity, R.string.premium_user_photo_upload_limit_toast_title, Style.ALERT, this.croutonContainer).show();
    }

    /**
     * Shown when a selected video runs longer than 300 seconds.
     */
    private void showVideoLimitCrouton() {
        Crouton.makeText(this.activity, R.string.premium_user_video_time_limit_prompt_title, Style.ALERT, this.croutonContainer).show();
    }

    /**
     * Insert at a position; callers pass the current size, which appends.
     */
    private void addSelectedMediaItem(int pos, long localId) {
        mSelectedItems.add(pos, localId);
    }

    // Removes media items
    private void removeSelectedMediaItem(GalleryItem item) {
        // Only the first entry with this localId is removed from each list.
        for (int i=0; i<mPhotoFiles.size(); i++) {
            if (mPhotoFiles.get(i).localId == item.localId) {
                mPhotoFiles.remove(i);
                break;
            }
        }

        for (int i=0; i<mVideoFiles.size(); i++) {
            if (mVideoFiles.get(i).localId == item.localId) {
                mVideoFiles.remove(i);
                break;
            }
        }

        // Boxing to Long makes the call remove the matching id value rather than treat the number
        // as an index.
        mSelectedItems.remove(Long.valueOf(item.localId));
        // Clears the adapter's selected state too, so a rejected or failed item does not stay
        // marked in the grid.
        mAdapter.removeSelectedItem(item.localId);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back sends the whole task to the background instead of finishing, so onboarding cannot
        // be left by going back; other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // Trap BACK
    @Override
    public void onBackPressed() {
        // Same handling as the BACK key in onKeyDown.
        moveTaskToBack(true);
    }

    /**
     * Orders items newest first, since o2 is compared against o1.
     */
    public class CustomComparator implements Comparator<GalleryItem> {
        @Override
        public int compare(GalleryItem o1, GalleryItem o2) {
            return o2.dateTaken.compareTo(o1.dateTaken);
        }
    }
}
