/*
 * Plays one video attachment inline, layering a thumbnail placeholder, a play overlay, a loading
 * spinner and a fullscreen toggle in one RelativeLayout. Playback is a small state machine over
 * isPlaying, isPaused and isReady. play, pause, stop and the media callbacks change these flags,
 * and updateUi maps them to which child views are shown. The source is prepared lazily on the
 * first play, and the prepared callback calls play again to start it. Long presses offer to save
 * the video to shared storage on a background task. The fullscreen toggle passes the URL,
 * thumbnail and orientation to a second instance owned by the hosting TimelineActivity.
 */
package com.galtaren.webapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.FileHelper;
import com.galtaren.webapp.util.GraphicsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AttachmentVideoView extends RelativeLayout implements AttachmentView,
                                                                   View.OnLongClickListener,
                                                                   View.OnClickListener,
                                                                   MediaPlayer.OnErrorListener,
                                                                   MediaPlayer.OnCompletionListener {

    /**
     * Values for setVideoOrientation. Only ORIENTATION_LANDSCAPE changes behaviour, by requesting
     * a landscape screen when fullscreen is shown.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    private VideoView mVideoView;
    private ImageView mPlaceholderView;
    private ProgressBar mProgressSpinnerView;
    private ImageView mVideoOverlayView;
    private ImageView mFullScreenToggleView;

    /**
     * Kept so that the fullscreen toggle can pass the same source and thumbnail to the fullscreen
     * instance.
     */
    private String mVideoUrl;
    private String mThumbnailUrl;
    /**
     * Stays 0, the same value as ORIENTATION_PORTRAIT, until setVideoOrientation is called.
     */
    private int mOrientation;

    /**
     * isPlaying means playback has been requested, not that frames are showing. isReady becomes
     * true only once the source is prepared, so playing while not ready is the loading state.
     */
    private boolean isPlaying = false;
    private boolean isPaused = false;
    private boolean isReady = false;
    private boolean isFullscreen = false;

    public AttachmentVideoView(Context context) {
        this(context, null);
    }

    /**
     * The order matters: the inflated layout must exist before buildViews adds children, and every
     * view must exist before listeners are attached.
     */
    public AttachmentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
        buildViews(context);
        setClickListeners();
    }

    /**
     * Only the spinner and the fullscreen toggle come from the layout resource; the video,
     * placeholder and overlay are created in code.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.attachment_video_view, this, true);

        mProgressSpinnerView = (ProgressBar) findViewById(R.id.attachment_progress);
        mFullScreenToggleView = (ImageView) findViewById(R.id.toggle_fullsceen);
        mFullScreenToggleView.setImageResource(R.drawable.ic_fullscreen_white_36dp);
    }

    private void buildViews(Context context) {
        mVideoView = new VideoView(context);
        mPlaceholderView = new ImageView(context);
        mVideoOverlayView = new ImageView(context);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);

        // Inserting at index 0 puts both views ahead of the inflated spinner and toggle in child
        // order, so they are drawn underneath them.
        addView(mVideoView, 0, lp);
        addView(mPlaceholderView, 0, lp);

        GraphicsUtil.sendViewToBack(mVideoView);

        mVideoOverlayView = new ImageView(getContext());
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        overlayParams.addRule(CENTER_IN_PARENT);
        mVideoOverlayView.setBackgroundResource(R.drawable.ic_play_timeline);
        // Added without an index, so the play overlay comes last in child order and is drawn above
        // the video and the placeholder.
        addView(mVideoOverlayView, overlayParams);

        // Stays white until the playing state makes it transparent.
        mVideoView.setBackgroundColor(Color.WHITE);
        // This view handles errors and completion itself, resetting its flags through stop and
        // reset.
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    private void setClickListeners() {
        mVideoView.setOnClickListener(this);
        mPlaceholderView.setOnClickListener(this);
        mVideoOverlayView.setOnClickListener(this);

        mVideoView.setOnLongClickListener(this);
        mPlaceholderView.setOnLongClickListener(this);
        mVideoOverlayView.setOnLongClickListener(this);

        mFullScreenToggleView.setOnClickListener(new OnFullscreenToggleClickListener(getContext()));

        // A touch listener that returns true consumes every event. On the video view, taps and
        // long presses are therefore detected by VideoTouchListener, not by the click and
        // long-click listeners set above.
        mVideoView.setOnTouchListener(new VideoTouchListener());
    }

    /**
     * The checks run in priority order. Paused wins over the other flags, then loading (playing
     * but not prepared), then playing. Anything else, such as after stop or before the first play,
     * shows the default thumbnail with its overlay.
     */
    private void updateUi() {
        if (isPaused) {
            Log.e("VideoViewEvent", "Show Paused State");
            mVideoView.setVisibility(View.VISIBLE);
            mPlaceholderView.setVisibility(View.GONE);
            mProgressSpinnerView.setVisibility(View.GONE);
            mVideoOverlayView.setVisibility(View.VISIBLE);
            mFullScreenToggleView.setVisibility(View.VISIBLE);
        } else if (isPlaying && !isReady) {
            Log.e("VideoViewEvent", "Show Loading State");
            mVideoView.setVisibility(View.VISIBLE);
            mPlaceholderView.setVisibility(View.VISIBLE);
            mProgressSpinnerView.setVisibility(View.VISIBLE);
            mVideoOverlayView.setVisibility(View.GONE);
            mFullScreenToggleView.setVisibility(View.VISIBLE);
            GraphicsUtil.sendViewToBack(mVideoView);
        } else if (isPlaying && isReady) {
            Log.e("VideoViewEvent", "Show Playing State");
            mVideoView.setVisibility(View.VISIBLE);
            // Made transparent so the white background no longer covers the frames once playback
            // is visible.
            mVideoView.setBackgroundColor(Color.TRANSPARENT);
            mPlaceholderView.setVisibility(View.GONE);
            mProgressSpinnerView.setVisibility(View.GONE);
            mVideoOverlayView.setVisibility(View.GONE);
            mFullScreenToggleView.setVisibility(View.GONE);
        } else {
            Log.e("VideoViewEvent", "Show Default State");
            mVideoView.setVisibility(View.GONE);
            mPlaceholderView.setVisibility(View.VISIBLE);
            mProgressSpinnerView.setVisibility(View.GONE);
            mVideoOverlayView.setVisibility(View.VISIBLE);
            mFullScreenToggleView.setVisibility(View.VISIBLE);
            GraphicsUtil.sendViewToBack(mVideoView);
        }
    }

    /**
     * Runs twice on a first play. The user's call shows the loading state and calls prepare. The
     * prepared callback then calls it again with isReady true, and that call starts the video.
     */
    public void play() {
        Log.e("VideoViewEvent", "Play");

        AnalyticsHelper.getInstance().track("Play video");

        isPlaying = true;
        isPaused = false;

        updateUi();

        if (!isReady) {
            prepare();
        } else {
            mVideoView.start();
        }
    }

    /**
     * Sets the source from mVideoUrl, so loadVideo must be called first. If play was requested
     * during preparation, the callback calls play again. Otherwise it only marks the view ready,
     * which lets the fullscreen instance prepare without starting.
     */
    public void prepare() {
        Log.e("VideoViewEvent", "Prepare");

        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("VideoViewEvent", "Prepared");
                isReady = true;

                if (isPlaying) {
                    play();
                }
            }
        });
    }

    /**
     * Stores the URL and refreshes the UI; the source is not set until prepare runs.
     */
    public void loadVideo(String videoUrl) {
        Log.e("VideoViewEvent", "Load");
        mVideoUrl = videoUrl;

        updateUi();
    }

    /**
     * The paused flag makes updateUi keep the video frame visible with the play overlay on top.
     */
    public void pause() {
        Log.e("VideoViewEvent", "Pause");

        isPlaying = false;
        isPaused = true;

        mVideoView.pause();
        updateUi();
    }

    /**
     * Clearing both flags makes updateUi fall through to the default state.
     */
    public void stop() {
        Log.e("VideoViewEvent", "Stop");

        isPlaying = false;
        isPaused = false;

        mVideoView.stopPlayback();

        updateUi();
    }

    /**
     * Rewinds before stopping; called on completion and when leaving fullscreen.
     */
    public void reset() {
        Log.e("VideoViewEvent", "Reset");

        mVideoView.seekTo(0);

        stop();
    }

    /**
     * Does nothing without a URL. The copy runs on an AsyncTask so that network and file work stay
     * off the main thread.
     */
    public void saveVideo() {
        Log.e("VideoViewEvent", "Save");

        if (mVideoUrl != null) {
            final Context context = getContext();

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    InputStream is = null;
                    FileOutputStream bos = null;
                    File videoFile = null;
                    boolean copied = false;
                    String timeStamp;
                    String fileName;
                    String imageUrl = mVideoUrl;
                    try {
                        // A URL containing http is downloaded; anything else is read as a local
                        // file path.
                        if (imageUrl.contains("http")) {
                            is = new URL(imageUrl).openConnection().getInputStream();
                            Uri uri = Uri.parse(imageUrl);
                            // The file name is the path segment following "encoded"
                            List<String> pathSegments = uri.getPathSegments();
                            // indexOf returns -1 when there is no encoded segment, which makes the
                            // index 0, so the first path segment is used. For segments a, encoded,
                            // b1 the file name is b1.mp4.
                            int encodedIndex = pathSegments.indexOf("encoded") + 1;

                            fileName = pathSegments.get(encodedIndex) + ".mp4";
                        } else {
                            is = new FileInputStream(imageUrl);

                            // Local files are named galtaren_ followed by the current date and
                            // time down to milliseconds.
                            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
                            fileName = "galtaren_" + timeStamp + ".mp4";
                        }

                        // Saved in a Galtaren folder inside the shared Pictures directory; mkdirs
                        // creates the folder when it is missing.
                        File videoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                "Galtaren");
                        videoFolder.mkdirs();
                        videoFile = new File(videoFolder, fileName);
                        // Writing the bytes in it
                        bos = new FileOutputStream(videoFile);

                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies 1 KB at a time until read reports no more data.
                        while ((len = is.read(buffer)) > 0) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                        // close the streams
                        bos.close();
                        is.close();
                        // Marks success so that the catch block keeps a fully written file if the
                        // media scan below throws.
                        copied = true;

                        // Let MediaScanner know that it exists
                        MediaScannerConnection.scanFile(context,
                                new String[]{videoFile.getPath()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Removes a partly written file when the copy fails.
                        if (videoFile != null && !copied) {
                            videoFile.delete();
                        }
                    } finally {
                        // Closing again here covers the failure paths, where the streams were
                        // opened but not closed above.
                        FileHelper.closeQuietly(bos);
                        FileHelper.closeQuietly(is);
                    }

                    // Tracked whether or not the copy succeeded.
                    AnalyticsHelper.getInstance().track("Save video from timeline");

                    return null;
                }

            }.execute();
        }
    }

    /**
     * pause and play already set isPlaying. The return value is the new state, true when playback
     * was started.
     */
    public boolean togglePlayback() {
        Log.e("VideoViewEvent", "Toggle [isPlaying::" + String.valueOf(isPlaying) + "]");

        if (isPlaying) {
            pause();
            isPlaying = false;
        } else {
            play();
            isPlaying = true;
        }

        return isPlaying;
    }

    public void setVideoOrientation(int orientation) {
        Log.e("VideoViewEvent", "Set Orientation");
        mOrientation = orientation;
    }

    public void setThumbnail(String thumbnailUrl) {
        Log.e("VideoViewEvent", "Set Thumbnail");
        mThumbnailUrl = thumbnailUrl;

        // thumbnailUrl must not be null. Values without http load as local files and others load
        // as URLs, both into the placeholder.
        if (!thumbnailUrl.contains("http")) {
            Glide.with(getContext())
                    .load(new File(thumbnailUrl))
                    .into(new ImageViewTarget<GlideDrawable>(mPlaceholderView) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            mPlaceholderView.setImageDrawable(resource);
                        }
                    });
        } else {

            Glide.with(getContext())
                    .load(thumbnailUrl)
                    .into(new ImageViewTarget<GlideDrawable>(mPlaceholderView) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            mPlaceholderView.setImageDrawable(resource);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        Log.e("VideoViewEvent", "onClick");
        togglePlayback();
    }

    /**
     * Returning true consumes the long press, so a click is not delivered as well.
     */
    @Override
    public boolean onLongClick(View v) {
        Log.e("VideoViewEvent", "onLongClick");

        displaySaveDialog();

        return true;
    }

    /**
     * Saving starts only when the dialog's positive button is pressed.
     */
    private void displaySaveDialog() {
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                saveVideo();
            }
        };
        MaterialDialog dialog = DialogHelper.makeSaveVideoDialog(getContext(), callback);
        dialog.show();
    }

    @Override
    public Attachment.Type getType() {
        return Attachment.Type.VIDEO;
    }

    /**
     * Marks the source as unprepared so the next play prepares it again. Returning true reports
     * the error as handled, so the completion callback is not called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("VideoViewEvent", "onError");
        isReady = false;
        stop();
        return true;
    }

    /**
     * When playback ends, the view rewinds and stops, returning to the default state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("VideoViewEvent", "onCompletion");
        reset();
    }

    public View getFullscreenToggle() {
        return mFullScreenToggleView;
    }

    /**
     * Hides the system bars and the toolbar; the context must be a TimelineActivity. When the
     * system bars return and the fullscreen flag is cleared, the listener shows the toolbar again.
     */
    private void showFullscreenUI() {
        Log.e("VideoViewEvent", "Show Fullscreen");

        GraphicsUtil.hideSystemUIImmersive((Activity) getContext(), new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                    ((TimelineActivity) getContext()).getExtendedToolbar().autoShowOrHideActionBar(true);
                    ((TimelineActivity) getContext()).getExtendedToolbar().toggleShowAnchorViews(true);
                }
            }
        });
        ((TimelineActivity) getContext()).getExtendedToolbar().autoShowOrHideActionBar(false);
        ((TimelineActivity) getContext()).getExtendedToolbar().toggleShowAnchorViews(false);

        // Only landscape videos request a landscape screen; otherwise the current orientation is
        // kept.
        if (mOrientation == ORIENTATION_LANDSCAPE) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Always requests portrait, undoing any landscape request made by showFullscreenUI.
     */
    private void hideFullscreenUI() {
        Log.e("VideoViewEvent", "Hide Fullscreen");

        GraphicsUtil.showSystemUI((Activity) getContext());
        ((TimelineActivity) getContext()).getExtendedToolbar().autoShowOrHideActionBar(true);
        ((TimelineActivity) getContext()).getExtendedToolbar().toggleShowAnchorViews(true);
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Called on the fullscreen instance. It shows the video view and switches the toggle to the
     * exit icon, or hides the video and restores the enter icon.
     */
    private void setFullscreen(boolean isFullscreen) {
        Log.e("VideoViewEvent", "Set Fullscreen [" + isFullscreen + "]");

        this.isFullscreen = isFullscreen;

        if (isFullscreen) {
            mVideoView.setVisibility(VISIBLE);
            mFullScreenToggleView.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
        } else {
            mVideoView.setVisibility(GONE);
            mFullScreenToggleView.setImageResource(R.drawable.ic_fullscreen_white_36dp);
        }
    }

    /**
     * Attached to the inline view but drives the fullscreen instance fetched from the activity.
     * Whether that instance is currently hidden decides between entering and leaving fullscreen.
     */
    private class OnFullscreenToggleClickListener implements OnClickListener {

        private final Context mContext;

        public OnFullscreenToggleClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            AttachmentVideoView fullscreenVideoView = ((TimelineActivity) mContext).getFullscreenVideoView();
            // True means fullscreen is being entered, because the fullscreen view is not yet
            // visible.
            isFullscreen = fullscreenVideoView.getVisibility() != View.VISIBLE;

            // Stops the inline player in either direction, so it does not keep running behind the
            // fullscreen one.
            if (isPlaying) {
                stop();
            }

            if (isFullscreen) {
                fullscreenVideoView.setVisibility(View.VISIBLE);
                fullscreenVideoView.setFullscreen(true);

                if (mVideoUrl != null) {
                    fullscreenVideoView.loadVideo(mVideoUrl);
                }

                if (mThumbnailUrl != null) {
                    fullscreenVideoView.setThumbnail(mThumbnailUrl);
                }

                // mOrientation is 0 unless it has been set, so this check only skips an explicit
                // -1.
                if (mOrientation != -1) {
                    fullscreenVideoView.setVideoOrientation(mOrientation);
                }

                // Only prepares the fullscreen instance. It starts when play is called on it
                // later, or at once if it is already marked as playing.
                fullscreenVideoView.prepare();

                AttachmentVideoView.this.showFullscreenUI();
            } else {
                // Rewinding and stopping the fullscreen instance before hiding it leaves it in the
                // default state for its next use.
                fullscreenVideoView.reset();
                fullscreenVideoView.setVisibility(View.GONE);
                fullscreenVideoView.setFullscreen(false);

                AttachmentVideoView.this.hideFullscreenUI();
            }
        }
    }

    /**
     * Separates taps, long presses and drags on the video by tracking where and when the touch
     * began.
     */
    private class VideoTouchListener implements OnTouchListener {

        long tStart = 0;
        long tEnd;
        float mDownX = 0;
        float mDownY = 0;
        /**
         * Distance in pixels on either axis beyond which the touch counts as a drag and is
         * ignored.
         */
        final float SCROLL_THRESHOLD = 10;
        boolean isOnClick = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e("VideoViewEvent", "onTouch");
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                // A cancel restarts tracking as though it were a new press.
                case MotionEvent.ACTION_CANCEL:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    isOnClick = true;
                    tStart = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                        isOnClick = false;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if (isOnClick) {
                        // For example, lifting 600 ms after the press without dragging opens the
                        // save dialog, while lifting after 200 ms toggles playback.
                        tEnd = System.currentTimeMillis();
                        // A long press opens the save dialog, a short tap toggles playback
                        if (tEnd - tStart >= 500) {
                            displaySaveDialog();
                        } else {
                            togglePlayback();
                        }
                    }
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    }

}
