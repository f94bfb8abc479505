/*
 * Shows one family's stories as a paged list with a composer in its header, imports media that
 * other apps share in, and posts new stories to one or more chosen families. onResume calls
 * fetchFamilyTimeline, whose requests return through attemptFetchTimeline into handleTimelineData;
 * the same data can also arrive as a TimelineUpdateEvent. Both paths store mTimeline, feed
 * mStoryAdapter and hand new item positions to mIANHandler. Push and local events add, update or
 * remove stories and comments in the adapter. Composer state lives in mPhotoFiles, mVideoFiles,
 * mFamiliesToShare and the edit text, and postStory copies and then clears it. Injected views
 * exist only after ButterKnife.inject in onActivityCreated, and bus subscriptions only between
 * onResume and onPause.
 */
package com.galtaren.webapp.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.galtaren.webapp.R;
import com.galtaren.webapp.adapter.PostIdeasAdapter;
import com.galtaren.webapp.adapter.StoryArrayAdapter;
import com.galtaren.webapp.api.galtaren.CancelableCallback;
import com.galtaren.webapp.api.galtaren.NotificationHandler;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.StoryDeserializer;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.TimelineItem;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.api.galtaren.wrapper.NotificationWrapper;
import com.galtaren.webapp.nux.NuxPresenter;
import com.galtaren.webapp.nux.component.overlay.IGalleryOverlayAnchorViewHolder;
import com.galtaren.webapp.queue.StoryUploadQueue;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.GalleryActivityBundle;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.FamilyBarView;
import com.galtaren.webapp.ui.view.NewAttachmentImageView;
import com.galtaren.webapp.ui.view.NewContentView;
import com.galtaren.webapp.ui.view.TimelineListView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CameraHandler;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.IANHandler;
import com.galtaren.webapp.util.ImageUtil;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.MediaUploader;
import com.galtaren.webapp.util.NetworkCroutonHandler;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.ShareHelper;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.SupportHelper;
import com.galtaren.webapp.util.logging.Cabin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Methods of TimelineActivity are reached through casts of mActivity throughout, so the fragment
 * works only inside that activity. The host must also implement OnFragmentInteractionListener,
 * which onAttach checks. As an IGalleryOverlayAnchorViewHolder it hands out the attachment button
 * as the anchor view.
 */
public class TimelineFragment extends ListFragment implements IGalleryOverlayAnchorViewHolder {

    /**
     * API client singleton taken in onCreate. Every network call, the cached current user and the
     * family lists used by the share panel and the post button come from it.
     */
    private GaltarenClient galtaren;
    /**
     * Set from getActivity in onCreate, which runs after onAttach, so it is non-null from then on.
     * Many methods cast it further to TimelineActivity for the toolbar and header bar.
     */
    private ActionBarActivity mActivity;

    /**
     * Assigned in onAttach, where a host that does not implement the interface causes a
     * ClassCastException, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private TimelineFragment fragment;

    /**
     * Static, so one launch intent is shared by every instance. Each newInstance or setIntent call
     * replaces it, and handleShareIntents and handleNUXIntent read whichever was stored last.
     */
    private static Intent mLaunchIntent;

    /**
     * Ids of the families the next post goes to. Share panel checkboxes add and remove ids, the
     * one-family path of onClickRevealPostPanel adds the only family, and onClickPostStory passes
     * the set to postStory. Because it is a set, adding the same id twice leaves a single entry.
     */
    private Set<String> mFamiliesToShare = new HashSet<>();

    public SlidingUpPanelLayout slidingPanelContainer;
    /**
     * List header that holds the composer. Its top padding is the composer offset:
     * triggerComposerOffset animates it to 0 and resetComposerOffset animates it back below the
     * toolbar.
     */
    LinearLayout composeView;
    LinearLayout composerContainer;
    /**
     * List footer, shown by the scroll listener while a next page is loading and hidden when
     * timeline data arrives.
     */
    LinearLayout footerView;

    // ============= Views ============== //

    @InjectView(android.R.id.list)
    TimelineListView mListView;

    @InjectView(R.id.composer_panel)
    LinearLayout composePanel;
    /**
     * Second sliding panel, holding the post ideas list. Its slide listener in onActivityCreated
     * switches toolbar auto-hide and the ideas overlay.
     */
    @InjectView(R.id.sliding_layout_post_ideas)
    public SlidingUpPanelLayout slidingPostIdeasPanel;

    /**
     * Covers the screen while the share panel is expanded. Its touch listener, set in
     * onClickRevealPostPanel, collapses the panel on any touch.
     */
    @InjectView(R.id.composer_panel_overlay)
    LinearLayout layoutPanelOverlay;

    /**
     * Overlay for the ideas panel. It is shown when that panel expands, or once after a first post
     * arrives in addStoryToTimeline.
     */
    @InjectView(R.id.composer_panel_overlay_ideas)
    LinearLayout layoutPanelIdeasOverlay;

    /**
     * Post body. Each change runs onTextChangedPostEditText, so setText calls elsewhere also
     * reveal or hide the submit area.
     */
    @InjectView(R.id.edit_new_post)
    EditText newPostEditText;

    /**
     * Tapping it posts through onClickPostStory; it is also the drag handle of both sliding
     * panels.
     */
    @InjectView(R.id.button_post)
    Button btnPostStory;

    @InjectView(R.id.fab)
    FloatingActionButton mFabButton;

    @InjectView(R.id.button_cancel)
    Button cancelButton;

    /**
     * Reveals the share panel or posts straight away, as decided in onClickRevealPostPanel. Its
     * label reads as a plain post when the user has exactly one family and as post-to otherwise.
     */
    @InjectView(R.id.button_submit)
    Button postToButton;

    @InjectView(R.id.button_attachment)
    Button attachmentButton;

    @InjectView(R.id.crouton_container)
    LinearLayout croutonContainer;

    /**
     * Progress text. onActivityCreated hides it, but fetchFamilyTimeline and the timeline handlers
     * still set its text.
     */
    @InjectView(R.id.timeline_progress_message)
    TextView mTextViewProgress;

    /**
     * Spinner layout. onResume shows it while the adapter has no stories, and the timeline
     * handlers hide it once data settles.
     */
    @InjectView(R.id.timeline_progress)
    LinearLayout mLayoutTimelineProgress;

    /**
     * Placeholder shown when mEmptyTimeline is true, at the points where the timeline handlers or
     * a story deletion apply that flag.
     */
    @InjectView(R.id.empty_list_container)
    LinearLayout emptyListContainer;

    /**
     * Made non-clickable while either sliding panel is expanded, and clickable again when a panel
     * is anchored.
     */
    @InjectView(R.id.list_container)
    RelativeLayout listContainerLayout;

    /**
     * Holds the submit button; visible while the composer has text or at least one attachment.
     */
    @InjectView(R.id.submit_layout)
    RelativeLayout submitLayout;

    /**
     * Scroll strip around selectedPhotosLayout. The hierarchy listener shows it when a thumbnail
     * is added and hides it when the last one is removed.
     */
    @InjectView(R.id.selected_photos_container)
    HorizontalScrollView hsv;

    /**
     * Holds one NewAttachmentImageView per attachment, built by populateComposerMedia. Image views
     * are tagged with the image uuid so ImageProcessedEvent can find them.
     */
    @InjectView(R.id.selected_photos_layout)
    LinearLayout selectedPhotosLayout;

    /**
     * Holds one FamilyBarView per family, built by addFamiliesToSharePanel;
     * updateFamilyInSharePanel casts every child to FamilyBarView.
     */
    @InjectView(R.id.family_bar_container)
    LinearLayout familyBarContainer;

    /**
     * The top and bottom new content views are handed to mIANHandler in onActivityCreated. The top
     * one is also anchored to the toolbar and kept just below it.
     */
    @InjectView(R.id.new_content_top)
    NewContentView newContentViewTop;

    @InjectView(R.id.new_content_bottom)
    NewContentView newContentViewBottom;

    @InjectView(R.id.tooltip)
    ToolTipRelativeLayout tooltipView;

    /**
     * Filled by setupPostIdeaList with four rows, each bound to one click listener.
     */
    @InjectView(R.id.post_ideas_list)
    ListView postIdeasList;

    // ================================== //
    // =============== Flags ============ //

    private boolean mKeyboardIsVisible = false;
    /**
     * True while a next page request is outstanding. The scroll listener sets it before asking for
     * a page and skips further requests until a timeline handler clears it.
     */
    private boolean mPageLoading = false;

    // ================================== //
    // =============== Data ============= //

    private ArrayList<Image> mPhotoFiles = new ArrayList<>();
    /**
     * Attachments for the next post, paired with mPhotoFiles. onActivityResult and handleNUXIntent
     * replace both lists outright. Share handlers append to them on a background thread, and
     * postStory and the cancel dialog clear them.
     */
    private ArrayList<Video> mVideoFiles = new ArrayList<>();

    private ArrayList<Notification> mNotifications = new ArrayList<>();

    private StoryUploadQueue queue;

    /**
     * Comes from the arguments. When true, updateUi opens the invite dialog after the first
     * timeline loads.
     */
    private boolean userCreatedFamily;

    /**
     * Cleared by the NotificationsEvent handler. getOldestTimestamp sorts whatever list it is
     * given rather than reading this field.
     */
    private ArrayList<String> timestamps = new ArrayList<String>();
    /**
     * Current family id, read from the arguments in onCreate. Every timeline reply and event
     * handler compares incoming family ids with it, and it picks the primary story id passed to
     * createStory.
     */
    private String mFamilyId = "";
    /**
     * Null until the first timeline for mFamilyId arrives, and that first arrival runs updateUi.
     * Later arrivals replace it while keeping its next page id when the new copy lacks one.
     * Pagination reads nextPageStoryId from it.
     */
    private Timeline mTimeline;

    // ============================= //

    private boolean showFab;
    /**
     * fabShown is the FAB's current state and showFab the wanted one. The scroll listener animates
     * only when they differ, so the fade does not restart on every scroll frame.
     */
    private boolean fabShown = false;

    /**
     * Set by the FAB click. When the scroll that click started reaches idle, the listener clears
     * it, focuses the composer and forces the keyboard open.
     */
    private boolean fabScrollingToTop;

    private File photoOutputFile;
    private File videoOutputFile;

    /**
     * Created empty in onActivityCreated and not attached to the list. On the first timeline for
     * this family, a handler makes another empty one. updateUi at once replaces that with one
     * holding the stories, which becomes the list adapter.
     */
    private StoryArrayAdapter mStoryAdapter;
    /**
     * Created in onActivityCreated. onResume registers it on its bus, and onPause and onDetach
     * unregister it.
     */
    private NetworkCroutonHandler mCroutonHandler;

    public float panePos = 0;
    /**
     * Starts true. handleTimelineData sets it false when a source 2 reply matches the stored
     * timeline. After that, only replies with a source other than 2, or bus events with a source
     * other than 1, reach the update paths.
     */
    private boolean mShouldPaginate = true;

    /**
     * Shared singleton tracking new items. The timeline handlers feed it visible positions and the
     * positions of new items.
     */
    private IANHandler mIANHandler;

    /**
     * Whether the list should show the empty placeholder. It is recomputed from each incoming
     * timeline and after each story deletion.
     */
    private boolean mEmptyTimeline;

    /**
     * Wraps the callback that fetches the user's families for the share panel, so that request can
     * be cancelled in onDetach and onDestroy.
     */
    private CancelableCallback cancelableCallback;

    private NuxPresenter nuxPresenter;
    /**
     * Shared notification handler, cleared at the start of every fetchFamilyTimeline.
     */
    private NotificationHandler mNotificationHandler;

    // ================================== //
    // ========= Factory Method ========= //

    public static TimelineFragment newInstance(String familyId, boolean userCreatedFamily,
                                               Intent launchIntent) {
        // The family id and the created-family flag go into the arguments Bundle, which the
        // framework keeps when it recreates the fragment. The launch intent is not in the Bundle
        // and goes to the static field instead.
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();

        args.putString("familyId", familyId);
        args.putBoolean("userCreatedFamily", userCreatedFamily);
        fragment.setArguments(args);

        mLaunchIntent = launchIntent;

        return fragment;
    }

    /**
     * Replaces the launch intent and processes its shared content at once. handleShareText and the
     * AsyncTask completions write to injected views, so this only works after onActivityCreated
     * has run.
     */
    public void setIntent(Intent intent) {
        mLaunchIntent = intent;
        handleShareIntents();
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * arguments must travel in the Bundle set by newInstance.
     */
    public TimelineFragment() {

    }

    /**
     * Reads the arguments and takes the singletons the fragment needs before any view exists.
     * Without arguments, mFamilyId keeps its initial value and userCreatedFamily stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Lifecycle", "14 Timeline Fragment Created");

        mActivity = (ActionBarActivity) getActivity();

        if (getArguments() != null) {
            mFamilyId = getArguments().getString("familyId");
            Log.e("Family_ID", mFamilyId);
            userCreatedFamily = getArguments().getBoolean("userCreatedFamily");
        }

        galtaren = GaltarenClient.getInstance(mActivity);

        Context context = mActivity.getApplicationContext();
        Gson gson = new GsonBuilder().create();
        queue = StoryUploadQueue.getInstance(context, gson);

        fragment = this;

        mNotificationHandler = NotificationHandler.getInstance();
        mIANHandler = IANHandler.getInstance();
        // The IAN handler is a singleton, so state left over from any earlier timeline is wiped
        // before this one starts feeding it.
        mIANHandler.clear();
    }

    // ================================== //
    // =========  Share Handlers ========= //

    private void handleShareVideo(Intent intent) {
        // Runs inside an AsyncTask's doInBackground, so it touches no views; the composer
        // thumbnails are rebuilt later in onPostExecute. Both host branches build the video the
        // same way and differ only in their log line. A null result, for media already inside the
        // app's data directory, adds nothing.
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            Video video_tmp;
            if(uri.getHost() != null && uri.getHost().startsWith("com.google.android.apps.photos.content")){
                Log.i("ShareIntent", "Video Input Stream");
                video_tmp = generateVideoFromUri(uri);
            } else {
                Log.i("ShareIntent","Video URI");
                video_tmp = generateVideoFromUri(uri);
            }
            if (video_tmp != null) {
                Log.i("ShareIntent", "Video found");
                mVideoFiles.add(video_tmp);
                galtaren.insertVideo(video_tmp);
                MediaUploader.uploadVideo(mActivity.getApplicationContext(), video_tmp);
            }
        }
    }

    private void handleShareVideo(Uri uri){
        if (uri != null) {
            Video video_tmp;
            if(uri.getHost() != null && uri.getHost().startsWith("com.google.android.apps.photos.content")){
                Log.i("ShareIntent", "Video Input Stream");
                video_tmp = generateVideoFromUri(uri);
            } else {
                Log.i("ShareIntent","Video URI");
                video_tmp = generateVideoFromUri(uri);
            }
            if (video_tmp != null) {
                Log.i("ShareIntent", "Video found");
                mVideoFiles.add(video_tmp);
                galtaren.insertVideo(video_tmp);
                MediaUploader.uploadVideo(mActivity.getApplicationContext(), video_tmp);
            }
        }
    }

    /**
     * Resolves the shared uri to a path and reads one frame with MediaMetadataRetriever, which
     * gives the ratio and the thumbnail; it also fills in size and duration. The ratio is height
     * over width times 100: a 1920×1080 frame gives 56.25 and a 1080×1920 frame gives 177.78.
     */
    private Video generateVideoFromUri(Uri uri){
        String path;
        // Media that already sits in the app's data directory is not imported again. Returning
        // null tells every share handler to skip the item, so it is neither listed, inserted nor
        // uploaded. The shared uri is checked, not the copy below, which always lands in the
        // app's own cache directory.
        if (isInsideAppDataDir(uri.toString())) {
            return null;
        }
        path = ImageUtil.getVideoUrlWithAuthority(getContext(), uri);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        // The retriever reads from the resolved path, not from the original uri. The try block
        // exists so that the finally clause releases the retriever whether this method returns or
        // throws.
        retriever.setDataSource(mActivity.getApplicationContext(), Uri.parse(path));
        Bitmap bmp = retriever.getFrameAtTime();

        int hi = bmp.getHeight();
        int wi = bmp.getWidth();

        float ratio = ((float) hi / (float) wi) * 100;


        Video video_tmp = new Video();
        video_tmp.generateUUID();
        video_tmp.localFile = new File(path);
        video_tmp.filesize = (int) video_tmp.localFile.length();
        video_tmp.ratio = ratio;

        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // METADATA_KEY_DURATION is a string of milliseconds, so runtime holds milliseconds: 95000
        // means 95 seconds.
        long timeInMillisec = Long.parseLong( time );

        video_tmp.runtime = timeInMillisec;

        File thumb = null;
        try {
            // The frame is saved as an internal image file and then recycled to free its pixel
            // memory. On an IOException the video gets no local thumbnail.
            thumb = CameraHandler.createInternalImageFile(mActivity.getApplicationContext(), bmp);
            bmp.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(thumb!=null)
            video_tmp.localThumbnail = thumb.getAbsolutePath();
        return video_tmp;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleShareImage(Uri uri){
        if (uri != null) {
            Log.i("ShareIntent", uri.getPath());
            Image image_tmp;

            if(uri.getHost() != null && uri.getHost().startsWith("com.google.android.apps.photos.content")){
                Log.i("ShareIntent", "Image Input Stream");
                image_tmp = generateImageFromUri(uri);
            } else {
                Log.i("ShareIntent","Image URI");
                image_tmp = generateImageFromUri(uri);
            }
            if (image_tmp != null) {
                Log.i("ShareIntent", "Image found");
                mPhotoFiles.add(image_tmp);
                galtaren.insertImage(image_tmp);
                MediaUploader.uploadImage(mActivity.getApplicationContext(), image_tmp);
            }
        }
    }

    /**
     * Handles a single image sent with ACTION_SEND, taking the uri from EXTRA_STREAM; a missing
     * extra adds nothing. The two host branches differ only in their log line.
     */
    private void handleShareImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {
            Log.i("ShareIntent", imageUri.getPath());
            Image image_tmp;

            if(imageUri.getHost() != null && imageUri.getHost().startsWith("com.google.android.apps.photos.content")){
                Log.i("ShareIntent", "Image Input Stream");
                image_tmp = generateImageFromUri(imageUri);
            } else {
                Log.i("ShareIntent","Image URI");
                image_tmp = generateImageFromUri(imageUri);
            }
            if (image_tmp != null) {
                Log.i("ShareIntent", "Image found");
                mPhotoFiles.add(image_tmp);
                galtaren.insertImage(image_tmp);
                MediaUploader.uploadImage(mActivity.getApplicationContext(), image_tmp);
            }
        }

    }

    /**
     * Builds an Image for url from the stream is. It reads the dimensions from the stream, copies
     * url into internal storage and creates a rescaled thumbnail, using the same ratio rules as
     * generateImageFromUri.
     */
    private Image generateImageFromInputStream(String url, InputStream is){
        File file = null;
        try {
            file = CameraHandler.createExternalImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

        if(file!=null){
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                Log.e("ShareIntent", "File ["+file.getAbsolutePath()+"]");
                Log.e("ShareIntent", "InputStream ["+is.toString()+"]");
                Log.e("ShareIntent", "OutputStream ["+fOut.toString()+"]");
                Log.e("ShareIntent", "Bitmap ["+bitmap.toString()+"]");

                // PNG is lossless, so Bitmap.compress ignores the quality argument of 85.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
                fOut.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int w = options.outWidth;
        int h = options.outHeight;

        int maxHeight = 260;
        float factor = h / (float) maxHeight;
        int thumbHeight = maxHeight;
        int thumbWidth = Math.round(w / factor);

        int maxWidth = 1080;
        factor = w / (float) maxWidth;
        int scaledHeight = Math.round(h / factor);
        int scaledWidth = maxWidth;

        // Sideways EXIF rotations invert the ratio, as explained in generateImageFromUri.
        int rotation = CameraHandler.getExifRotation(file);
        float ratio;
        if (rotation == 90 || rotation == 270) {
            ratio = ((float) maxWidth / (float) scaledHeight) * 100;
        } else {
            ratio = ((float) scaledHeight / (float) scaledWidth) * 100;
        }

        File localCopy = null;
        try {
            localCopy = CameraHandler.createInternalCopy(mActivity, url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Image image_tmp = new Image();
        image_tmp.generateUUID();
        image_tmp.file = localCopy;
        image_tmp.filesize = (int) image_tmp.file.length();
        image_tmp.url = localCopy.getAbsolutePath();
        image_tmp.ratio = ratio;

        Bitmap mBmp = GraphicsUtil.decodeFile(file, scaledWidth, scaledHeight);
        File thumb = null;
        try {
            thumb = CameraHandler.createInternalImageFile(mActivity, mBmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mBmp.recycle();

        ExifInterface exifSource = CameraHandler.getExifInterface(file);

        CameraHandler.setExifInterface(exifSource, thumb);

        image_tmp.thumb = thumb;

        return image_tmp;
    }

    /**
     * Produces an Image for a shared uri, or null when the file already lies in the app's data
     * directory or cannot be copied; every share handler skips a null. The result holds an
     * internal copy of the file, its size, a 1080 px wide thumbnail that carries the source EXIF,
     * and a height-to-width ratio in percent.
     */
    private Image generateImageFromUri(Uri imageUri){
        String path;
        // A uri whose scheme contains "http" is used by its path. Any other uri is resolved
        // through ImageUtil and then through the MediaStore DATA column.
        if (imageUri.getScheme() != null && imageUri.getScheme().contains("http")) {
            path = imageUri.getPath();
        } else {
            path = ImageUtil.getImageUrlWithAuthority(getContext(), imageUri);
            path = getImageRealPathFromURI(mActivity, Uri.parse(path));
        }
        // When the first lookup produced no path, the same two-step lookup runs once more.
        if(path==null) {
            path = ImageUtil.getImageUrlWithAuthority(getContext(), imageUri);
            path = getImageRealPathFromURI(mActivity, Uri.parse(path));
        }
        // Checked before anything is copied, so files already under the app's data directory are
        // not imported again.
        if (path != null && isInsideAppDataDir(path)) {
            return null;
        }
        Image image_tmp;
        File file = new File(path);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so a large
        // photo costs only a header read.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int w = options.outWidth;
        int h = options.outHeight;

        int maxHeight = 260;
        float factor = h / (float) maxHeight;
        int thumbHeight = maxHeight;
        int thumbWidth = Math.round(w / factor);

        int maxWidth = 1080;
        // The frame is scaled to 1080 px wide. A 4032×3024 photo gives factor 3.7333 and
        // scaledHeight 810; a 3000×4000 photo gives factor 2.7778 and scaledHeight 1440.
        factor = w / (float) maxWidth;
        int scaledHeight = Math.round(h / factor);
        int scaledWidth = maxWidth;

        // EXIF rotations of 90 or 270 mean the stored frame is sideways, so the ratio is inverted.
        // A 4032×3024 frame rotated 90 gives scaledHeight 810 and ratio 1080/810×100 ≈ 133.33, the
        // same as a 3000×4000 portrait (1440/1080×100). Left unrotated, the 4032×3024 frame gives
        // 75.
        int rotation = CameraHandler.getExifRotation(file);
        float ratio;
        if (rotation == 90 || rotation == 270) {
            ratio = ((float) maxWidth / (float) scaledHeight) * 100;
        } else {
            ratio = ((float) scaledHeight / (float) scaledWidth) * 100;
        }

        File localCopy = null;
        try {
            // The copy in internal storage becomes the image's file and url. If copying fails,
            // returning null drops the image.
            localCopy = CameraHandler.createInternalCopy(mActivity, path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        image_tmp = new Image();
        image_tmp.generateUUID();
        image_tmp.file = localCopy;
        image_tmp.filesize = (int) image_tmp.file.length();
        image_tmp.url = localCopy.getAbsolutePath();
        image_tmp.ratio = ratio;

        // The thumbnail is decoded from the source file, not from the copy, at the scaled 1080 px
        // wide size.
        Bitmap mBmp = GraphicsUtil.decodeFile(file, scaledWidth, scaledHeight);
        File thumb = null;
        try {
            thumb = CameraHandler.createInternalImageFile(mActivity, mBmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled only when decoding produced one.
        if(mBmp!=null)
            mBmp.recycle();

        ExifInterface exifSource = CameraHandler.getExifInterface(file);

        // EXIF data from the source is written onto the thumbnail, so the orientation travels with
        // it.
        CameraHandler.setExifInterface(exifSource, thumb);

        image_tmp.thumb = thumb;

        return image_tmp;
    }

    /**
     * Reports whether a path or file: uri string resolves inside the app's data directory.
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator check
     * keeps a sibling such as /d/app2 from matching /d/app. A failed canonicalization counts as
     * inside, which makes callers skip the item.
     */
    private boolean isInsideAppDataDir(String path) {
        Uri parsed = Uri.parse(path);
        // For file: uris the decoded path part is used. Any other string, a plain path included,
        // is taken as it is.
        String filePath = "file".equals(parsed.getScheme()) ? parsed.getPath() : path;
        // A file: uri without a path part is treated as outside.
        if (filePath == null) {
            return false;
        }
        try {
            String dataDir = new File(mActivity.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Called directly on the main thread. Putting shared text into the composer triggers
     * onTextChangedPostEditText, which reveals the submit area and shifts the composer. Null or
     * empty text leaves the composer alone.
     */
    private void handleShareText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (!TextUtils.isEmpty(sharedText)) {
            newPostEditText.setText(sharedText);
        }
    }

    /**
     * Looks up the file path of a media uri in its MediaStore DATA column, reading the first row.
     * loadInBackground runs the query synchronously on the calling thread.
     */
    private String getSharePhotoPath(Uri mUri){

        String[] mediaColumns = { MediaStore.Images.Media.DATA };

        CursorLoader cursorLoader = new CursorLoader(mActivity, mUri, mediaColumns, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * Maps a content uri to a file path through the DATA column of the first row; the finally
     * clause closes the cursor on every exit.
     */
    public  String getImageRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The projection uses the Images DATA constant, but that constant is the shared MediaColumns
     * column, so the same query also works for video uris.
     */
    public String getVideoRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up a MediaStore image id by file path. LIKE without wildcards matches the exact path
     * unless the path contains % or _. A null cursor yields 0.
     */
    private long getPhotoIdFromFilePath(String file_path, ContentResolver contentResolver){
        long photoId = 0;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns._ID};

        // TODO This will break if we have no matching item in the MediaStore.
        Cursor cursor = contentResolver.query(uri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { file_path }, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(projection[0]);
            photoId = cursor.getLong(columnIndex);

            cursor.close();
        }

        return photoId;
    }

    // ================================== //

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        System.out.println();
    }

    /**
     * Loads the timeline. It does the following things:
     *
     * <ul>
     *     <li>Fetch an initial page of 10 stories</li>
     *     <li>Clear notifications</li>
     *     <li>Fetch the latest notification batch</li>
     *     <li>Fetch the timeline after the oldest story in that batch</li>
     * </ul>
     */
    private void fetchFamilyTimeline() {
        Log.i("Profiling", "Fetch Family Timeline START");

        // Show progress message while fetching notifications.
        mTextViewProgress.setText(mActivity.getString(R.string.progress_message_fetching_notifications));

        Log.i("Timeline", "=== Load Timeline ===");
        Log.i("Timeline", "Get notifications");
        // Source 1 with a limit of 10 asks for the first page straight away, while notifications
        // load in parallel. handleTimelineData applies any reply whose source is not 2.
        attemptFetchTimeline(mFamilyId, null, null, 1, 10);

        Log.i("Timeline","=== Clear Notifications ===");
        // The shared handler is cleared before the new batch is requested.
        mNotificationHandler.clear();

        Log.i("Timeline","=== Get Notifications ===");
        Log.i("Lifecycle", "15 Fetch Notifications");

        Log.i("Profiling", "Get Notifications START");
        galtaren.getNotifications(mFamilyId, new Callback<ArrayList<Notification>>() {
            @Override
            public void success(final ArrayList<Notification> notifications, Response response) {
                Log.i("Profiling", "GEt Notifications END");
                Log.i("Lifecycle", "16 Notifications Received");
                Log.i("IAN_PERF", "Got notifications");

                TimelineFragment.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no notifications, or an empty list, the latest 10 stories are
                        // requested with source 0.
                        if (notifications == null || notifications.size() == 0) {
                            Log.i("Lifecycle", "17 No Notifications");
                            mTextViewProgress.setText(TimelineFragment.this.mActivity.getString(R.string.timeline_loading_progress_message_no_updates));
                            // if there weren't any new notifications, fetch the latest 10 stories
                            attemptFetchTimeline(mFamilyId, null, null, 0, 10);
                        } else {
                            mTextViewProgress.setText(String.format(mActivity.getString(R.string.timeline_loading_progress_message_new_updates), notifications.size()));
                            Gson gson = new Gson();
                            Story oldestStory = null;

                            Log.i("Lifecycle", "17 Calculate Timestamps");

                            if (notifications.size() > 0) {
                                oldestStory = getOldestStory(notifications);
                            }

                            String afterStoryId = null;

                            if (oldestStory != null) {
                                afterStoryId = oldestStory.id;
                            }

                            mTextViewProgress.setText(mActivity.getString(R.string.progress_message_fetching_timeline));
                            // get the timeline after the oldest story in the pile of notifications
                            attemptFetchTimeline(mFamilyId, null, afterStoryId, 0, -1);
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Any failure to load notifications falls back to the latest 10 stories, the same
                // request as in the empty case.
                mTextViewProgress.setText(mActivity.getString(R.string.progress_message_fetching_timeline));
                // if there was an error getting notifications, fetch the latest 10 stories
                attemptFetchTimeline(mFamilyId, null, null, 0, 10);
            }
        });
        // Both requests are asynchronous, so END marks only that they were sent, not that they
        // finished.
        Log.i("Profiling", "Fetch Family Timeline END");
    }

    /**
     * Handles content shared into the app from other apps (text, images and videos) through the
     * launch intent.
     */
    private void handleShareIntents() {
        // Nothing happens without a launch intent. The same stored intent is processed each time
        // this runs, from onActivityCreated and from setIntent.
        if (mLaunchIntent != null) {
            // Every extra is logged together with its class for debugging.
            if (mLaunchIntent.getExtras() != null && mLaunchIntent.getExtras().keySet() != null) {
                for (String key : mLaunchIntent.getExtras().keySet()) {
                    Object value = mLaunchIntent.getExtras().get(key);
                    if (key != null && value != null) {
                        Log.d("ShareIntent", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                }
            }
            String action = mLaunchIntent.getAction();
            String type = mLaunchIntent.getType();

            // First branch on SEND vs. SEND_MULTIPLE since they have different data structures
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                // Branch on MIME type
                if("text/plain".equals(type)){
                    Log.i("ShareIntent", "Type : Text");
                    handleShareText(mLaunchIntent);
                } else if(type.startsWith("image/")){
                    Log.i("ShareIntent", "Type : Image");

                    // Image decoding and copying run in doInBackground, off the main thread.
                    // onPreExecute and onPostExecute run on the main thread: the first shows the
                    // loading dialog, the second dismisses it and rebuilds the thumbnails.
                    // doInBackground reads mLaunchIntent rather than its argument.
                    new AsyncTask<Intent, Void, Void> () {
                        MaterialDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = DialogHelper.makeLoadingPrompt(mActivity, "Processing image...");
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Intent... urls) {
                            handleShareImage(mLaunchIntent);
                            return null;
                        }


                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            populateComposerMedia();
                        }
                    }.execute(mLaunchIntent);
                } else if(type.startsWith("video/")){
                    Log.i("ShareIntent", "Type : Video");

                    // Same pattern as the single image: a dialog, background processing of the one
                    // video, then a thumbnail refresh.
                    new AsyncTask<Intent, Void, Void> () {
                        MaterialDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = DialogHelper.makeLoadingPrompt(mActivity, "Processing video...");
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Intent... urls) {
                            handleShareVideo(mLaunchIntent);
                            return null;
                        }


                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            populateComposerMedia();
                        }
                    }.execute(mLaunchIntent);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    Log.i("ShareIntent", "Type : Multiple Images");

                    // All images of a SEND_MULTIPLE share are processed in one task behind one
                    // dialog, and their thumbnails appear together when it completes.
                    new AsyncTask<Intent, Void, Void> () {
                        MaterialDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = DialogHelper.makeLoadingPrompt(mActivity, "Processing images...");
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Intent... urls) {
                            handleShareMultipleImages(mLaunchIntent);
                            return null;
                        }


                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            populateComposerMedia();
                        }
                    }.execute(mLaunchIntent);
                } else if(type.startsWith("video/")){
                    Log.i("ShareIntent", "Type : Video");

                    // A SEND_MULTIPLE share with a video type goes to handleShareMultipleVideos,
                    // again in a single background task.
                    new AsyncTask<Intent, Void, Void> () {
                        MaterialDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = DialogHelper.makeLoadingPrompt(mActivity, "Processing videos...");
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Intent... urls) {
                            handleShareMultipleVideos(mLaunchIntent);
                            return null;
                        }


                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            populateComposerMedia();
                        }
                    }.execute(mLaunchIntent);
                } else if (type.startsWith("*/*")) {
                    ArrayList<Uri> uris = mLaunchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    for(Uri uri : uris){
                        ContentResolver cR = mActivity.getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String type_tmp = cR.getType(uri);
                        if (type_tmp == null) continue;
                        if (type_tmp.startsWith("image/")) {
                            Log.i("ShareIntent", "Type : Image");

                            new AsyncTask<Uri, Void, Void> () {
                                MaterialDialog progressDialog;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = DialogHelper.makeLoadingPrompt(mActivity, "Processing photos and videos...");
                                    progressDialog.show();
                                }

                                @Override
                                protected Void doInBackground(Uri... urls) {
                                    handleShareImage(urls[0]);
                                    return null;
                                }


                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    progressDialog.dismiss();
                                    populateComposerMedia();
                                }
                            }.execute(uri);
                        } else if(type_tmp.startsWith("video/")){
                            Log.i("ShareIntent", "Type : Video");

                            new AsyncTask<Uri, Void, Void> () {
                                MaterialDialog progressDialog;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = DialogHelper.makeLoadingPrompt(mActivity, "Processing photos and videos...");
                                    progressDialog.show();
                                }

                                @Override
                                protected Void doInBackground(Uri... urls) {
                                    handleShareVideo(urls[0]);
                                    return null;
                                }


                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    progressDialog.dismiss();
                                    populateComposerMedia();
                                }
                            }.execute(uri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds, stores and uploads each video from EXTRA_STREAM in order. A missing list does
     * nothing, and videos already in the app's data directory are skipped.
     */
    private void handleShareMultipleVideos(Intent intent) {
        Video video_tmp;
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null) {
            for (Uri uri : uris) {
                if(uri.getHost() != null && uri.getHost().startsWith("com.google.android.apps.photos.content")){
                    Log.i("ShareIntent", "Video Input Stream");
                    video_tmp = generateVideoFromUri(uri);
                } else {
                    Log.i("ShareIntent","Video URI");
                    video_tmp = generateVideoFromUri(uri);
                }
                if (video_tmp != null) {
                    Log.i("ShareIntent", "Video found");
                    mVideoFiles.add(video_tmp);
                    galtaren.insertVideo(video_tmp);
                    MediaUploader.uploadVideo(mActivity.getApplicationContext(), video_tmp);
                }
            }
        }
    }

    /**
     * Image counterpart of handleShareMultipleVideos. Null entries in the list are skipped, as are
     * images for which no Image is built.
     */
    private void handleShareMultipleImages(Intent intent) {
        Image image_tmp;
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri imageUri : imageUris) {
                if (imageUri != null) {
                    Log.i("ShareIntent",imageUri.getPath());
                    if(imageUri.getHost() != null && imageUri.getHost().startsWith("com.google.android.apps.photos.content")){
                        image_tmp = generateImageFromUri(imageUri);
                    } else {
                        image_tmp = generateImageFromUri(imageUri);
                    }
                    if (image_tmp != null) {
                        mPhotoFiles.add(image_tmp);
                        galtaren.insertImage(image_tmp);
                        MediaUploader.uploadImage(mActivity.getApplicationContext(), image_tmp);
                    }
                }
            }
        }
    }

    /**
     * Sorts the given list in place, so the caller sees it reordered, and returns the earliest
     * entry minus 5 ms, formatted with the same ISO formatter. Plain string order equals time
     * order only when every entry has the same layout and offset. The list must not be empty,
     * because get(0) throws otherwise.
     */
    private String getOldestTimestamp(ArrayList<String> timestamps) {
        Collections.sort(timestamps, new Comparator<String>() {
            @Override
            public int compare(String string1, String string2) {
                return string1.compareTo(string2);
            }
        });

        String oldestTimestamp = timestamps.get(0);
        DateTimeFormatter parser = ISODateTimeFormat.dateTime();

        return parser.parseDateTime(oldestTimestamp).minusMillis(5).toString(parser);
    }

    /**
     * Sorts the notifications in place by story timestamp and returns the story of the first one.
     * That is the earliest story when the timestamps compare as strings in time order. Both
     * callers check that the list is not empty, and every notification needs a story with a
     * timestamp.
     */
    private Story getOldestStory(ArrayList<Notification> notifications) {
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification notif1, Notification notif2) {
                return notif1.story.timestamp.compareTo(notif2.story.timestamp);
            }
        });

        Story oldestStory = notifications.get(0).story;

        return oldestStory;
    }

    // ================================== //
    // ========= Activity Hooks ========= //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the root and the two list extras with a null parent, so no parent layout params
        // are applied. Views are not injected here, so the @InjectView fields stay null until
        // onActivityCreated.
        slidingPanelContainer = (SlidingUpPanelLayout) inflater.inflate(R.layout.fragment_stories, null);

        // ===== Timeline List Initialization =====

        composeView = (LinearLayout) inflater.inflate(R.layout.compose_row, null);
        composerContainer = (LinearLayout) composeView.findViewById(R.id.composer_container);
        footerView = (LinearLayout) inflater.inflate(R.layout.timeline_list_footer, null);

        // The post button is the drag handle of the share panel.
        slidingPanelContainer.setDragView(R.id.button_post);
        return slidingPanelContainer;
    }

    /**
     * Asks for confirmation; on yes, everything typed or attached is dropped, while
     * mFamiliesToShare keeps its selection. The lists are cleared before the text, so the text
     * change sees no attachments and hides the submit area.
     */
    @OnClick(R.id.button_cancel)
    public void onClickCancelPost() {
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                AnalyticsHelper.getInstance().track("Composer > cancel");

                resetComposerOffset();
                mPhotoFiles.clear();
                mVideoFiles.clear();
                newPostEditText.setText("");
                selectedPhotosLayout.removeAllViews();
            }
        };

        MaterialDialog dialog = DialogHelper.makeCancelPostDialog(mActivity, callback);
        dialog.show();
    }

    /**
     * Posts the composer content to mFamiliesToShare, then hides the overlay and collapses the
     * share panel.
     */
    @OnClick(R.id.button_post)
    public void onClickPostStory() {
        resetComposerOffset();
        postStory(mFamiliesToShare, mPhotoFiles, mVideoFiles);
        layoutPanelOverlay.setVisibility(View.GONE);
        slidingPanelContainer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * With more than one family, the share panel opens so the user can pick targets. With exactly
     * one, the post goes straight to it. With no family list, or an empty one, the tap does
     * nothing.
     */
    @OnClick(R.id.button_submit)
    public void onClickRevealPostPanel() {
        if (galtaren.getUserFamilies() != null && galtaren.getUserFamilies().size() > 1) {
            layoutPanelOverlay.setVisibility(View.VISIBLE);
            layoutPanelOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    resetComposerOffset();
                    layoutPanelOverlay.setVisibility(View.GONE);
                    slidingPanelContainer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    return true;
                }
            });

            // Uses the toolbar height as the panel's parallax offset, which the slide listener
            // applies to the toolbar's translation.
            slidingPanelContainer.setParalaxOffset(((TimelineActivity)mActivity).getExtendedToolbar().getHeight());

            // The reason we check if the keyboard is visible is because if it is, we need to hide it
            // and wait for a bit before we expand the panel. This will ensure the keyboard is fully
            // put away, and the submit button is actually visible.
            if (!mKeyboardIsVisible) {
                slidingPanelContainer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newPostEditText.getWindowToken(), 0);

                // give the keyboard a little time to go away
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingPanelContainer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }, 500);
            }

        } else if (galtaren.getUserFamilies() != null && galtaren.getUserFamilies().size() == 1) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newPostEditText.getWindowToken(), 0);

            // The id comes from the current user's family list, while the size check above used
            // getUserFamilies.
            mFamiliesToShare.add(galtaren.getCurrentUser().families.get(0).id);
            onClickPostStory();
        }
    }

    /**
     * Hides the keyboard and opens the gallery with the current selections. Request code 1 is the
     * code onActivityResult checks for.
     */
    @OnClick(R.id.button_attachment)
    public void onClickLaunchGallery() {
        // dismiss keyboard
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newPostEditText.getWindowToken(), 0);
        RouteMaster.startActivityForResult(this, RouteMaster.ACTIVITY_GALLERY,
                new GalleryActivityBundle(mPhotoFiles, mVideoFiles), 1);
    }

    /**
     * Moves the composer up to the top of the list. The toolbar calls end with
     * toggleAutoHide(false), the state resetComposerOffset tests through shouldAutoHide before it
     * animates back. The header's top padding then animates from its current value to 0 over 300
     * ms, while the bottom padding keeps the card offset.
     */
    private void triggerComposerOffset() {
        ((TimelineActivity)mActivity).getExtendedToolbar().setShownState(true);
        ((TimelineActivity)mActivity).getExtendedToolbar().toggleAutoHide(true);
        ((TimelineActivity)mActivity).getExtendedToolbar().autoShowOrHideActionBar(false);
        ((TimelineActivity)mActivity).getExtendedToolbar().toggleAutoHide(false);

        ValueAnimator animator = ValueAnimator.ofInt(composeView.getPaddingTop(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animation can outlive the fragment, and getResources throws on a fragment
                // that is not attached, so frames after detaching are skipped.
                if (TimelineFragment.this.isAdded()) {
                    int padding = getResources().getDimensionPixelSize(R.dimen.timeline_card_offset_hacked);
                    composeView.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, padding);
                }
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300L);
        animator.start();
    }

    /**
     * Animates the composer back below the toolbar and re-enables toolbar auto-hide.
     */
    public void resetComposerOffset() {
        // Runs only with an activity, and only while toolbar auto-hide is off, so repeated calls
        // while the composer is already in place do nothing.
        if (mActivity != null) {
            if (!((TimelineActivity) mActivity).getExtendedToolbar().shouldAutoHide()) {
                ((TimelineActivity) mActivity).getExtendedToolbar().toggleAutoHide(true);
                ((TimelineActivity) mActivity).getExtendedToolbar().autoShowOrHideActionBar(true);

                // The target top padding is the toolbar bottom plus the card offset minus 8 dp.
                // With a toolbar bottom of 168 px, an offset of 24 px and 8 dp = 24 px at density
                // 3, it is 168 px. The animation starts from 0, not from the current padding.
                final int padding = getResources().getDimensionPixelSize(R.dimen.timeline_card_offset_hacked);
                ValueAnimator animator = ValueAnimator.ofInt(0,
                        ((TimelineActivity) mActivity).getExtendedToolbar().getBottom() + padding - GraphicsUtil.getDpAsPixels(mActivity, 8));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        composeView.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, padding);
                    }
                });
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300L);
                animator.start();
            }
        }
    }

    /**
     * Applies the resting layout at once, without animation. The composer gets the same padding as
     * in resetComposerOffset, the FAB gets 16 dp margins pushed below the toolbar, and the top new
     * content view is placed at the toolbar bottom. Skipped when detached, because getResources
     * would throw.
     */
    public void resetTimelineTopPadding() {
        if (mActivity != null && isAdded()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.timeline_card_offset_hacked);
            composeView.setPadding(0,
                    ((TimelineActivity) mActivity).getExtendedToolbar().getBottom() + padding - GraphicsUtil.getDpAsPixels(mActivity, 8), 0, padding);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFabButton.getLayoutParams();
            int marginDps = GraphicsUtil.getDpAsPixels(mActivity, 16);
            lp.setMargins(marginDps, ((TimelineActivity) mActivity).getExtendedToolbar().getBottom() + marginDps, marginDps, marginDps);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) newContentViewTop.getLayoutParams();
            lp2.setMargins(0, ((TimelineActivity)mActivity).getExtendedToolbar().getBottom(), 0, 0);
        }
    }

    @OnTextChanged(R.id.edit_new_post)
    public void onTextChangedPostEditText(Editable editable) {
        // Each keystroke with text reveals submit, sets the button label and runs
        // triggerComposerOffset again. Clearing the text hides submit and resets the composer only
        // when nothing is attached; with attachments, the composer stays as it is.
        if (editable.length() > 0) {
            submitLayout.setVisibility(View.VISIBLE);

            // A null family list counts as more than one and gives the post-to label.
            if (galtaren.getCurrentUser().families != null && galtaren.getCurrentUser().families.size() == 1) {
                postToButton.setText(mActivity.getString(R.string.post_button_text));
            } else {
                postToButton.setText(mActivity.getString(R.string.post_to_title));
            }

            // when the user types text into the composer, we want to slide into view the complete composer panel
            // and we want to hide the sliding action bar
            triggerComposerOffset();

        } else if (editable.length() == 0 && mPhotoFiles.size() == 0 && mVideoFiles.size() == 0) {
            submitLayout.setVisibility(View.GONE);
            resetComposerOffset();
        }
    }

    /**
     * Sends one createStory call covering all target families. The lists are copied first because
     * the originals are cleared right after, and handleNUXIntent passes in the fields themselves.
     * Each family gets its own generated story id. The id for mFamilyId is the primary one, and it
     * is null when the current family is not a target.
     */
    private void postStory(Set<String> familyIds, ArrayList<Image> imagesToPost, ArrayList<Video> videosToPost) {
        String body = newPostEditText.getText().toString();

        ArrayList<Image> images = new ArrayList<>();
        ArrayList<Video> videos = new ArrayList<>();
        images.addAll(imagesToPost);
        videos.addAll(videosToPost);

        HashMap<String, String> familyStoryIds = new HashMap<>();
        for (String familyId : familyIds) {
            // Generate a story id
            String uuid = GaltarenApiClient.generateNonce();
            familyStoryIds.put(familyId, uuid);
        }

        galtaren.createStory(familyStoryIds.get(mFamilyId), mFamilyId, familyStoryIds, body, images, videos);

        // Clearing the lists before the text lets onTextChangedPostEditText hide the submit area;
        // removing the thumbnails then empties the strip.
        mPhotoFiles.clear();
        mVideoFiles.clear();
        newPostEditText.setText("");
        selectedPhotosLayout.removeAllViews();

        incrementUserPostCount(familyIds);
    }

    /**
     * Counts a post only when the current family is among the targets, and only once per post,
     * since familyIds is a set. At a count of exactly 8 the tell-friends prompt appears, and at
     * exactly 14 the rating prompt; other counts show nothing.
     */
    private void incrementUserPostCount(Set<String> familyIds) {
        for (String familyId : familyIds) {
            if (familyId.equals(mFamilyId)) {
                // Increment number of posts
                SharedPreferenceManager.incrementIntValue(mActivity, "user-post-count");
                // Read again after the increment, so the switch sees the new total: a stored 7
                // becomes 8 and shows the tell-friends prompt.
                int count = SharedPreferenceManager.getIntValue(mActivity, "user-post-count");
                Log.i("NUX", "User Post Count ["+count+"]");

                // The first-post flag is true only when the loaded timeline holds exactly two
                // stories at posting time. addStoryToTimeline consumes the flag to show the ideas
                // overlay once.
                if (mTimeline != null && mTimeline.stories != null && mTimeline.stories.size() == 2) {
                    SharedPreferenceManager.setBooleanValue(mActivity, "first-post", true);
                } else {
                    SharedPreferenceManager.setBooleanValue(mActivity, "first-post", false);
                }

                switch (count) {
                    case 8:
                        // Prompt to tell friends
                        showTellYourFriendsPrompt();
                        break;
                    case 14:
                        // Prompt for rating
                        showRateAppPrompt();
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken from ListFragment before injection, so the header and footer are set before any
        // adapter; ListView before API 19 rejects headers added after setAdapter. ButterKnife
        // later binds the same android.R.id.list view.
        mListView = (TimelineListView) this.getListView();

        // set the header and footer views
        mListView.setHeaderAndFooter(composeView, footerView);

        Log.i("Profiling","Timeline Fragment Attached");
        // Every injected view used below is null until this call.
        ButterKnife.inject(this, slidingPanelContainer);

        // the progress message is hidden in release builds
        if ("release".equals("release")) {
            mTextViewProgress.setVisibility(View.GONE);
        }

        // register EAB
        ((TimelineActivity)mActivity).getExtendedToolbar().enableActionBarAutoHide(mListView);

        // register new content button with EAB
        ((TimelineActivity)mActivity).getExtendedToolbar().anchorView(newContentViewTop);
        ((TimelineActivity)mActivity).getExtendedToolbar().anchorView(mFabButton);

        // The FAB sits 16 dp in from the edges, with its top margin pushed below the toolbar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFabButton.getLayoutParams();
        int marginDps = GraphicsUtil.getDpAsPixels(mActivity, 16);
        lp.setMargins(marginDps, ((TimelineActivity)mActivity).getExtendedToolbar().getBottom() + marginDps, marginDps, marginDps);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)newContentViewTop.getLayoutParams();
        lp2.setMargins(0, ((TimelineActivity)mActivity).getExtendedToolbar().getBottom(), 0, 0);

        // The FAB starts transparent; the scroll listener fades it in once the header scrolls
        // away.
        mFabButton.setAlpha(0f);
        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabScrollingToTop = true;
                // A zero-distance smoothScrollBy stops any fling in progress before the scroll to
                // the top. The flag tells the scroll listener to focus the composer once the
                // scroll settles.
                mListView.smoothScrollBy(0, 0);
                mListView.smoothScrollToPositionFromTop(0);
            }
        });

        // Placeholder adapter, so lifecycle code that checks mStoryAdapter finds one before data
        // arrives; it is not set on the list.
        mStoryAdapter = new StoryArrayAdapter(mActivity, mListView, 0, mFamilyId);

        mListView.addOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at -1 so the first onScroll always reports the visible items.
            private int prevFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // clear edit text focus if we're scrolling and the text field has focus
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState && newPostEditText != null) {
                    // A touch scroll takes focus and the keyboard away from the composer.
                    newPostEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newPostEditText.getWindowToken(), 0);
                }

                // if stopped scrolling, are less than 10 items from the end of the list, are not already loading the timeline
                // and there is a next page
                if (scrollState == SCROLL_STATE_IDLE
                        && mListView.getLastVisiblePosition() >= mListView.getCount() - 1 - 9
                        && !mPageLoading && mTimeline != null && mTimeline.nextPageStoryId != null) {

                    // A page is requested when scrolling stops within the last ten rows: with 30
                    // rows, the last visible position must be at least 20. The footer shows while
                    // the request runs. nextPageStoryId is passed as before, with source 0 and 10
                    // stories.
                    mPageLoading = true;
                    mListView.showFooter();
                    Log.i("Lifecycle","PAGINATE");
                    attemptFetchTimeline(mFamilyId, mTimeline.nextPageStoryId, null, 0, 10);
                }

                if(fabScrollingToTop && scrollState == SCROLL_STATE_IDLE){
                    // Reached only after a scroll started by the FAB settles. The keyboard is
                    // forced open only if the composer actually took focus.
                    fabScrollingToTop = false;
                    if(newPostEditText!=null) {
                        if (newPostEditText.requestFocus()) {
                            InputMethodManager imgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                        }
                    }
                }
                if ( (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                        && !((TimelineActivity)mActivity).getExtendedToolbar().shouldAutoHide() ) {
                    // A user scroll while the composer is shifted, with auto-hide off, puts the
                    // composer back below the toolbar.
                    resetComposerOffset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Lists the positions of the visible rows: first 3 with 4 visible gives [3, 4, 5,
                // 6]. They go to the IAN handler only when the first visible row changes.
                int[] visibileItems = new int[visibleItemCount];
                for(int i = 0; i < visibleItemCount; i++){
                    visibileItems[i] = firstVisibleItem + i;
                }

                if (prevFirstVisibleItem != firstVisibleItem) {
                    Log.i("IAN", "Visible Item Change onScroll :: First ["+firstVisibleItem+"] | Visible ["+visibleItemCount+"]");
                    mIANHandler.notifiyVisibileItems(visibileItems);
                }
                prevFirstVisibleItem = firstVisibleItem;

                // Position 0 is the composer header, so the FAB is wanted once the header has
                // scrolled out.
                if(firstVisibleItem <= 0){
                    showFab = false;
                } else {
                    showFab = true;
                }

                if(showFab!=fabShown){
                    if(showFab){
                        fabShown = true;
                        mFabButton.animate().alpha(1f).setDuration(300).setInterpolator(new DecelerateInterpolator());
                    } else {
                        fabShown = false;
                        mFabButton.animate().alpha(0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
                    }
                }
            }
        });

        // A second listener clears focus on a touch scroll from any focused view in the activity,
        // not just the composer.
        mListView.addOnScrollListener(new FocusClearingListener(mActivity));

        int padding = getResources().getDimensionPixelSize(R.dimen.timeline_card_offset_hacked);
        // Initial composer offset, the same value resetComposerOffset animates to.
        composeView.setPadding(0, ((TimelineActivity) mActivity).getExtendedToolbar().getBottom() + padding - GraphicsUtil.getDpAsPixels(mActivity, 8), 0, padding);

        // The handler is bound to this list before it receives the new content views.
        mIANHandler.init(mListView);
        mIANHandler.setNewContentButtons(newContentViewTop, newContentViewBottom);

        // fetch the user's families for the share panel
        cancelableCallback = new CancelableCallback(new Callback<User>() {
            @Override
            public void success(final User user, Response response) {
                // Families are added on the UI thread. CancelableCallback lets a reply arriving
                // after onDetach be cancelled. A failure leaves the share panel empty until a
                // UserEvent rebuilds it.
                TimelineFragment.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addFamiliesToSharePanel(user);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
        // Asks for the user's families once per view creation; the reply fills the share panel.
        galtaren.getUserFamilies(cancelableCallback);

        mCroutonHandler = new NetworkCroutonHandler(mActivity, croutonContainer);

        mListView.init(mActivity);

        slidingPanelContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // a large gap between the root view and the visible frame means the keyboard is up
                Rect r = new Rect();
                // The visible frame shrinks by the keyboard height: with a 1920 px root and a 1104
                // px frame the difference is 816, above 100, so the keyboard counts as visible.
                // onClickRevealPostPanel uses this flag to delay expanding the share panel.
                slidingPanelContainer.getWindowVisibleDisplayFrame(r);
                int heightDiff = slidingPanelContainer.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) {
                    mKeyboardIsVisible = true;
                } else {
                    mKeyboardIsVisible = false;
                }
            }
        });

        slidingPanelContainer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The toolbar follows the panel's parallax offset only while it is showing.
                if(((TimelineActivity)mActivity).getExtendedToolbar().isShowing()){
                    ((TimelineActivity)mActivity).getExtendedToolbar().setTranslationY(slidingPanelContainer.getCurrentParalaxOffset());
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Closing the share panel puts the composer back below the toolbar.
                resetComposerOffset();
            }

            @Override
            public void onPanelExpanded(View panel) {
                // While the panel is open, the list behind it takes neither clicks nor focus, and
                // the composer drops its focus and pending composition.
                listContainerLayout.setClickable(false);
                listContainerLayout.setFocusable(false);
                newPostEditText.clearFocus();
                newPostEditText.clearComposingText();
            }

            @Override
            public void onPanelAnchored(View panel) {
                listContainerLayout.setClickable(true);
                listContainerLayout.setFocusable(true);
            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        slidingPostIdeasPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                ((TimelineActivity)mActivity).getExtendedToolbar().setTranslationY(slidingPostIdeasPanel.getCurrentParalaxOffset());
            }

            @Override
            public void onPanelCollapsed(View panel) {
                ((TimelineActivity)mActivity).getExtendedToolbar().autoShowOrHideActionBar(true);
                ((TimelineActivity)mActivity).getExtendedToolbar().toggleAutoHide(true);
                // Collapsing the ideas panel restores toolbar auto-hide and removes the overlay
                // and its touch listener.
                layoutPanelIdeasOverlay.setVisibility(View.GONE);
                layoutPanelIdeasOverlay.setOnTouchListener(null);
            }

            @Override
            public void onPanelExpanded(View panel) {
                ((TimelineActivity)mActivity).getExtendedToolbar().autoShowOrHideActionBar(false);
                ((TimelineActivity)mActivity).getExtendedToolbar().toggleAutoHide(false);
                // Expanding the ideas panel locks the toolbar, blocks the list and shows an
                // overlay whose touch collapses the panel.
                listContainerLayout.setClickable(false);
                listContainerLayout.setFocusable(false);
                newPostEditText.clearFocus();
                newPostEditText.clearComposingText();
                layoutPanelIdeasOverlay.setVisibility(View.VISIBLE);
                layoutPanelIdeasOverlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        layoutPanelIdeasOverlay.setVisibility(View.GONE);
                        slidingPostIdeasPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        return true;
                    }
                });
            }

            @Override
            public void onPanelAnchored(View panel) {
                listContainerLayout.setClickable(true);
                listContainerLayout.setFocusable(true);
            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        setupPostIdeaList();

        // The post button is also the drag handle of the ideas panel.
        slidingPostIdeasPanel.setDragView(R.id.button_post);

        selectedPhotosLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Any added thumbnail shows the strip and the submit area and sets the button
                // label by family count; a null family list counts as several.
                hsv.setVisibility(View.VISIBLE);
                selectedPhotosLayout.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                if (galtaren.getCurrentUser().families != null && galtaren.getCurrentUser().families.size() == 1) {
                    postToButton.setText(mActivity.getString(R.string.post_button_text));
                } else {
                    postToButton.setText(mActivity.getString(R.string.post_to_title));
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // The strip is hidden again only when the last thumbnail is removed.
                if (((ViewGroup) parent).getChildCount() == 0) {
                    hsv.setVisibility(View.GONE);
                    selectedPhotosLayout.setVisibility(View.GONE);
                    submitLayout.setVisibility(View.GONE);
                }
            }
        });

        // Share intents are handled last, once every view and listener they may touch is in place.
        handleShareIntents();

        ((TimelineActivity)mActivity).onFragmentLoaded();
    }

    /**
     * Runs at the end of every handled timeline update, so removing the extras after posting is
     * what keeps this to a single post. The target is galtaren.getFirstFamily, which may differ
     * from mFamilyId; in that case incrementUserPostCount counts nothing.
     */
    private void handleNUXIntent() {
        // If we have NUX media enqueued in the launch intent, go ahead and make a post with it.
        if (mLaunchIntent != null
                && mLaunchIntent.getExtras() != null
                && mLaunchIntent.getParcelableArrayListExtra("selected-images") != null
                && mLaunchIntent.getParcelableArrayListExtra("selected-videos") != null) {

            // The intent's lists replace the fields; postStory copies them before clearing.
            mPhotoFiles = mLaunchIntent.getParcelableArrayListExtra("selected-images");
            mVideoFiles = mLaunchIntent.getParcelableArrayListExtra("selected-videos");

            Family family = galtaren.getFirstFamily();
            String familyId = family.id;
            Set<String> familyIds = new HashSet<String>();
            familyIds.add(familyId);
            postStory(familyIds, mPhotoFiles, mVideoFiles);

            mLaunchIntent.removeExtra("selected-videos");
            mLaunchIntent.removeExtra("selected-images");
        }
    }

    /**
     * Binds four ideas, in order, to the rows of PostIdeasAdapter. Each one collapses the ideas
     * panel, removes its overlay, logs an analytics event and opens the gallery with request code
     * 1. The first and fourth pass the current selections; the second and third pass
     * GalleryActivityBundle(1, true) instead.
     */
    private void setupPostIdeaList() {
        ArrayList<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener>();
        // Captured here because inside the anonymous listeners, this would refer to the listener.
        final TimelineFragment timelineFragment = this;
        onClickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPostIdeasPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                layoutPanelIdeasOverlay.setVisibility(View.GONE);
                layoutPanelIdeasOverlay.setOnTouchListener(null);

                AnalyticsHelper.getInstance().track("Post ideas > Share some recent photos");
                RouteMaster.startActivityForResult(timelineFragment, RouteMaster.ACTIVITY_GALLERY,
                        new GalleryActivityBundle(mPhotoFiles, mVideoFiles), 1);
            }
        });

        onClickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPostIdeasPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                layoutPanelIdeasOverlay.setVisibility(View.GONE);
                layoutPanelIdeasOverlay.setOnTouchListener(null);
                AnalyticsHelper.getInstance().track("Post ideas > Record a video welcome");
                RouteMaster.startActivityForResult(timelineFragment, RouteMaster.ACTIVITY_GALLERY,
                        new GalleryActivityBundle(1, true), 1);
            }
        });

        onClickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPostIdeasPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                layoutPanelIdeasOverlay.setVisibility(View.GONE);
                layoutPanelIdeasOverlay.setOnTouchListener(null);
                AnalyticsHelper.getInstance().track("Post ideas > Take a selfie");

                RouteMaster.startActivityForResult(timelineFragment, RouteMaster.ACTIVITY_GALLERY,
                        new GalleryActivityBundle(1, true), 1);
            }
        });

        onClickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPostIdeasPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                layoutPanelIdeasOverlay.setVisibility(View.GONE);
                layoutPanelIdeasOverlay.setOnTouchListener(null);
                AnalyticsHelper.getInstance().track("Post ideas > Share a happy memory");

                RouteMaster.startActivityForResult(timelineFragment, RouteMaster.ACTIVITY_GALLERY,
                        new GalleryActivityBundle(mPhotoFiles, mVideoFiles), 1);
            }
        });

        PostIdeasAdapter postIdeasAdapter = new PostIdeasAdapter(mActivity, onClickListeners);
        postIdeasList.setDivider(null);
        postIdeasList.setAdapter(postIdeasAdapter);
    }

    @Override
    public void onPause() {
        mCroutonHandler.cancelAllCroutons();
        mCroutonHandler.unregisterEventBus();
        EventBusHelper.PUSHER_BUS.unregister(this);
        EventBusHelper.IMAGE_PROCESSOR_BUS.unregister(this);
        EventBusHelper.VIDEO_PROCESSOR_BUS.unregister(this);
        EventBusHelper.NEW_CONTENT_BUS.unregister(this);
        EventBusHelper.IAN_BUS.unregister(this);
        EventBusHelper.NETWORK_BUS.unregister(this);

        super.onPause();
    }

    @Override
    public View getGalleryAnchorView() {
        return attachmentButton;
    }

    @Override
    public void onResume() {
        if (mStoryAdapter == null || mStoryAdapter.isEmpty()) {
            Cabin.log("TimelineProgressSpinner", "Show onResume");
            mLayoutTimelineProgress.setVisibility(View.VISIBLE);
        }
        mCroutonHandler.registerEventBus();
        mCroutonHandler.forceCheck();

        EventBusHelper.PUSHER_BUS.register(this);
        EventBusHelper.IMAGE_PROCESSOR_BUS.register(this);
        EventBusHelper.VIDEO_PROCESSOR_BUS.register(this);
        EventBusHelper.NEW_CONTENT_BUS.register(this);
        EventBusHelper.IAN_BUS.register(this);
        EventBusHelper.NETWORK_BUS.register(this);

        String cookie = SharedPreferenceManager.getStringValue(mActivity, "cookie");

        // Only a stored, non-empty cookie is applied; otherwise the client keeps its current
        // state.
        if (!cookie.isEmpty()) {
            GaltarenApiClient.getInstance().setAuthCookie(cookie);
        }

        fetchFamilyTimeline();

        resetComposerOffset();

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "BOOP");
        if (requestCode == 1 && resultCode == Activity.RESULT_OK
                && data != null
                && data.getParcelableArrayListExtra("selected-images") != null
                && data.getParcelableArrayListExtra("selected-videos") != null) {
            mPhotoFiles = data.getParcelableArrayListExtra("selected-images");
            mVideoFiles = data.getParcelableArrayListExtra("selected-videos");
            selectedPhotosLayout.removeAllViews();
            if (mPhotoFiles != null && mPhotoFiles.size() > 0) {
                AnalyticsHelper.getInstance().track("Add attachment to story", new Properties().putValue("type", "image").putValue("mediaCount", mPhotoFiles.size()));
            }
            if (mVideoFiles != null && mVideoFiles.size() > 0) {
                AnalyticsHelper.getInstance().track("Add attachment to story", new Properties().putValue("type", "video").putValue("mediaCount", mVideoFiles.size()));
            }
            populateComposerMedia();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the gallery drops all attachments, not only those picked during this
            // visit.
            mPhotoFiles.clear();
            mVideoFiles.clear();
            selectedPhotosLayout.removeAllViews();
            populateComposerMedia();
        }

        // Runs for every request and result code.
        if (mStoryAdapter != null) {
            mStoryAdapter.notifyDataSetChanged();
        }
        if (mTimeline != null && mTimeline.family != null) {
            ((TimelineActivity) mActivity).updateFSD();
            ((TimelineActivity) mActivity).initAvatarBar(mTimeline.family);
        }
    }

    /**
     * Rebuilds the thumbnail strip from scratch, from mPhotoFiles and then mVideoFiles, so it can
     * run after any change. Each view is 260 px high, with a width of 260 / (ratio / 100): ratio
     * 75 gives 347 px and ratio 133.33 gives 195 px. Any attachment also shifts the composer to
     * the top.
     */
    private void populateComposerMedia() {
        selectedPhotosLayout.removeAllViews();

        if (mPhotoFiles.size() > 0 || mVideoFiles.size() > 0) {
            triggerComposerOffset();
        }

        for(int i = 0; i < mPhotoFiles.size();i++){
            Image image = mPhotoFiles.get(i);

            int h = 260;
            int w = 0;

            Log.d("contains in photofiles",""+image.thumb);

            h = 260;
            w = Math.round(h / (image.ratio/100));

            NewAttachmentImageView av = new NewAttachmentImageView(mActivity);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);

            int dpMarginLeft = 0;
            int dpMarginRight = 0;

            // Margins depend on position: the first view gets 16 dp left and 8 dp right, the last
            // 0 and 16 dp, the rest 0 and 8 dp. With a single attachment, the first-item case
            // wins.
            if (selectedPhotosLayout.getChildCount() == 0) {
                dpMarginLeft = GraphicsUtil.getDpAsPixels(mActivity, 16);
                dpMarginRight = GraphicsUtil.getDpAsPixels(mActivity, 8);
            } else if (selectedPhotosLayout.getChildCount() == mPhotoFiles.size() + mVideoFiles.size() - 1) {
                dpMarginLeft = GraphicsUtil.getDpAsPixels(mActivity, 0);
                dpMarginRight = GraphicsUtil.getDpAsPixels(mActivity, 16);
            } else {
                dpMarginRight = GraphicsUtil.getDpAsPixels(mActivity, 8);
                dpMarginLeft = GraphicsUtil.getDpAsPixels(mActivity, 0);
            }
            layoutParams.setMargins(dpMarginLeft, 0, dpMarginRight, 0);

            av.setLayoutParams(layoutParams);

            av.setBackgroundColor(Color.LTGRAY);

            // The uuid tag lets ImageProcessedEvent find this view when processing finishes.
            av.setTag(image.uuid);
            if(image.thumb!=null){
                av.setImagePath(image.thumb.getPath());
                av.setImage(image.thumb);
            }

            // Removing a view deletes the first image whose thumbnail path matches it. The loop
            // breaks right after remove, so the iterator never advances over the changed list.
            // When nothing is left and the text is empty, the composer resets and submit hides.
            av.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewAttachmentImageView parent = (NewAttachmentImageView) v.getParent();
                    selectedPhotosLayout.removeView(parent);
                    for (Image photo : mPhotoFiles) {
                        if (photo.thumb.getPath().equals(parent.getImagePath())) {
                            mPhotoFiles.remove(photo);
                            AnalyticsHelper.getInstance().track("Remove attachment before posting", new Properties().putValue("type", "image"));
                            break;
                        }
                    }
                    if (mPhotoFiles.size() == 0 && mVideoFiles.size() == 0 && newPostEditText.getEditableText().length() == 0) {
                        resetComposerOffset();
                        submitLayout.setVisibility(View.GONE);
                    }
                }
            });
            selectedPhotosLayout.addView(av);
        }

        for(int i = 0; i < mVideoFiles.size();i++){
            Video video = mVideoFiles.get(i);

            int h = 260;
            int w = 0;
            h = 260;
            w = Math.round(h / (video.ratio/100));

            NewAttachmentImageView av = new NewAttachmentImageView(mActivity);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);

            int dpMarginLeft = 0;
            int dpMarginRight = 0;

            if (selectedPhotosLayout.getChildCount() == 0) {
                dpMarginLeft = GraphicsUtil.getDpAsPixels(mActivity, 16);
                dpMarginRight = GraphicsUtil.getDpAsPixels(mActivity, 8);
            } else if (selectedPhotosLayout.getChildCount() == mPhotoFiles.size() + mVideoFiles.size() - 1) {
                dpMarginLeft = GraphicsUtil.getDpAsPixels(mActivity, 0);
                dpMarginRight = GraphicsUtil.getDpAsPixels(mActivity, 16);
            } else {
                dpMarginRight = GraphicsUtil.getDpAsPixels(mActivity, 8);
                dpMarginLeft = GraphicsUtil.getDpAsPixels(mActivity, 0);
            }
            layoutParams.setMargins(dpMarginLeft, 0, dpMarginRight, 0);

            av.setLayoutParams(layoutParams);

            av.setBackgroundColor(Color.LTGRAY);

            // Video views show the local thumbnail; the runtime label is set to 0 and hidden.
            av.setImagePath(video.localThumbnail);
            av.setImage(new File(video.localThumbnail));

            av.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewAttachmentImageView parent = (NewAttachmentImageView) v.getParent();
                    selectedPhotosLayout.removeView(parent);
                    // Matches by thumbnail path and removes only the first video that has it.
                    for(Video vf:mVideoFiles){
                        if(vf.localThumbnail.equals(parent.getImagePath())){
                            mVideoFiles.remove(vf);
                            AnalyticsHelper.getInstance().track("Remove attachment before posting", new Properties().putValue("type", "video"));
                            break;
                        }
                    }
                    if (mPhotoFiles.size() == 0 && mVideoFiles.size() == 0 && newPostEditText.getEditableText().length() == 0) {
                        resetComposerOffset();
                        submitLayout.setVisibility(View.GONE);
                    }
                }
            });
            av.setRuntime(0);
            av.hideRuntime();
            selectedPhotosLayout.addView(av);
        }
        selectedPhotosLayout.invalidate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()  + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCroutonHandler.unregisterEventBus();

        if (cancelableCallback != null) {
            cancelableCallback.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelableCallback != null) {
            cancelableCallback.cancel();
        }
    }

    /**
     * Rebuilds row layouts after a size change. It remembers the first visible position, lets the
     * adapter recompute, and resizes the composer card to card_width, centred. It then sets the
     * adapter again so every row is recreated, and restores the remembered position. Does nothing
     * before an adapter exists.
     */
    public void reCalcLayout(){
        Log.i("LayoutChange", "Timeline ReCalc Layout");
        if(mStoryAdapter!=null){
            int items[] = mListView.getVisibleItems();
            mStoryAdapter.reCalcLayout();
            composeView.requestLayout();
            composeView.invalidate();
            composeView.getChildAt(0).invalidate();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)mActivity.getResources().getDimension(R.dimen.card_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            if(composeView.getChildCount()>0)
                composeView.getChildAt(0).setLayoutParams(lp);
            mListView.setAdapter(mStoryAdapter);
            if(items.length>0) {
                mListView.setSelection(items[0]);
            }
        }
    }

    /**
     * Prompt the user to rate the app. Shown after the fourteenth post, or once a
     * "remind me later" delay has passed.
     */
    private void showRateAppPrompt() {
        // The analytics event is logged each time the prompt appears, before any choice is made.
        AnalyticsHelper.getInstance().track("Ratings prompt appeared");

        // Callback called when two buttons on the ratings flow are clicked
        MaterialDialog.ButtonCallback ratingCallback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog parentDialog) {
                // Positive case: show the rating prompt
                AnalyticsHelper.getInstance().track("Ratings prompt: tapped 'Yes'");

                MaterialDialog dialog = DialogHelper.makeRateAppPrompt(mActivity);
                dialog.show();
            }

            @Override
            public void onNegative(MaterialDialog parentDialog) {
                // Negative case: Send to support
                AnalyticsHelper.getInstance().track("Ratings prompt: tapped 'No'");

                // No opens a support email prefilled with the user's email, a fixed body and the
                // premium flag.
                Intent intent = SupportHelper.makeSupportEmailIntent(mActivity,
                        galtaren.getCurrentUser().email, getString(R.string.love_galtaren_no_email_body), galtaren.getCurrentUser().hasPremium);
                startActivity(intent);
            }
        };

        MaterialDialog dialog = DialogHelper.makeYesNoPrompt(mActivity, "Rate Hearthside",
                (galtaren.getCurrentUser().name + ", do you love Hearthside?"), ratingCallback);
        dialog.show();
    }

    /**
     * Prompt the user to tell their friends about the app after their eighth post.
     */
    private void showTellYourFriendsPrompt() {
        // Callback called when we click the positive case of the friends prompt
        MaterialDialog.ButtonCallback friendsCallback = new MaterialDialog.ButtonCallback() {
            // Yes shows the in-app prompt below API 21. From API 21, a system share chooser
            // carries the message, passed through ShareHelper.getPackageIntent.
            @Override
            public void onPositive(MaterialDialog parentDialog) {
                if (Build.VERSION.SDK_INT < 21) {
                    MaterialDialog dialog = DialogHelper.makeTellYourFriendsPrompt(mActivity);
                    dialog.show();

                } else {

                    String subject = mActivity.getString(R.string.recommend_to_friend_email_subject);
                    String message = mActivity.getString(R.string.tell_friends_message_body);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    shareIntent.setType("text/plain");

                    shareIntent = Intent.createChooser(shareIntent, mActivity.getString(R.string.tell_friends_about_galtaren_dialog_title_short));
                    shareIntent = ShareHelper.getPackageIntent(mActivity, shareIntent);

                    startActivity(shareIntent);
                }
            }
        };

        MaterialDialog dialog = DialogHelper.makeYesNoPrompt(mActivity,
                getString(R.string.tell_friends_title),
                String.format(getString(R.string.nux_recommend_to_friends_dialog_title), galtaren.getCurrentUser().name),
                friendsCallback);
        dialog.show();
    }

    /**
     * Prompts the user to create a new sharing group.
     */
    private void showCreateFamilyPrompt() {
        // Marked as seen before it is shown. Choosing any row opens createNewGroup. Dismissing the
        // dialog sets create-family-prompt-closed, which stops updateUi from showing it again.
        SharedPreferenceManager.setBooleanValue(mActivity, "seen-family-prompt", true);
        MaterialDialog.ListCallback listCallback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                createNewGroup();
            }
        };

        MaterialDialog dialog = DialogHelper.makeCreateFamilyPrompt(mActivity, galtaren.getCurrentUser().name,
        null, listCallback);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferenceManager.setBooleanValue(mActivity,
                        "create-family-prompt-closed", true);
            }
        });

        dialog.show();
    }

    /**
     * Asks for a group name and creates the family. An empty name sets an error on the field;
     * whitespace counts as a name, because isEmpty does not trim. Success marks the family as just
     * created and adds it to the host's adapter, and both success and failure close the loading
     * and input dialogs.
     */
    public void createNewGroup(){
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final MaterialDialog dialog) {
                EditText editInput = (EditText) dialog.getCustomView().findViewById(R.id.edit_input);
                if (editInput.getText().toString().isEmpty()) {
                    editInput.setError(
                            TimelineFragment.this.mActivity.getString(R.string.group_name_input_empty_error));
                } else {
                    final Dialog loadingPrompt = DialogHelper.makeLoadingPrompt(TimelineFragment.this.mActivity,
                            TimelineFragment.this.mActivity.getString(R.string.loading_prompt_new_group_title));
                    loadingPrompt.show();

                    String newGroupName = editInput.getText().toString();
                    TimelineFragment.this.galtaren.createFamily(newGroupName, new Callback<Family>() {
                        @Override
                        public void success(Family family, Response response) {
                            loadingPrompt.dismiss();
                            family.justCreated = true;
                            ((TimelineActivity) TimelineFragment.this.mActivity).addToFamilyAdapter(family);
                            dialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loadingPrompt.dismiss();
                            dialog.dismiss();
                        }
                    });
                }
            }
        };

        String inputHint = getString(R.string.group_name_hint);
        String inputValue = "";
        MaterialDialog dialog = DialogHelper.makeTextInputDialog(mActivity, inputValue, inputHint, callback);
        dialog.show();
    }

    /**
     * Orders families by name ignoring case, so "alpha" and "Beta" sort as alpha, Beta.
     */
    public class FamilyNameComparator implements Comparator<Family> {
        @Override
        public int compare(Family family1, Family family2) {
            return family1.name.compareToIgnoreCase(family2.name);
        }
    }

    /**
     * Rebuilds the share panel from the user's families: they are sorted by name, then the current
     * family is moved to the front and pre-selected. Sorting and moving change user.families
     * itself. Each bar's checkbox keeps mFamiliesToShare in step.
     */
    private void addFamiliesToSharePanel(User user) {
        familyBarContainer.removeAllViews();

        Collections.sort(user.families, new FamilyNameComparator());

        // move the current family to the top
        Iterator<Family> iterator = user.families.iterator();
        // The loop breaks straight after the remove and add, so the iterator is never used on the
        // modified list.
        while (iterator.hasNext()) {
            Family f = iterator.next();
            if (f.id.equals(mFamilyId)) {
                user.families.remove(f);
                user.families.add(0, f);
                break;
            }
        }

        iterator = user.families.iterator();
        while (iterator.hasNext()) {
            final Family family = iterator.next();

            Log.e("NewGroup", "Add families to share panel :: "+family.name);

            FamilyBarView familyBar = new FamilyBarView(mActivity);
            familyBar.setFamilyId(family.id);
            familyBar.setFamilyName(family.name);
            familyBar.setFamilyAvatars(family.members);

            familyBar.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        mFamiliesToShare.add(family.id);
                    } else {
                        mFamiliesToShare.remove(family.id);
                    }
                }
            });

            familyBarContainer.addView(familyBar);

            // The listener is attached before setChecked, so checking the current family also adds
            // it to mFamiliesToShare.
            if (family.id.equals(mFamilyId)) {
                Log.e("FamilyLink", "This Invite Link :: [hidden]");
                familyBar.getCheckBox().setChecked(true);
            }

            // Avatars show for checked bars only.
            familyBar.toggleAvatars(familyBar.getCheckBox().isChecked());
        }
    }

    /**
     * Refreshes the member avatars on the bar whose family id matches, if there is one.
     */
    private void updateFamilyInSharePanel(Family family) {
        int children = familyBarContainer.getChildCount();

        for (int i = 0; i < children; i++) {
            FamilyBarView fbv = (FamilyBarView) familyBarContainer.getChildAt(i);
            if (fbv.getFamilyId().equals(family.id)) {
                fbv.setFamilyAvatars(family.members);
                break;
            }
        }
    }

    /**
     * Shares the current family's invite link, with a base address chosen by the
     * invites-environment-flag preference, which is 2 when unset. Below API 21 an in-app dialog
     * shows the link; otherwise a share chooser sends a subject, a message with the link and a
     * fixed BCC. The analytics event is logged either way.
     */
    public void showInviteDialog() {
        Family family = galtaren.getFamily(mFamilyId);

        String baseUrl = "";
        int env = SharedPreferenceManager.getIntValue(mActivity, "invites-environment-flag", 2);
        switch (env) {
            case 0:
                baseUrl = "https://i.hearthside.example/j/";
                break;
            case 1:
                baseUrl = "https://dev.hearthside.example/i/j/";
                break;
            case 2:
                baseUrl = "https://dev.hearthside.example/i";
                break;
        }
        String inviteUrl = family.getInviteUrl(baseUrl);

        if (Build.VERSION.SDK_INT < 21) {
            MaterialDialog inviteDialog = DialogHelper.makeFamilyInviteDialog(mActivity, inviteUrl, family.name);

            // On dismiss, a first-invite-seen flag that is true is set to false; a false one stays
            // false.
            inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (SharedPreferenceManager.getBooleanValue(mActivity, "first-invite-seen")) {
                        SharedPreferenceManager.setBooleanValue(mActivity, "first-invite-seen", false);
                    }
                }
            });
            inviteDialog.show();

        } else {

            String subject  = String.format(getString(R.string.invite_email_subject), family.name);
            String message = getString(R.string.share_by_sms_email_message) + "\n" + inviteUrl;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.putExtra(Intent.EXTRA_BCC, new String[]{"invites@hearthside.example"});
            shareIntent.setType("text/plain");

            shareIntent = Intent.createChooser(shareIntent, mActivity.getString(R.string.invite_share_intent_title));
            shareIntent = ShareHelper.getPackageIntent(mActivity, shareIntent);
            startActivity(shareIntent);
        }

        AnalyticsHelper.getInstance().track("Opened Invite Modal");
    }

    /**
     * Requests one timeline page. before and after are story ids that bound the page, and limit is
     * its size. source goes both to the request and to handleTimelineData, which treats source 2
     * differently. Replies are handled on the UI thread; failures are ignored.
     */
    public void attemptFetchTimeline(final String familyId, final String before, final String after, final int source, final int limit) {
        galtaren.getFamilyTimelineWithPagination(familyId, before, after, limit, source, new Callback<Timeline>() {
            @Override
            public void success(final Timeline timeline, Response response) {
                TimelineFragment.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleTimelineData(timeline, source);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Runs when the first timeline for this family arrives, just after mTimeline is set. It
     * installs an adapter holding the stories as the list adapter, and wires an observer that
     * keeps new item positions current. It then shows any prompts that are due.
     */
    private void updateUi() {
        Log.i("IAN_PERF", "Update UI");
        Log.e("LocalClient", "Update UI");
        ((TimelineActivity)mActivity).initAvatarBar(mTimeline.family);
        mListView.hideFooter();

        ArrayList<Story> stories;
        if (mTimeline.stories == null) {
            stories = new ArrayList<Story>();
        } else {
            stories = mTimeline.stories;
        }

        // A reply with null stories becomes an empty list.
        mStoryAdapter = new StoryArrayAdapter(getActivity(), mListView, 0, stories, galtaren.getCurrentUser(), mFamilyId);
        mStoryAdapter.setTimeline(mTimeline);

        updateNotifications();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setListAdapter(mStoryAdapter);

                // The one-time login and signup flags are cleared after the list is set, and the
                // NUX landing event is logged only after a signup.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean loggedIn = SharedPreferenceManager.getBooleanValue(mActivity, "just-logged-in");
                        boolean signedUp = SharedPreferenceManager.getBooleanValue(mActivity, "just-signed-up");
                        if (signedUp || loggedIn) {
                            SharedPreferenceManager.setBooleanValue(mActivity, "just-signed-up", false);
                            SharedPreferenceManager.setBooleanValue(mActivity, "just-logged-in", false);
                        }

                        if (signedUp) {
                            AnalyticsHelper.getInstance().track("NUX - Landed on timeline");
                        }
                    }
                });
            }
        });

        mStoryAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The offset is half the list height minus twice the action bar height: a 1600 px
                // list and a 168 px bar give 800 - 336 = 464 px.
                mIANHandler.setScrollOffsetFromTop(mListView.getHeight() / 2 - mActivity.getSupportActionBar().getHeight() * 2);
                mIANHandler.notifiyVisibileItems(mListView.getVisibleItems());
                Log.e("IAN_EVENT", "Data set changed");
                ArrayList<TimelineItem> timelineItems = mStoryAdapter.getItems();
                // Every story or comment the IAN handler reports as new gets its current adapter
                // position, so positions stay correct as rows are added or removed.
                for (TimelineItem item : timelineItems) {
                    String id = null;
                    if (item.type == TimelineItem.TYPE_STORY) {
                        id = ((Story) item.item).id;
                    } else if (item.type == TimelineItem.TYPE_COMMENT) {
                        id = ((Comment) item.item).id;
                    }
                    if (id != null) {
                        if (mIANHandler.itemIsNew(id)) {
                            int pos = mStoryAdapter.getPosition(item);
                            mIANHandler.updateNewContentPosition(id, pos);
                        }
                    }
                }
            }
        });

        // check if remind me later has been pushed and now >= the remind me time
        if ((SharedPreferenceManager.getBooleanValue(mActivity, "remind-me-later")
                && System.currentTimeMillis() >= SharedPreferenceManager.getLongValue(
                mActivity, "remind-me-later-time"))) {
            // The flag is cleared before the prompt, so each reminder shows only once.
            SharedPreferenceManager.setBooleanValue(mActivity, "remind-me-later", false);
            showRateAppPrompt();
        }

        // don't show the family prompt if we haven't ever seen it or if the user click the auto-close button
        boolean seenFamilyPrompt = SharedPreferenceManager.getBooleanValue(mActivity,
                "seen-family-prompt");
        boolean createFamilyPromptClosed = SharedPreferenceManager.getBooleanValue(mActivity,
                "create-family-prompt-closed");

        // showCreateFamilyPrompt itself sets seen-family-prompt, and dismissing it sets the closed
        // flag.
        if (seenFamilyPrompt && !createFamilyPromptClosed) {
            showCreateFamilyPrompt();
        }

        // mTimeline is never set back to null in this class, so updateUi, and with it this invite
        // dialog, runs at most once per fragment instance.
        if (userCreatedFamily) {
            showInviteDialog();
        }

        // The defaults make an absent nux-complete count as true and an absent seen-gallery-nux
        // count as seen, so only an explicit false is flipped to true.
        if (SharedPreferenceManager.getBooleanValue(mActivity, "nux-complete", true)
                && !SharedPreferenceManager.getBooleanValue(mActivity, "seen-gallery-nux", true)) {
            SharedPreferenceManager.setBooleanValue(mActivity, "seen-gallery-nux", true);
        }
    }

    /**
     * Fetches notifications and records the adapter position of any that point at itemId, then
     * pushes those positions to the IAN handler. It then calls cb.success with nulls, whether or
     * not a notification matched. The callers add their story or comment in cb, so when the fetch
     * fails the item is not added at all.
     */
    private void updateNotifications(final String itemId, final Callback cb) {
        galtaren.getNotifications(mFamilyId, new Callback<ArrayList<Notification>>() {
            @Override
            public void success(ArrayList<Notification> notifications, Response response) {
                Log.e("IAN_EVENT", "TimelineFragment :: Update Notifications :: Notification Count ["+notifications.size()+"]");
                Map<String, Integer> newContentPositions = new HashMap<String, Integer>();
                for (Notification notification : notifications) {
                    if (notification.contentId.equals(itemId)) {
                        int pos = mStoryAdapter.getPosition(itemId);
                        notification.contentPosition = pos;
                        newContentPositions.put(itemId, pos);
                    }
                }

                mIANHandler.addNewContentPositions(newContentPositions);

                if (mStoryAdapter != null) {
                    mStoryAdapter.notifyDataSetChanged();
                }

                if (cb != null) {
                    cb.success(null, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Requests notifications without a callback, so the reply is not handled here.
     */
    private void updateNotifications() {
        galtaren.getNotifications(mFamilyId, null);
    }

    /**
     * The onEventMainThread methods are delivered on the main thread by the event bus while the
     * fragment is registered, from onResume to onPause. A network change only redraws the rows.
     */
    public void onEventMainThread(EventBusHelper.NetworkStateChangedEvent event) {
        if (mStoryAdapter != null) {
            mStoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only notifications for this family are positioned. Each position is written back onto its
     * notification and passed to the IAN handler.
     */
    public void onEventMainThread(EventBusHelper.NewNotificationsEvent event) {
        Log.e("IAN_EVENT", "TimelineFragment :: NewNotificationsEvent :: Notification Count ["+event.notifications.size()+"]");
        Map<String, Integer> newContentPositions = new HashMap<String, Integer>();
        for (Notification notification : event.notifications) {
            if (notification.familyId.equals(mFamilyId)) {
                int pos = mStoryAdapter.getPosition(notification.contentId);
                notification.contentPosition = pos;
                newContentPositions.put(notification.contentId, pos);
            }
        }
        mIANHandler.addNewContentPositions(newContentPositions);

        if (mStoryAdapter != null) {
            mStoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a story for this family straight away, without the notification refresh that StoryEvent
     * does first.
     */
    public void onEventMainThread(EventBusHelper.NewStoryEvent event) {
        Log.e("EventBus", "TimelineFragment :: NewStoryEvent :: Add Story :: Image count :: "+event.story.images.size());
        final Story story = event.story;
        if (story.familyId.equals(mFamilyId)) {
            Log.e("AddStory","NewStoryEvent");
            addStoryToTimeline(story);
        }
    }

    /**
     * Comments are added without a family check.
     */
    public void onEventMainThread(EventBusHelper.NewCommentEvent event) {
        Log.e("EventBus", "TimelineFragment :: NewCommentEvent :: Add Comment");
        final Comment comment = event.comment;
        addCommentToTimeline(comment);
    }

    private void addCommentToTimeline(Comment comment) {
        Log.e("StoryAdapter","EventBus :: Added Comment :: "+comment.text);
        mStoryAdapter.addComment(comment);
    }

    /**
     * A fetched user replaces the client's current user and rebuilds the share panel.
     */
    public void onEventMainThread(EventBusHelper.UserEvent event) {
        if (event.eventType == EventBusHelper.EVENT_GET) {
            galtaren.setCurrentUser(event.user);
            addFamiliesToSharePanel(event.user);
        }
    }

    /**
     * Replaces the pending image by uuid and points the matching thumbnail view at the processed
     * thumbnail.
     */
    public void onEventMainThread(EventBusHelper.ImageProcessedEvent event) {
        Log.e("EventBus", "TimelineFragment :: ImageProcessedEvent");
        Image image = event.image;
        for (int i = 0; i < mPhotoFiles.size(); i++) {
            if (mPhotoFiles.get(i).uuid.equals(image.uuid)) {
                mPhotoFiles.set(i, image);
                break;
            }
        }

        for (int i = 0; i < selectedPhotosLayout.getChildCount(); i++) {
            NewAttachmentImageView av = (NewAttachmentImageView) selectedPhotosLayout.getChildAt(i);

            if (av.getTag().equals(image.uuid)) {
                av.setImagePath(image.thumb.getPath());
                av.setImage(image.thumb);
            }
        }
    }

    /**
     * Swaps in the uploaded image by uuid; TextUtils.equals copes with null uuids. The thumbnail
     * view is left unchanged.
     */
    public void onEventMainThread(EventBusHelper.ImageUploadedEvent event) {
        Log.e("EventBus", "TimelineFragment :: ImageUploadedEvent");
        Image image = event.image;
        for (int i = 0; i < mPhotoFiles.size(); i++) {
            if (TextUtils.equals(mPhotoFiles.get(i).uuid, image.uuid)) {
                mPhotoFiles.set(i, image);
                break;
            }
        }
    }

    /**
     * Applies one timeline reply. A reply with source 2 is skipped when it equals the stored
     * timeline or when pagination has stopped; a reply with any other source is applied, and the
     * calls in this class pass 0 or 1. Replies for other families change only the progress text,
     * the empty flag and IAN positions, and may still trigger a pending NUX post.
     */
    private void handleTimelineData(Timeline timeline, int source) {
        boolean timelineIsUnchanged = mTimeline != null && timeline != null
                && mTimeline.equals(timeline);
        if ((!timelineIsUnchanged && mShouldPaginate) || source != 2) {
            mTextViewProgress.setText(mActivity.getString(R.string.timeline_empty_placeholder_text));

            // The list counts as empty when the reply has no stories and the adapter is missing or
            // holds nothing; an empty reply while 5 rows are shown keeps mEmptyTimeline false.
            if (timeline != null && timeline.stories.size() == 0 && mStoryAdapter != null
                    && mStoryAdapter.getCount() == 0) {
                mEmptyTimeline = true;
            } else if (timeline != null && timeline.stories.size() == 0 && mStoryAdapter == null) {
                mEmptyTimeline = true;
            } else {
                mEmptyTimeline = false;
            }

            if (timeline != null
                    && timeline.family != null
                    && timeline.family.id != null
                    && mFamilyId != null && timeline.family.id.equals(mFamilyId)) {
                // A reply for this family ends any page load. The footer is hidden here only for
                // source 2.
                mPageLoading = false;
                if (source == 2) {
                    mListView.hideFooter();
                }

                // The first timeline creates a fresh adapter and runs updateUi, which replaces it
                // with one holding the stories.
                if (mTimeline == null) {
                    mTimeline = timeline;

                    mStoryAdapter = new StoryArrayAdapter(getActivity(), mListView, 0, new ArrayList<Story>(),
                            galtaren.getCurrentUser(), mFamilyId);

                    updateUi();
                } else {
                    // Only the local copy comes this way, and it has no link to the next page.
                    if (timeline.nextPageStoryId == null) {
                        timeline.nextPageStoryId = mTimeline.nextPageStoryId;
                    }
                    mTimeline = timeline;
                    mStoryAdapter.updateStories(timeline.stories);
                }

                mStoryAdapter.notifyDataSetChanged();
                // keep the header updated after timeline update
                ((TimelineActivity) mActivity).initAvatarBar(mTimeline.family);
                // The header bar and the share panel avatars follow the latest family data.
                updateFamilyInSharePanel(mTimeline.family);
            }

            // The IAN refresh done by updateUi's observer also runs directly after every applied
            // reply.
            mIANHandler.setScrollOffsetFromTop(mListView.getHeight() / 2 - mActivity.getSupportActionBar().getHeight() * 2);
            mIANHandler.notifiyVisibileItems(mListView.getVisibleItems());
            ArrayList<TimelineItem> timelineItems = mStoryAdapter.getItems();

            for (TimelineItem item : timelineItems) {
                String id = null;

                if (item.type == TimelineItem.TYPE_STORY) {
                    id = ((Story) item.item).id;
                } else if (item.type == TimelineItem.TYPE_COMMENT) {
                    id = ((Comment) item.item).id;
                }
                if (id != null) {
                    if (mIANHandler.itemIsNew(id)) {
                        int pos = mStoryAdapter.getPosition(item);
                        mIANHandler.updateNewContentPosition(id, pos);
                    }
                }
            }

            // Any pending NUX post is made once the timeline is in place.
            handleNUXIntent();
        } else {
            // A skipped reply ends pagination, since mShouldPaginate is never set back to true in
            // this class. It also hides the spinner and footer, and shows the placeholder if the
            // list was last found empty.
            mShouldPaginate = false;
            Cabin.log("TimelineProgressSpinner", "Hide timeline is unchanged and source is remote");
            mLayoutTimelineProgress.setVisibility(View.GONE);
            mPageLoading = false;
            mListView.hideFooter();
            if (mEmptyTimeline) {
                Cabin.log("TimelineProgressSpinner", "Show Empty because empty timeline and source is remote");
                emptyListContainer.setVisibility(View.VISIBLE);
            } else {
                Cabin.log("TimelineProgressSpinner", "Hide Empty because not empty timeline or source is not remote");
                emptyListContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies a timeline delivered on the bus, the counterpart of handleTimelineData with source 1
     * in place of 2. An event with source 1 is skipped when it equals the stored timeline or once
     * mShouldPaginate is false; events with other sources are applied.
     */
    public void onEventMainThread(EventBusHelper.TimelineUpdateEvent event) {
        Log.i("IAN_PERF", "Got timeline");
        Log.e("EventBus", "TimelineFragment :: TimelineUpdateEvent");

        final Timeline timeline = event.timeline;

        Log.i("PaginationTimeline", "Pagination?");

        boolean timelineIsUnchanged = mTimeline != null && timeline != null
                && mTimeline.equals(timeline);

        if ((!timelineIsUnchanged && mShouldPaginate) || event.source != 1) {
            Log.i("PaginationTimeline", "Paginate");

            Log.e("EventBus", "TimelineFragment :: TimelineUpdateEvent :: "+mFamilyId);
            Log.e("EventBus", "TimelineFragment :: TimelineUpdateEvent :: "+timeline);
            mTextViewProgress.setText(mActivity.getString(R.string.timeline_empty_placeholder_text));

            Log.e("EventBus", "TimelineFragment :: TimelineUpdateEvent :: " + (timeline != null ? timeline.family : null));
            Log.i("EmptyList", "Is List Empty?");

            if (timeline != null && timeline.stories.size() == 0 && mStoryAdapter != null
                    && mStoryAdapter.getCount() == 0) {
                Log.i("EmptyList", "List is empty 1");
                mEmptyTimeline = true;
            } else if (timeline != null && timeline.stories.size() == 0 && mStoryAdapter == null) {
                Log.i("EmptyList", "List is empty 2");
                mEmptyTimeline = true;
            } else {
                Log.i("EmptyList", "List is not empty");
                mEmptyTimeline = false;
            }

            // With an empty list, the placeholder replaces the spinner only for source 1; for
            // other sources both stay as they are. A non-empty list hides both.
            if (mEmptyTimeline && event.source == 1) {
                Cabin.log("TimelineProgressSpinner", "Show Empty because empty timeline event bus");
                emptyListContainer.setVisibility(View.VISIBLE);
                Cabin.log("TimelineProgressSpinner", "Hide timeline is empty");
                mLayoutTimelineProgress.setVisibility(View.GONE);
            } else if (!mEmptyTimeline) {
                Cabin.log("TimelineProgressSpinner", "Hide Empty because not empty timeline event bus");
                emptyListContainer.setVisibility(View.GONE);
            }

            if (!mEmptyTimeline) {
                Cabin.log("TimelineProgressSpinner", "Hide timeline not empty");
                mLayoutTimelineProgress.setVisibility(View.GONE);
            }

            if (timeline != null
                    && timeline.family != null
                    && timeline.family.id != null
                    && mFamilyId != null && timeline.family.id.equals(mFamilyId)) {
                Log.e("TimelineStories", "Timeline Size :: "+timeline.stories.size());
                mPageLoading = false;
                // The footer is hidden only for source 1 events.
                if (event.source == 1) {
                    mListView.hideFooter();
                }

                if (mTimeline == null) {
                    mTimeline = timeline;
                    mStoryAdapter = new StoryArrayAdapter(getActivity(), mListView, 0, new ArrayList<Story>(),
                            galtaren.getCurrentUser(), mFamilyId);
                    updateUi();
                } else {
                    // A local copy (any source but 1) has no link to the next page: the server's
                    // link is kept.
                    if (event.source != 1) {
                        timeline.nextPageStoryId = mTimeline.nextPageStoryId;
                    }
                    mTimeline = timeline;
                    mStoryAdapter.updateStories(timeline.stories);
                }
                mStoryAdapter.notifyDataSetChanged();
                // keep the header updated after timeline update
                ((TimelineActivity) mActivity).initAvatarBar(mTimeline.family);
                updateFamilyInSharePanel(mTimeline.family);
            }

            Log.i("IAN_PERF", "Timeline updated");
            mIANHandler.setScrollOffsetFromTop(mListView.getHeight() / 2 - mActivity.getSupportActionBar().getHeight() * 2);
            mIANHandler.notifiyVisibileItems(mListView.getVisibleItems());
            Log.e("IAN_EVENT", "Data set changed");
            ArrayList<TimelineItem> timelineItems = mStoryAdapter.getItems();
            for (TimelineItem item : timelineItems) {
                String id = null;
                if (item.type == TimelineItem.TYPE_STORY) {
                    id = ((Story) item.item).id;
                } else if (item.type == TimelineItem.TYPE_COMMENT) {
                    id = ((Comment) item.item).id;
                }
                if (id != null) {
                    if (mIANHandler.itemIsNew(id)) {
                        int pos = mStoryAdapter.getPosition(item);
                        mIANHandler.updateNewContentPosition(id, pos);
                    }
                }
            }

            handleNUXIntent();
        } else {
            Log.i("PaginationTimeline", "Disable Pagination");
            // The app asks for the first page twice and its local copy has no page link, so an
            // unchanged reply only hands on the server's link to the next page; turning pagination
            // off here would leave every older page unshown.
            mTimeline.nextPageStoryId = timeline.nextPageStoryId;
            // Unlike handleTimelineData, this path leaves mShouldPaginate unchanged.
            Cabin.log("TimelineProgressSpinner", "Hide Timeline is unchanged and source is API on EventBus");
            mLayoutTimelineProgress.setVisibility(View.GONE);
            emptyListContainer.setVisibility(mEmptyTimeline ? View.VISIBLE : View.GONE);
            mPageLoading = false;
            mListView.hideFooter();
        }
    }

    /**
     * Applies a pushed member update: the JSON becomes a User that is merged into the matching
     * current and historic members. A user missing from the current members is appended, even when
     * found among the historic ones. If the updated user is the signed-in user, the client's
     * current user is replaced by the parsed object, not the merged one.
     */
    public void onEventMainThread(EventBusHelper.PusherFamilyMemberEvent event) {
        Log.e("EventBus", "TimelineFragment :: PusherFamilyMemberEvent");
        String data = event.data;

        Gson gson = new Gson();
        User updatedUser = gson.fromJson(data, User.class);

        boolean userUpdated = false;

        // Parsing happens before this check, so malformed JSON throws from Gson even when no
        // timeline has loaded; with no timeline, nothing else happens.
        if (mTimeline == null) {
            return;
        }
        Iterator<User> iterator = mTimeline.family.members.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (user.id.equals(updatedUser.id)) {
                // Update local user with data from server
                user.merge(updatedUser);
                userUpdated = true;
                break;
            }
        }

        iterator = mTimeline.family.historicMembers.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (user.id.equals(updatedUser.id)) {
                // Update local user with data from server
                user.merge(updatedUser);
                break;
            }
        }

        if (!userUpdated) {
            mTimeline.family.members.add(updatedUser);
        } else {
            if (updatedUser.id.equals(galtaren.getCurrentUser().id)) {
                galtaren.setCurrentUser(updatedUser);
            }
        }
    }

    /**
     * Handles a pushed notification whose content is a story or a comment. Stories are filtered to
     * this family; comments are not. create refreshes notifications and then adds the item through
     * the callback, while delete removes it from the adapter at once. Other event names and
     * content types are ignored.
     */
    public void onEventMainThread(EventBusHelper.PusherFamilyNotificationEvent event) {
        Log.e("EventBus", "TimelineFragment :: PusherFamilyNotificationEvent :: Add Story");
        String eventName = event.eventName;
        String data = event.data;

        // StoryDeserializer is registered so that stories parse with its rules, both inside the
        // wrapper and from the content field.
        Gson gson = new GsonBuilder().registerTypeAdapter(Story.class, new StoryDeserializer()).create();
        NotificationWrapper notificationResponse = gson.fromJson(data, NotificationWrapper.class);
        Notification notification = notificationResponse.notification;

        if (notification.contentType != null && notification.contentType.equals("story")) {
            final Story story = gson.fromJson(notification.content, Story.class);

            if (story.familyId.equals(mFamilyId)) {
                if (eventName.equals("create")) {
                    updateNotifications(story.id, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            Log.e("IAN_EVENT", "Add story to Timeline");
                            Log.e("AddStory","PusherFamilyNotificationEvent");
                            addStoryToTimeline(story);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else if (eventName.equals("delete")) {
                    mStoryAdapter.removeStory(story);
                }
            }
        } else if (notification.contentType != null && notification.contentType.equals("comment")) {
            final Comment comment = gson.fromJson(notification.content, Comment.class);

            if (eventName.equals("create")) {
                // Pushed comments are marked with source 0 before they are added.
                comment.source = 0;
                updateNotifications(comment.id, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        Log.e("IAN_EVENT", "Add comment to Timeline");
                        addCommentToTimeline(comment);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } else if (eventName.equals("delete")) {
                mStoryAdapter.removeComment(comment);
            }
        }
    }

    /**
     * Handles local story changes for this family. create waits for a notification refresh and
     * then adds the story, delete removes it and recomputes the empty state, and update replaces
     * the story in the adapter.
     */
    public void onEventMainThread(final EventBusHelper.StoryEvent event) {
        if (event.story.familyId.equals(mFamilyId)) {
            if (event.eventType == EventBusHelper.EVENT_CREATE) {
                Log.e("EventBus", "TimelineFragment :: StoryEvent :: Add Story");
                updateNotifications(event.storyId, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        Log.e("AddStory","StoryEvent");
                        addStoryToTimeline(event.story);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } else if (event.eventType == EventBusHelper.EVENT_DELETE) {
                Log.e("EventBus", "TimelineFragment :: StoryEvent :: Delete Story");
                mStoryAdapter.removeStory(event.story);
                Log.i("EmptyList", "Is List Empty?");
                // After a deletion, the placeholder shows only when no rows are left.
                if (mStoryAdapter.getCount() == 0) {
                    Log.i("EmptyList", "List is empty 1");
                    mEmptyTimeline = true;
                } else {
                    Log.i("EmptyList", "List is not empty");
                    mEmptyTimeline = false;
                }

                if (mEmptyTimeline) {
                    Cabin.log("TimelineProgressSpinner", "Show Empty because empty timeline event bus storyevent");
                    emptyListContainer.setVisibility(View.VISIBLE);
                    int dpMarginTop = getResources().getDimensionPixelSize(R.dimen.timeline_card_offset_hacked);

                } else {
                    Cabin.log("TimelineProgressSpinner", "Hide Empty because not empty timeline event bus storyevent");
                    emptyListContainer.setVisibility(View.GONE);
                }
            } else if (event.eventType == EventBusHelper.EVENT_UPDATE) {
                Log.e("EventBus", "TimelineFragment :: StoryEvent :: Delete Story");
                mStoryAdapter.updateStory(event.story);
            }
        }
    }

    /**
     * Acts only before the first timeline arrives: it requests the timeline after the oldest story
     * among the notifications, with a limit of -1 as in fetchFamilyTimeline. getOldestStory
     * reorders event.notifications in place.
     */
    public void onEventMainThread(EventBusHelper.NotificationsEvent event) {
        Log.e("EventBus", "TimelineFragment :: NotificationsEvent");

        if (mTimeline == null) {
            Log.e("EventBus", "TimelineFragment :: NotificationsEvent :: Fetch ");
            Gson gson = new Gson();
            Story oldestStory = null;
            // find the oldest story among the received notifications
            if (event.notifications.size() > 0) {
                oldestStory = getOldestStory(event.notifications);
            }
            String afterStoryId = null;
            if(oldestStory!=null)
                afterStoryId = oldestStory.id;
            Log.e("Timeline Size", "Paginate to :: "+afterStoryId);
            // Not a pagination request, that's why 'before' is null here, and 'after' is afterStoryId
            attemptFetchTimeline(mFamilyId, null, afterStoryId, 0, -1);
            timestamps.clear();
        }
    }

    /**
     * Handles local comment changes, with no family filter. create waits for a notification
     * refresh and then adds the comment; delete and update go straight to the adapter.
     */
    public void onEventMainThread(final EventBusHelper.CommentEvent event) {
        Log.e("EventBus", "TimelineFragment :: CommentEvent");
        if (event.eventType == EventBusHelper.EVENT_CREATE) {
            updateNotifications(event.commentId, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    addCommentToTimeline(event.comment);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else if (event.eventType == EventBusHelper.EVENT_DELETE) {
            Log.e("EventBus", "TimelineFragment :: CommentEvent :: Delete Comment");
            mStoryAdapter.removeComment(event.comment);
        } else if (event.eventType == EventBusHelper.EVENT_UPDATE) {
            Log.e("EventBus", "TimelineFragment :: CommentEvent :: Update Comment");
            mStoryAdapter.updateComment(event.comment);
        }
    }

    /**
     * Adds a story after fetching its poster with getMember; nothing happens when that fetch
     * fails. On success the story also enters mTimeline and the placeholder hides. If first-post
     * is true or unset, the ideas overlay appears once and the flag is cleared.
     */
    private void addStoryToTimeline(final Story story) {
        Log.e("AddStory","Add Story ["+story.id+"] for Family ["+story.familyId+"]");
        User familyMember = galtaren.getFamilyMember(story.posterId);
        galtaren.getMember(story.familyId, story.posterId, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (mTimeline != null) {
                    updateTimeline(story);
                }
                mStoryAdapter.addStory(story);
                mStoryAdapter.notifyDataSetChanged();
                emptyListContainer.setVisibility(View.GONE);
                // incrementUserPostCount sets first-post true only when the timeline held two
                // stories at posting time, so the overlay follows such a post.
                if (SharedPreferenceManager.getBooleanValue(mActivity, "first-post", true)) {
                    SharedPreferenceManager.setBooleanValue(mActivity, "first-post", false);
                    layoutPanelIdeasOverlay.setVisibility(View.VISIBLE);
                    layoutPanelIdeasOverlay.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            layoutPanelIdeasOverlay.setVisibility(View.GONE);
                            slidingPostIdeasPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            return true;
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Replaces a story with the same id in place, or else puts it at the front: with [A, B], an
     * updated B gives [A, B'] and a new C gives [C, A, B]. A story without an id always goes to
     * the front. set is not a structural change, so it does not disturb the iteration.
     */
    private void updateTimeline(Story story) {
        if (mTimeline != null) {
            boolean storyUpdated = false;
            Iterator<Story> iterator = mTimeline.stories.iterator();
            while (iterator.hasNext()) {
                Story s = iterator.next();

                if (!TextUtils.isEmpty(story.id)) {
                    if (!TextUtils.isEmpty(s.id) && s.id.equals(story.id)) {
                        iterator = mTimeline.stories.iterator();
                        while (iterator.hasNext()) {
                            Story mStory = iterator.next();
                            if (mStory.id != null && story.id != null && mStory.id.equals(story.id)) {
                                mTimeline.stories.set(mTimeline.stories.indexOf(mStory), story);
                                break;
                            }
                        }
                        storyUpdated = true;
                        break;
                    }
                }
            }

            if (!storyUpdated) {
                mTimeline.stories.add(0, story);
            }
        }
    }

    /**
     * Host contract, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    /**
     * Clears focus from whichever view in the activity holds it when a touch scroll starts. It
     * keeps its own activity reference, which shadows the outer field.
     */
    public class FocusClearingListener implements AbsListView.OnScrollListener {
        private Activity mActivity;

        public FocusClearingListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View currentFocus = mActivity.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }
}
