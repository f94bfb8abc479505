/*
 * Shows the device's photos and videos in a grid grouped under day headers, lets the user pick
 * items, and returns the processed picks to the caller as an activity result. A loader fills data,
 * onLoadFinished groups it into headers, and ImageAdapter draws cells and toggles selection ids in
 * mSelectedItems. Each accepted pick starts an AsyncTask that builds an Image or Video record,
 * stores it, starts its upload and adds it to mPhotoFiles or mVideoFiles. processingQueueSize
 * counts running tasks; accepting or backing out waits through myHandler until it reaches zero
 * before finishing. Floating buttons launch the camera, and saved output paths let
 * onActivityResult scan or delete the captured files.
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
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.GalleryItem;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.loader.MediaStoreData;
import com.galtaren.webapp.loader.MediaStoreDataLoader;
import com.galtaren.webapp.queue.VideoUploadQueue;
import com.galtaren.webapp.routing.bundles.GalleryActivityBundle;
import com.galtaren.webapp.task.VideoUploadTask;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.ContextualToolbar;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.galtaren.webapp.ui.view.SelectableMediaView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CameraHandler;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.MediaUploader;
import com.galtaren.webapp.util.NetworkCroutonHandler;
import com.galtaren.webapp.util.PremiumAccountManager;
import com.galtaren.webapp.util.logging.Cabin;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GalleryActivity extends BaseActivity<GalleryActivityBundle>
  implements LoaderManager.LoaderCallbacks<List<MediaStoreData>>, ContextualToolbar.Callback {

  // App Specific
  // Gallery related
  private static final String MEDIA_PROCESSOR_THREAD = "media_process_thread";
  /**
   * Column projection for video thumbnail queries: the row id and the file path column.
   */
  private static final String[] VIDEOTHUMBNAIL_TABLE = new String[]{MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};
  public static final String EXTRA_SELECTED_IMAGES = "preselected-images";
  public static final String EXTRA_SELECTED_VIDEOS = "preselected-videos";
  public static final String EXTRA_LAUNCH_DIRECT_PHOTO = "launch-photo";
  public static final String EXTRA_LAUNCH_DIRECT_VIDEO = "launch-video";
  public static final int REQUEST_CODE = 1;
  /**
   * Keys under which the result Intent carries the chosen lists; only the images and videos keys
   * are written in this class.
   */
  public static final String RESPONSE_SELECTED_ITEMS = "selected-items", RESPONSE_SELECTED_IMAGES = "selected-images", RESPONSE_SELECTED_VIDEOS = "selected-videos";
  private Context mContext;
  private ImageAdapter mAdapter;
  // Views
  @InjectView(R.id.crouton_container)
  LinearLayout croutonContainer;
  @InjectView(R.id.etoolbar)
  ExtendedToolbar mExtendedToolbar;
  /**
   * Contextual toolbar built in configureCab. It is shown whenever an id is added to the selection
   * and hidden when the selection becomes empty.
   */
  ContextualToolbar cab;
  @InjectView(R.id.photo_grid)
  StickyGridHeadersGridView gridview;
  @InjectView(R.id.fab_photo)
  FloatingActionButton buttonPhoto;
  @InjectView(R.id.fab_video)
  FloatingActionButton buttonVideo;
  @InjectView(R.id.fab_overlay)
  View mFabOverlay;
  @InjectView(R.id.toolbar)
  Toolbar toolbar;
  @InjectView(R.id.fab_trap)
  LinearLayout mFabTrap;
  @InjectView(R.id.fab)
  FloatingActionsMenu fab;

  private NetworkCroutonHandler networkCroutonHandler;
  private File photoOutputFile, videoOutputFile;
  /**
   * Date sections in display order, kept in step with the keys of galleryItems: both are cleared
   * together in onLoadFinished and gain an entry together in addToMap.
   */
  private List<Header> headers = new ArrayList<>();
  private List<Header> header = new ArrayList<>();
  /**
   * Maps a day label to the items filed under it. It tells addToMap whether a label already has a
   * header and whether an item is already listed.
   */
  private HashMap<String, ArrayList<MediaStoreData>> galleryItems = new HashMap<>();
  private GaltarenClient galtaren;
  /**
   * Processed records for the current picks, returned to the caller. Entries are added on the main
   * thread after background processing and removed by localId.
   */
  private ArrayList<Image> mPhotoFiles = new ArrayList<>();
  private ArrayList<Video> mVideoFiles = new ArrayList<>();
  /**
   * MediaStore row ids of the selected items in tap order. A cell's badge shows its 1-based index
   * here, so for [42, 7] the item with row id 7 shows 2.
   */
  private ArrayList<Long> mSelectedItems = new ArrayList<>();
  /**
   * Tracks whether the dim overlay behind the button menu is showing; only toggleFabOverlay
   * changes it.
   */
  private boolean mFabOverlayShown = false;
  //for processing images
  private Handler myHandler;
  /**
   * Number of processing tasks started and not yet finished. It is raised in onPreExecute and
   * lowered in onPostExecute, both on the main thread.
   */
  private int processingQueueSize;
  private PremiumAccountManager mPremiumAccountManager;
  // Video upload Queue
  private VideoUploadQueue videoUploadQueue;
  private Activity activity;
  /**
   * Grid column width in pixels from calculateGridColumns; the adapter gives new cells this width
   * and height.
   */
  private int convertedDps;

  @Override
  public Loader<List<MediaStoreData>> onCreateLoader(int i, Bundle bundle) {
    Log.e("FETCH_MEDIA", "START");
    return new MediaStoreDataLoader(this);
  }

  /**
   * Current load result, which the adapter reads by position and the preloader also returns. It is
   * replaced on each load, not merged.
   */
  private List<MediaStoreData> data = new ArrayList<>();

  @Override
  public void onLoadFinished(Loader<List<MediaStoreData>> listLoader, List<MediaStoreData> mediaStoreDatas) {
    Log.e("FETCH_MEDIA", "DONE");

    data = mediaStoreDatas;

    galleryItems.clear();
    headers.clear();

    // Day label made of weekday, month and day of month. Items taken on the same calendar day get
    // the same label and so the same header.
    DateTimeFormatter dtf = DateTimeFormat.forPattern("EEEE, MMM dd");
    Log.e("FETCH_MEDIA", "ADD TO MAP");

    for (MediaStoreData dataItem : mediaStoreDatas) {
      addToMap(new DateTime(dataItem.dateTaken).toString(dtf), dataItem);
    }
    Log.e("FETCH_MEDIA", "ADDED TO MAP");

    // Sorts sections newest first, by the time of the first item filed under each one.
    Collections.sort(headers, new HeaderComparator());
    Log.e("FETCH_MEDIA", "SORTED MAP");

    mAdapter.notifyDataSetChanged();
  }

  /**
   * Files one item under a day label. On first sight of a label it creates a header with count 0;
   * the item is then counted and added only if the label's list does not already contain it, so a
   * repeated item is counted once.
   */
  public void addToMap(String key, MediaStoreData dataItem) {
    if (!galleryItems.containsKey(key)) {
      Header h = new Header();
      h.date = key;
      h.count = 0;
      h.dateTime = new DateTime(dataItem.dateTaken);
      headers.add(h);
      galleryItems.put(key, new ArrayList<MediaStoreData>());
    }
    if (galleryItems.get(key) != null && !galleryItems.get(key).contains(dataItem)) {
      // A header with this label always exists, because one is added whenever a label enters
      // galleryItems. The loop therefore stops at it before running past the end.
      for (int i = 0; i <= headers.size(); i++) {
        if (headers.get(i).date.equals(key)) {
          headers.get(i).count = headers.get(i).count + 1;
          break;
        }
      }
      galleryItems.get(key).add(dataItem);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<MediaStoreData>> listLoader) {

  }

  /**
   * Returns the path to the mini thumbnail image for a photo
   *
   * @param fileId the ID of the photo
   * @return Returns a file path to the thumbnail, or null if there is none
   */
  String getThumbnailPathForLocalFile(long fileId) {

    String thumbnailPath = null;
    Cursor thumbCursor = null;
    try {

      // Asks MediaStore for the mini-kind thumbnail row of this image id. The id is a long, so it
      // is placed into the selection text directly, and only the first matching row is read.
      thumbCursor = this.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
        MediaStore.Images.Thumbnails.IMAGE_ID + " = " + fileId + " AND " + MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND, null, null);

      if (thumbCursor.moveToFirst()) {
        int dataIndex = thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
        thumbnailPath = thumbCursor.getString(dataIndex);
      }
    } finally {
      // Closes the cursor even when the query or the column lookup throws.
      if (thumbCursor != null)
        thumbCursor.close();
    }
    return thumbnailPath;
  }

  /**
   * Returns the row id of the first video whose path matches filePath, or -1 when no row matches.
   * The path is bound as a LIKE pattern, so any % or _ in it acts as a wildcard.
   */
  private long getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
    Uri videosUri = MediaStore.Video.Media.getContentUri("external");
    String[] projection = {MediaStore.Video.VideoColumns._ID};
    Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[]{filePath}, null);

    long videoId;

    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      int columnIndex = cursor.getColumnIndex(projection[0]);
      videoId = cursor.getLong(columnIndex);
      cursor.close();
    } else {
      videoId = -1;
    }

    return videoId;
  }

  /**
   * Same lookup for images, except that it returns 0 rather than -1 when nothing matches.
   */
  private long getPhotoIdFromFilePath(String filePath, ContentResolver contentResolver) {
    long photoId = 0;
    Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] projection = {MediaStore.Images.ImageColumns._ID};
    Cursor cursor = contentResolver.query(photoUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[]{filePath}, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex(projection[0]);
        photoId = cursor.getLong(columnIndex);
      }
      cursor.close();
    }
    return photoId;
  }

  /**
   * Flips the overlay between hidden and shown with a 200 ms fade. It is clickable only while
   * shown, so a hidden overlay does not take taps meant for the grid.
   */
  private void toggleFabOverlay() {
    if (mFabOverlayShown) {
      mFabOverlay.setClickable(false);
      mFabOverlayShown = false;
      mFabOverlay.animate()
        .alpha((float) 0.0)
        .setDuration(200)
        .setInterpolator(new DecelerateInterpolator());
    } else {
      mFabOverlay.setClickable(true);
      mFabOverlayShown = true;
      mFabOverlay.animate()
        .alpha((float) 1.0)
        .setDuration(200)
        .setInterpolator(new DecelerateInterpolator());
    }
  }

  @OnClick(R.id.fab_overlay)
  public void onClickFabOverlay() {
    toggleFabOverlay();
    fab.collapse();
  }

  @OnClick(R.id.fab_trap)
  public void onClickFab() {
    Log.e("FETCH_MEDIA", "TAP FAB");
    fab.toggle();
    toggleFabOverlay();
  }

  @OnClick(R.id.fab_photo)
  public void onClickLaunchPhotoIntent() {
    AnalyticsHelper.getInstance().track("Tap 'camera' (take new photo) button");

    toggleFabOverlay();
    fab.collapse();

    launchPhotoIntent();
  }

  @OnClick(R.id.fab_video)
  public void onClickLaunchVideoIntent() {
    AnalyticsHelper.getInstance().track("Tap 'video' (take new video) button");

    toggleFabOverlay();
    fab.collapse();

    launchVideoIntent();
  }

  //CAB Callback
  @Override
  public boolean onCabAccept() {
    // While tasks are still running, this shows a progress prompt and installs a handler that
    // returns the result only once processingQueueSize is back at 0. Each finishing task pings the
    // handler: with two running, the first ping finds 1 and waits, and the second finds 0 and
    // finishes.
    if (processingQueueSize > 0) {
      final Dialog progressDialog = DialogHelper.makeLoadingPrompt(mContext, getString(R.string.progress_dialog_processing_media));
      progressDialog.show();
      myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 0:
              if (processingQueueSize == 0) {
                if (progressDialog != null && progressDialog.isShowing())
                  progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(RESPONSE_SELECTED_IMAGES, mPhotoFiles);
                for (Image img : mPhotoFiles) {
                  Log.d("contains before:", "" + img.thumb);
                }
                intent.putParcelableArrayListExtra(RESPONSE_SELECTED_VIDEOS, mVideoFiles);
                GalleryActivity.this.setResult(RESULT_OK, intent);
                finish();
              }
              break;
          }
        }
      };
    } else {
      // Nothing is pending, so the current records go back to the caller at once.
      Intent intent = new Intent();
      intent.putParcelableArrayListExtra(RESPONSE_SELECTED_IMAGES, mPhotoFiles);
      intent.putParcelableArrayListExtra(RESPONSE_SELECTED_VIDEOS, mVideoFiles);
      GalleryActivity.this.setResult(RESULT_OK, intent);
      for (Image img : mPhotoFiles) {
        Log.d("contains before no wait:", "" + img.thumb);
      }
      finish();
    }
    return true;
  }

  @Override
  public boolean onCabCancel() {
    // Drops records and ids together so the returned lists match the selection. The redraw then
    // clears every badge.
    if (mPhotoFiles != null) {
      mPhotoFiles.clear();
    }
    if (mVideoFiles != null) {
      mVideoFiles.clear();
    }
    mSelectedItems.clear();
    mAdapter.notifyDataSetChanged();
    return true;
  }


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

    Log.e("FETCH_MEDIA", "PREPARE");

    galtaren = GaltarenClient.getInstance(this);
    setTaskProperties();
    setupContentView();
    // Runs after setContentView so the ids resolve. configureFab, configureToolbar,
    // configureNetwork and configureCab below all read injected views, so they must stay after it.
    ButterKnife.inject(this);
    configureFab();
    configureToolbar();

    // Setup Network watch
    configureNetwork();

    configureCab();

    // RESTORE STATE
    restoreState(savedInstanceState);

    // Gallery Setup
    gridview.setAreHeadersSticky(false);

    // Preload requests mirror the cell request: a MediaStore load, center-cropped to a square one
    // third of the screen width. The signature is built from MIME type, modification date and
    // orientation, so a changed file gets a new cache entry.
    ListPreloader.PreloadModelProvider prov = new ListPreloader.PreloadModelProvider<MediaStoreData>() {

      @Override
      public List<MediaStoreData> getPreloadItems(int position) {
        return data;
      }

      @Override
      public GenericRequestBuilder<?, ?, ?, ?> getPreloadRequestBuilder(MediaStoreData item) {

        MediaStoreSignature signature = null;
        Uri uri = null;
        // Images and videos build the same request. An item of any other type keeps a null uri and
        // signature.
        if (item.type == MediaStoreData.Type.IMAGE) {
          signature = new MediaStoreSignature(item.mimeType, item.dateModified, item.orientation);
          uri = item.uri;
        } else if (item.type == MediaStoreData.Type.VIDEO) {
          signature = new MediaStoreSignature(item.mimeType, item.dateModified, item.orientation);
          uri = item.uri;
        }

        return Glide.with(mContext)
          .loadFromMediaStore(uri)
          .crossFade()
          .signature(signature)
          .centerCrop()
          .override((GraphicsUtil.getScreenWidth(getContext()) / 3), (GraphicsUtil.getScreenWidth(getContext()) / 3))
          .diskCacheStrategy(DiskCacheStrategy.ALL);
      }
    };

    ListPreloader.PreloadSizeProvider sizer = new ListPreloader.PreloadSizeProvider() {
      @Override
      public int[] getPreloadSize(Object item, int adapterPosition, int perItemPosition) {

        // On a screen 1080 pixels wide this is 360, giving 360x360 for every item.
        int dim = (GraphicsUtil.getScreenWidth(getContext()) / 3);
        int[] dims = new int[]{dim, dim};

        return dims;
      }

    };

    gridview.setOnScrollListener(new ListPreloader(prov, sizer, 0));

    // mContext is assigned only here. calculateGridColumns and setupUploadQueue read it, so they
    // must stay after this line.
    mContext = this;
    activity = this;
    mAdapter = new ImageAdapter(this);
    gridview.setAdapter(mAdapter);
    calculateGridColumns();
    setupUploadQueue();
    // Turns any lists handed in through onHandleIntentParcelable into selection ids, so
    // preselected items show their badges once data loads.
    restoreSelectedItems();
    // Starts the media query, whose results arrive in onLoadFinished. Until then data is empty and
    // the grid has no cells.
    getSupportLoaderManager().initLoader(COMBINED_LOADER, null, this);
    mAdapter.notifyDataSetChanged();
    super.hideToolbar();
  }

  public void setupContentView() {
    setContentView(R.layout.activity_gallery);
  }

  public void setupUploadQueue() {
    Gson gson = new GsonBuilder().create();
    // Obtains the queue that processed videos are added to as VideoUploadTask entries.
    videoUploadQueue = VideoUploadQueue.getInstance(mContext, gson);
  }

  /**
   * Appends photo localIds first, then video ones. Restored badges therefore number photos before
   * videos, whatever the original tap order was.
   */
  public void restoreSelectedItems() {
    if (mPhotoFiles != null) {
      for (Image image : mPhotoFiles) {
        addSelectedMediaItem(mSelectedItems.size(), image.localId);
      }
    }
    if (mVideoFiles != null) {
      for (Video video : mVideoFiles) {
        addSelectedMediaItem(mSelectedItems.size(), video.localId);
      }
    }
  }

  public void configureNetwork() {
    // Shows network state messages in croutonContainer. onResume and onPause register and
    // unregister the handler again.
    networkCroutonHandler = new NetworkCroutonHandler(this, croutonContainer);
    networkCroutonHandler.registerEventBus();
    networkCroutonHandler.forceCheck();
  }

  private void configureCab() {
    cab = new ContextualToolbar(this, mExtendedToolbar.getToolbar(), R.id.contextual_toolbar)
      .setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light)
      .setBackgroundColorRes(R.color.galtaren_green)
      .setCloseDrawableRes(R.drawable.ic_clear_white_24dp)
      .setPositiveDrawableRes(R.drawable.ic_done_white_24dp)
      .setPositiveStringRes(R.string.done);
  }

  public void configureToolbar() {
    // The extended toolbar's inner Toolbar serves as the action bar, so its home arrow reaches
    // onOptionsItemSelected as android.R.id.home.
    setSupportActionBar(mExtendedToolbar.getToolbar());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  public void configureFab() {
    // The overlay starts invisible and not clickable, matching the initial false of
    // mFabOverlayShown.
    mFabOverlay.setAlpha((float) 0);
    mFabOverlay.setClickable(false);
    // Replaces the listener on the menu's expand button, so a tap goes through onClickFab, which
    // also toggles the overlay.
    fab.findViewById(R.id.fab_expand_menu_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickFab();
      }
    });
  }

  public void restoreState(Bundle savedInstanceState) {
    // Reads back the capture paths written by onSaveInstanceState, so a recreated activity can
    // still scan or delete those files in onActivityResult.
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

  public void setTaskProperties() {
    // Change name and icon in tasks list
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
      ActivityManager.TaskDescription taskDescription;
      taskDescription = new ActivityManager.TaskDescription("Galtaren", bm, Color.parseColor("#ffffff"));
      setTaskDescription(taskDescription);

      bm.recycle();
    }
  }

  public void calculateGridColumns() {
    // Gallery Grid Setup
    //Getting the Column width depending on screen width
    Configuration config = mContext.getResources().getConfiguration();

    // Widths up to 480 dp get 3 columns and wider ones get 4. For example, 360 dp gives 120 dp
    // columns and 600 dp gives 150 dp columns, each converted to pixels for the grid and the
    // cells.
    int screenWidth = config.screenWidthDp;
    int section;

    if (screenWidth <= 480) {
      section = screenWidth / 3;
    } else {
      section = screenWidth / 4;
    }

    // Get the pixels equivalent to device specific dp
    convertedDps = (int) GraphicsUtil.getPixelsFromDp(this, section);
    gridview.setColumnWidth(convertedDps);

    int i = 3;
    if (screenWidth <= 480) {
      i = 3;
    } else {
      i = 4;
    }
    gridview.setNumColumns(i);
  }

  @Override
  protected void onResume() {

    // Setup Premium Accounts
    mPremiumAccountManager = new PremiumAccountManager(this, galtaren.getCurrentUser());

    // Scanning on resume makes a file written by the camera known to MediaStore. A path left from
    // an earlier capture is scanned again as well.
    if (photoOutputFile != null) {
      MediaScannerConnection.scanFile(this, new String[]{photoOutputFile.getPath()}, null, null);
    }

    if (videoOutputFile != null) {
      MediaScannerConnection.scanFile(this, new String[]{videoOutputFile.toString()}, null, null);
    }

    networkCroutonHandler.registerEventBus();
    networkCroutonHandler.forceCheck();

    // Processing events are handled only between here and onPause, so updates posted while paused
    // do not reach mPhotoFiles.
    EventBusHelper.IMAGE_PROCESSOR_BUS.register(this);
    EventBusHelper.VIDEO_PROCESSOR_BUS.register(this);

    super.onResume();
  }

  @Override
  protected void onPause() {
    networkCroutonHandler.cancelAllCroutons();
    networkCroutonHandler.unregisterEventBus();

    EventBusHelper.IMAGE_PROCESSOR_BUS.unregister(this);
    EventBusHelper.VIDEO_PROCESSOR_BUS.unregister(this);
    super.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Recomputes the column count and width, because screenWidthDp changes with rotation.
    calculateGridColumns();
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Swaps in the updated Image for the record with the same uuid. An event for a record not in
   * mPhotoFiles changes nothing.
   */
  public void onEventMainThread(EventBusHelper.ImageProcessedEvent event) {
    Image image = event.image;
    Log.e("ImageProcessor", "== Image Processed ==");
    Log.e("ImageProcessor", "Thumb: " + image.thumb.getPath());
    for (int i = 0; i < mPhotoFiles.size(); i++) {
      if (mPhotoFiles.get(i).uuid.equals(image.uuid)) {
        mPhotoFiles.set(i, image);
        break;
      }
    }
  }

  /**
   * Same replacement by uuid for upload events, so the list returned to the caller holds the
   * latest record.
   */
  public void onEventMainThread(EventBusHelper.ImageUploadedEvent event) {
    Image image = event.image;
    Log.e("ImageProcessor", "== Image Processed ==");
    Log.e("ImageProcessor", "Thumb: " + image.thumb.getPath());
    for (int i = 0; i < mPhotoFiles.size(); i++) {
      if (mPhotoFiles.get(i).uuid.equals(image.uuid)) {
        mPhotoFiles.set(i, image);
        break;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // Saves only the capture paths; the selection lists are not written to the bundle here.
    super.onSaveInstanceState(bundle);
    if (videoOutputFile != null) {
      bundle.putString("videoOutputFilePath", videoOutputFile.getAbsolutePath());
    }

    if (photoOutputFile != null) {
      bundle.putString("photoOutputFilePath", photoOutputFile.getAbsolutePath());
    }
  }

  /**
   * Feeds the sticky-header grid: cells come from data by position, and sections come from
   * headers. The grid uses each header's count to split positions into the run shown under that
   * header.
   */
  public class ImageAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;

    public ImageAdapter(Context c) {
      mContext = c;
      inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
      return data.size();
    }

    /**
     * The grid reads data directly, so no item object or stable id is exposed through the adapter.
     */
    @Override
    public Object getItem(int i) {

      return null;
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      SelectableMediaView view;

      if (convertView == null) { // if it's not recycled, set layoutParams
        view = new SelectableMediaView(mContext);
        // New cells are square, at the column width from calculateGridColumns.
        view.setLayoutParams(new RelativeLayout.LayoutParams(convertedDps, convertedDps));
      } else {
        view = (SelectableMediaView) convertView;
      }

      // A recycled cell may still show another item's badge or runtime, so it is cleared before
      // reuse.
      view.resetView();

      Log.e("GalleryItemCounter", "Position[" + position  + "] Items[" + getCount() + "] Headers[" + getNumHeaders() + "] Data[" + data.size() + "]");

      // The badge number is the 1-based tap order of this row id. Unselected cells get 0 and the
      // off state.
      if (mSelectedItems.contains(data.get(position).rowId)) {
        view.setCount(mSelectedItems.indexOf(data.get(position).rowId) + 1);
        view.setState(true);
      } else {
        view.setCount(0);
        view.setState(false);
      }

      if (data.get(position).type == MediaStoreData.Type.IMAGE) {

        MediaStoreSignature signature = new MediaStoreSignature(data.get(position).mimeType, data.get(position).dateModified, data.get(position).orientation);

        // Thumbnails request the same square size and signature as the preloader.
        view.setThumbnail(
          data.get(position).uri,
          signature,
          (GraphicsUtil.getScreenWidth(getContext()) / 3),
          (GraphicsUtil.getScreenWidth(getContext()) / 3)
        );

      } else if (data.get(position).type == MediaStoreData.Type.VIDEO) {
        MediaStoreSignature signature = new MediaStoreSignature(data.get(position).mimeType, data.get(position).dateModified, data.get(position).orientation);
        view.setThumbnail(
          data.get(position).uri,
          signature,
          (GraphicsUtil.getScreenWidth(getContext()) / 3),
          (GraphicsUtil.getScreenWidth(getContext()) / 3)
        );
        // Only video cells show a runtime.
        view.setRuntime(data.get(position).duration);
      }

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view2) {
          Log.e("PremiumGallery", "Photo Click");
          Log.i("GalleryItemClick", "Pre Count [" + mSelectedItems.size() + "]");
          Log.i("GalleryItemClick", "[0] onClick");
          // The cell's new state decides the action. When switchState returns true, the item goes
          // through the limit checks to be added; otherwise its records and id are removed. The
          // redraw then renumbers every badge.
          if (view.switchState()) {
            Log.i("GalleryItemClick", "[1] Add");
            addSelectedMediaItem(data.get(position));
          } else {
            Log.i("GalleryItemClick", "[1] Remove");
            removeSelectedMediaItem(data.get(position));
          }
          Log.i("GalleryItemClick", "Post Count [" + mSelectedItems.size() + "]");
          mAdapter.notifyDataSetChanged();
        }
      });

      return view;
    }

    @Override
    public int getCountForHeader(int i) {
      // Item count for section i, after the duplicate check in addToMap.
      return headers.get(i).count;
    }

    @Override
    public int getNumHeaders() {

      return headers.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.galler_header_view, parent, false);
      }
      TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
      // Shows the section's day label.
      tv.setText(headers.get(position).date);
      return convertView;
    }
  }


  //Media Processing Helper Methods
  private void showCAB() {
    cab.show(this);
  }

  private void hideCAB() {
    cab.hide();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home returns RESULT_CANCELED without the selection, unlike back, which returns the selection
    // when there is one. Every menu item reports as handled.
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        setResult(RESULT_CANCELED);
        finish();
        break;
    }

    return true;
  }

  @Override
  void initUIData() {

  }

  @Override
  void initUIValues() {
    super.hideToolbar();
  }

  @Override
  void onHandleIntentParcelable(GalleryActivityBundle data) {
    // Either launch flag starts capture at once. Preselected lists replace the empty defaults so
    // that restoreSelectedItems can mark them.
    if (data != null) {
      if (data.getDirectLaunchPhoto()) {
        launchPhotoIntent();
      }
      if (data.getDirectLaunchVideo()) {
        launchVideoIntent();
      }

      if (data.getSelectedImages() != null) {
        mPhotoFiles = data.getSelectedImages();
      }
      if (data.getSelectedVideos() != null) {
        mVideoFiles = data.getSelectedVideos();
      }
    }
  }

  private void launchPhotoIntent() {
    // Cleared first, so a failed file creation leaves null rather than the path of an earlier
    // capture.
    photoOutputFile = null;
    try {
      photoOutputFile = CameraHandler.createExternalImageFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    Intent intent = CameraHandler.getPhotoIntent(this, photoOutputFile);

    if (intent != null) {
      // Add this to the Android gallery
      CameraHandler.updateAndroidGallery(this, photoOutputFile.getPath());

      // The result comes back in onActivityResult. There the file is scanned, or deleted if the
      // capture was cancelled and left it empty.
      startActivityForResult(intent, CameraHandler.REQUEST_IMAGE_CAPTURE);
    }
  }

  private void launchVideoIntent() {
    // A direct launch gets here from super.onCreate, before onCreate sets galtaren.
    mPremiumAccountManager = new PremiumAccountManager(this, GaltarenClient.getInstance(this).getCurrentUser());
    videoOutputFile = null;

    try {
      videoOutputFile = CameraHandler.createExternalVideoFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Capture starts only when there is an output file and a manager to supply the video limit
    // that is passed into the intent.
    if (videoOutputFile != null && mPremiumAccountManager != null) {
      Intent intent = CameraHandler.getVideoIntent(this, videoOutputFile, mPremiumAccountManager.getVideoLimit());

      if (intent != null) {
        // Add this to the Android gallery
        CameraHandler.updateAndroidGallery(this, videoOutputFile.getPath());

        startActivityForResult(intent, CameraHandler.REQUEST_VIDEO_CAPTURE);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back with a selection behaves like accept, including waiting for running tasks; with no
    // selection it cancels.
    if (mSelectedItems.size() > 0) {
      if (processingQueueSize > 0) {
        final Dialog progressDialog = DialogHelper.makeLoadingPrompt(mContext, getString(R.string.progress_dialog_processing_media));
        progressDialog.show();
        myHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            switch (msg.what) {
              case 0:
                if (processingQueueSize == 0) {
                  if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                  Intent intent = new Intent();
                  intent.putParcelableArrayListExtra(RESPONSE_SELECTED_IMAGES, mPhotoFiles);
                  intent.putParcelableArrayListExtra(RESPONSE_SELECTED_VIDEOS, mVideoFiles);
                  GalleryActivity.this.setResult(RESULT_OK, intent);
                  finish();
                }
                break;
            }
          }
        };
      } else {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(RESPONSE_SELECTED_IMAGES, mPhotoFiles);
        intent.putParcelableArrayListExtra(RESPONSE_SELECTED_VIDEOS, mVideoFiles);
        GalleryActivity.this.setResult(RESULT_OK, intent);
        finish();
      }
    } else {
      GalleryActivity.this.setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Both paths are scanned on every result, whatever the request code is.
    super.onActivityResult(requestCode, resultCode, intent);
    // Have the MediaScanner pick up any newly captured files

    if (photoOutputFile != null) {
      MediaScannerConnection.scanFile(this, new String[]{photoOutputFile.getPath()}, null, null);
    }

    if (videoOutputFile != null) {
      MediaScannerConnection.scanFile(this, new String[]{videoOutputFile.toString()}, null, null);
    }

    if (resultCode == RESULT_CANCELED) {

      // Cleanup if there's an empty video file, then request the MediaScanner scans the Gallery again
      // to remove it from the Gallery.
      Log.i("GalleryCleanup", "Delete Video?");
      // The test is zero length, so a cancelled capture that did write data is kept.
      if (videoOutputFile != null && videoOutputFile.exists() && videoOutputFile.length() == 0) {
        Log.i("GalleryCleanup", "Delete Video");
        try {
          videoOutputFile.getCanonicalFile().delete();
        } catch (IOException e) {
          e.printStackTrace();
        }

        MediaScannerConnection.scanFile(this, new String[]{videoOutputFile.toString()}, null, null);
      }

      // Cleanup if there's an empty photo file, then request our MediaScanner scans the Gallery again
      // to remove it from the Gallery
      Log.i("GalleryCleanup", "Delete Photo?");
      if (photoOutputFile != null && photoOutputFile.exists() && photoOutputFile.length() == 0) {
        Log.i("GalleryCleanup", "Delete Photo");
        try {
          boolean deleted = photoOutputFile.getCanonicalFile().delete();
          Log.i("GalleryCleanup", "Photo Deleted [" + String.valueOf(deleted) + "]");
        } catch (IOException e) {
          Log.i("GalleryCleanup", "IOException");
          e.printStackTrace();
        }

        MediaScannerConnection.scanFile(this, new String[]{photoOutputFile.toString()}, null, null);
      }
    }
  }


  // Methods for interacting with the list of currently selected items (photos and videos)
  private void addSelectedMediaItem(MediaStoreData item) {
    // A new manager is built from the current user on every tap, so limits are read afresh each
    // time.
    mPremiumAccountManager = new PremiumAccountManager(this, galtaren.getCurrentUser());
    // check if we went over the attachment limit
    if (mSelectedItems.size() + 1 > mPremiumAccountManager.getAttachmentLimit()) {
      // Over the limit: for example, with a limit of 10 and 10 already selected, 11 > 10 lands
      // here. The id has not been added, so the removals below only drop any record and refresh
      // the grid, which turns the tapped cell back off.
      if (!mPremiumAccountManager.hasPremium()) {

        AnalyticsHelper.getInstance().track("Gallery: Non-premium user tapped 11th photo");

        // is not premium and doesn't have a trial go offer trial
        PremiumAccountManager premiumManager = new PremiumAccountManager(this, galtaren.getCurrentUser());
        // The decision waits for in-app purchase setup. If a trial is assigned, the item stays
        // unselected; otherwise the go-premium dialog appears.
        premiumManager.initIAP(this, new PremiumAccountManager.IAPSetupListener() {
          @Override
          public void onSetupComplete(boolean success) {

            if (!galtaren.getCurrentUser().premiumTrialUsed && success) {
              AnalyticsHelper.getInstance().track("Gallery: Free trial alert appeared");

              // inform user of trial
              mPremiumAccountManager.assignTrial(galtaren.getCurrentUser());
            } else {
              // the user has already used trial return to go premium dialog
              showAttachmentLimitDialog();
              removeSelectedMediaItem(item);
            }
          }
        });
      } else {
        AnalyticsHelper.getInstance().track("Gallery: Premium user tapped 101st photo");
        // Premium user has exceeded attachment limit
        showAttachmentLimitCrouton();
        removeSelectedMediaItem(item);
      }
    } else {
      // The id is added before the video length check so the badge appears at once. A video over
      // the limit is removed again in the branches below.
      addSelectedMediaItem(mSelectedItems.size(), item.rowId);
      // duration / 1000 turns, for example, 16000 into 16 before it is compared with
      // getVideoLimit.
      if (item.type == MediaStoreData.Type.VIDEO && (item.duration / 1000) > mPremiumAccountManager.getVideoLimit()) { // check for video length limit
        if (mPremiumAccountManager.hasPremium()) {
          AnalyticsHelper.getInstance().track("Gallery: Premium user tapped 5+ min video");

          // premium user
          showVideoLimitCrouton();
          removeSelectedMediaItem(item);
        } else {
          AnalyticsHelper.getInstance().track("Gallery: Non-premium user tapped 15+ second video");

          // non-premium user
          // is not premium and doesn't have a trial go offer trial
          PremiumAccountManager premiumManager = new PremiumAccountManager(this, galtaren.getCurrentUser());
          // Assigning a trial keeps the id selected. Otherwise the go-premium dialog shows, and
          // the id and any record are removed.
          premiumManager.initIAP(this, new PremiumAccountManager.IAPSetupListener() {
            @Override
            public void onSetupComplete(boolean success) {
              if (!galtaren.getCurrentUser().premiumTrialUsed && success) {
                AnalyticsHelper.getInstance().track("Gallery: Free trial alert appeared");

                // inform user of trial
                mPremiumAccountManager.assignTrial(galtaren.getCurrentUser());
              } else {
                // the user has already used trial return to go premium dialog
                showVideoLimitDialog();
                removeSelectedMediaItem(item);
              }
            }
          });
        }
      } else {
        // Processes the pick off the main thread. result starts as success and is set to fail by
        // the IOException handlers below or by any other exception.
        new AsyncTask<Void, Void, Integer>() {

          private static final int RESULT_SUCCESS = 1;
          private static final int RESULT_FAIL = 2;
          private static final int RESULT_FAIL_VIDEO_LENGTH = 3;
          private static final int RESULT_UNKNOWN = 0;
          private int result = RESULT_SUCCESS;

          @Override
          protected void onPreExecute() {
            Log.i("NewPhoto", "Process Video Pre");
            Log.i("GalleryItem", "[3] Add");
            // Counted on the main thread before the work starts, so onCabAccept or back already
            // sees this item as pending.
            processingQueueSize += 1;
            Log.e("ProcessingQueue", "Pre Size [" + processingQueueSize + "]");
          }

          @Override
          protected Integer doInBackground(Void... voids) {

            Cabin.log(4, "MediaProcessor", "Begin processing media item");
            Log.i("GalleryItem", "[5] Begin background");
            Log.i("NewPhoto", "Process Video Do");
            try {

              if (item.type == MediaStoreData.Type.IMAGE) {
                Cabin.log(4, "MediaProcessor", "Media Type [Image]");

                Log.i("GalleryItem", "[6] New File");
                Cabin.log(4, "MediaProcessor", "Media File [%s]", item.filePath);
                File externalImage = new File(item.filePath);

                // Determine photo dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image bounds, without allocating pixels.
                options.inJustDecodeBounds = true;

                Log.i("GalleryItem", "[7] Decode");
                BitmapFactory.decodeFile(externalImage.getAbsolutePath(), options);

                Cabin.log(4, "MediaProcessor", "Bitmap Decoded");

                CameraHandler.getExifInterface(externalImage);

                int photoHeightMax = 260; // min
                float scaleFactor = item.height / photoHeightMax;
                Math.round(item.width / scaleFactor);

                // Target width is 1080, with the height scaled to keep the aspect. For example, a
                // 4000x3000 item gives a factor of 3.704 and a height of 810.
                int trueThumbWidth = 1080;
                float imageFactor = (float) item.width / (float) trueThumbWidth;
                int trueThumbHeight = Math.round((float) item.height / imageFactor);
                int truePhotoRotation = CameraHandler.getExifRotation(externalImage);
                float picasaRatio;

                // Determine the correct orientation and final ratio (height / width)
                if (truePhotoRotation == 90 || truePhotoRotation == 270) {
                  // Rotated photos invert the ratio. For 1080x810, a rotation of 90 or 270 gives
                  // 1080/810*100 = 133.3; any other rotation gives 810/1080*100 = 75.
                  picasaRatio = (float) trueThumbWidth / trueThumbHeight * 100;
                } else {
                  picasaRatio = (float) trueThumbHeight / trueThumbWidth * 100;
                }

                Cabin.log(4, "MediaProcessor", "Media Dimensions [w: %s h: %s r: %s]", trueThumbWidth, trueThumbHeight, picasaRatio);
                Cabin.log(4, "MediaProcessor", " Ratios");


                // The record starts with the external file, path and target size; later steps swap
                // in the internal copy and the thumbnail.
                Image image = new Image();
                image.generateUUID();
                image.file = externalImage;
                image.url = item.filePath;
                image.ratio = picasaRatio;
                image.width = trueThumbWidth;
                image.height = trueThumbHeight;
                image.localId = item.rowId;

                new File(item.filePath);

                Cabin.log(4, "MediaProcessor", "Original File");

                Cabin.log(4, "MediaProcessor", "Image Object [%s]", image.toString());

                // get() blocks until Glide delivers a bitmap within the target width and height,
                // which is why this runs in doInBackground. The listener only logs failures and
                // returns false, so Glide's own handling continues.
                Bitmap mBmp = Glide
                  .with(mContext)
                  .loadFromMediaStore(item.uri)
                  .asBitmap()
                  .listener(new RequestListener<Uri, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                      Cabin.log(4, "MediaProcessor", "Glide Exception [%s %s]", e.getLocalizedMessage(), model.toString());
                      return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                      return false;
                    }
                  })
                  .into(trueThumbWidth, trueThumbHeight).get();

                Cabin.log(4, "MediaProcessor", "Bitmap decoded");

                File scaledExternalImage = null;
                try {
                  // A mutable copy of the bitmap is written to an internal file that becomes the
                  // record's thumbnail.
                  scaledExternalImage = CameraHandler.createInternalImageFile(mContext, mBmp.copy(mBmp.getConfig(), true));
                } catch (IOException e) {
                  result = RESULT_FAIL;
                  e.printStackTrace();
                  Cabin.log(4, "MediaProcessor", "Media Processing Failed [%s]", e.getLocalizedMessage());
                }

                Cabin.log(4, "MediaProcessor", "External image created");

                // The original is copied into internal storage, and the record then points to that
                // copy instead of the external path.
                File internalImageCopy = CameraHandler.createInternalCopy(mContext, item.filePath);

                image.file = internalImageCopy;
                // The recorded file size is that of the scaled thumbnail file.
                image.filesize = (int) scaledExternalImage.length();

                image.url = internalImageCopy.getAbsolutePath();
                image.thumb = scaledExternalImage;

                // The lists are only touched on the main thread.
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    mPhotoFiles.add(image);
                  }
                });

                Cabin.log(4, "MediaProcessor", "image added %s", image.thumb);

                Cabin.log(4, "MediaProcessor", "[12] Saving image to db");
                // Save photo to database
                galtaren.insertImage(image);

                Cabin.log(4, "MediaProcessor", "[13] Add image to queue");

                Cabin.log(4, "MediaProcessor", "Media Processor: Upload Image");
                // Upload starts only after the record has been saved to the database.
                MediaUploader.uploadImage(getApplicationContext(), image);
              } else if (item.type == MediaStoreData.Type.VIDEO) {

                Cabin.log(4, "MediaProcessor", "Media type Video");

                // Media is a video
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mContext, item.uri);

                // The retrieved frame's size gives the ratio. For example, a frame 1920 wide and
                // 1080 high gives 1080/1920*100 = 56.25.
                Bitmap bmp = retriever.getFrameAtTime();
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                bmp.recycle();

                float videoRatio = ((float) height / (float) width) * 100;

                Video video = new Video();
                video.generateUUID();
                video.localFile = new File(item.filePath);
                video.ratio = videoRatio;
                // Video records keep the MediaStore size and duration and point at the original
                // file.
                video.filesize = item.fileSize;
                video.localId = item.rowId;
                video.runtime = item.duration;

                Bitmap mBmp = null;
                // Blocking load of an image for the item, within 1080x1080, used as the thumbnail.
                mBmp = Glide
                  .with(mContext)
                  .loadFromMediaStore(item.uri)
                  .asBitmap()
                  .into(1080, 1080).get();

                File scaledExternalImage = null;
                try {
                  scaledExternalImage = CameraHandler.createInternalImageFile
                    (mContext, mBmp);
                } catch (IOException e) {
                  result = RESULT_FAIL;
                  e.printStackTrace();
                }

                // If writing the thumbnail failed, the path stays unset and result is already
                // marked as failed.
                if (scaledExternalImage!=null) {
                  video.localThumbnail = scaledExternalImage.getAbsolutePath();
                }
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    mVideoFiles.add(video);
                  }
                });
                Log.d("image path","path "+video.localThumbnail);
                galtaren.insertVideo(video);
                // The video is stored first, then queued for upload by its uuid and file.
                videoUploadQueue.add(new VideoUploadTask(video.uuid, video.localFile));
              }
            } catch (Exception ex) {
              Cabin.log(4, "MediaProcessor", ex, "Media Processing Failed");
              ex.printStackTrace();
              result = RESULT_FAIL;
            }
            return result;
          }

          @Override
          protected void onPostExecute(Integer result) {
            Log.i("GalleryItem", "[14] Background job done");
            Log.i("NewPhoto", "Process Video Post");
            // Clears any crouton already on screen before the error crouton may be shown.
            Crouton.cancelAllCroutons();
            // Drops the id and its record if processing failed or the user deselected the item
            // meanwhile. Either way the error crouton is shown.
            if (result != RESULT_SUCCESS || !mSelectedItems.contains(item.rowId)) {
              removeSelectedMediaItem(item);

              Crouton.makeText(GalleryActivity.this.activity, getString(R.string.error_processing_media), Style.ALERT, croutonContainer).show();
            }
            // Lowered before the message is sent, so the waiting handler sees 0 after the last
            // task.
            processingQueueSize -= 1;

            // notify a waiting handler that an item finished processing
            if (myHandler != null) {
              myHandler.sendEmptyMessage(0);
            }
            Log.i("GalleryItem", "[15] Ended");
            Log.e("ProcessingQueue", "Post Size [" + processingQueueSize + "]");
          }
        }.execute();
      }
    }
  }

  /**
   * Shown when a user without premium goes over the attachment limit and no trial is assigned.
   */
  private void showAttachmentLimitDialog() {
    AnalyticsHelper.getInstance().track("Gallery: Go premium alert appeared");

    MaterialDialog dialog = DialogHelper.makePremiumAttachmentLimitDialog(this, this.galtaren.getCurrentUser());
    dialog.show();
  }

  /**
   * Shown to premium users who go over the attachment limit.
   */
  private void showAttachmentLimitCrouton() {
    Crouton.makeText(this.activity, R.string.premium_user_photo_upload_limit_toast_title, Style.ALERT, croutonContainer).show();
  }

  /**
   * Shown for a non-premium pick over the video limit when no trial is assigned.
   */
  private void showVideoLimitDialog() {
    AnalyticsHelper.getInstance().track("Gallery: Go premium alert appeared");

    MaterialDialog dialog = DialogHelper.makePremiumVideoLimitDialog(this, this.galtaren.getCurrentUser());
    dialog.show();
  }

  /**
   * Shown to premium users who pick a video over the limit.
   */
  private void showVideoLimitCrouton() {
    Crouton.makeText(this.activity, R.string.premium_user_video_time_limit_prompt_title, Style.ALERT, croutonContainer).show();
  }

  /**
   * Inserts at index. Every caller passes the current size, so ids append in tap order. The CAB is
   * shown on each add.
   */
  private void addSelectedMediaItem(int index, long id) {
    Log.i("GalleryItem", "[4] Select");
    mSelectedItems.add(index, id);
    showCAB();
  }

  /**
   * Drops the first photo record and the first video record with this row id, then the id itself.
   * The CAB is hidden when nothing is left.
   */
  private void removeSelectedMediaItem(MediaStoreData item) {
    for (int i = 0; i < mPhotoFiles.size(); i++) {
      if (mPhotoFiles.get(i).localId == item.rowId) {
        mPhotoFiles.remove(i);
        break;
      }
    }

    for (int i = 0; i < mVideoFiles.size(); i++) {
      if (mVideoFiles.get(i).localId == item.rowId) {
        mVideoFiles.remove(i);
        break;
      }
    }

    // Removes by value: the Long is matched with equals, so one occurrence of this id is removed,
    // and nothing happens if it is absent.
    mSelectedItems.remove(Long.valueOf(item.rowId));

    if (mSelectedItems.size() == 0) {
      hideCAB();
    }

    mAdapter.notifyDataSetChanged();
  }


  /**
   * One date section: its label, the time used to order it, and how many items it covers.
   */
  private class Header {
    private String date;
    private DateTime dateTime;
    private int count;
  }

  public class HeaderComparator implements Comparator<Header> {

    @Override
    public int compare(Header lhs, Header rhs) {
      // The arguments are reversed, so later dates sort first.
      return rhs.dateTime.compareTo(lhs.dateTime);
    }
  }

  public class CustomComparator implements Comparator<GalleryItem> {

    /**
     * Orders newest first by dateTaken, in the same way as HeaderComparator.
     */
    public int compare(GalleryItem o1, GalleryItem o2) {
      return o2.dateTaken.compareTo(o1.dateTaken);
    }
  }

  /**
   * Loader ids; only COMBINED_LOADER is passed to initLoader in this class.
   */
  private static final int PHOTO_LOADER = 0;
  private static final int VIDEO_LOADER = 1;
  private static final int COMBINED_LOADER = 2;
}
