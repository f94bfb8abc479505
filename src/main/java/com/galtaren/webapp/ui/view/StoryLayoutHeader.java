/*
 * Renders the header part of a story row: poster name and avatar, body text, timestamp with
 * posting status, an actions popup and the attachment area, all found inside a recycled row view.
 * The adapter calls build for each story; build stores the story, resetViews wipes whatever the
 * previous story left behind, and buildViews fills the views again. A single colour animator fades
 * the unseen highlight and, when it finishes, marks the story seen locally. Retry, attachment,
 * double-tap, gallery-label and collapse callbacks are set by the caller and kept in fields, so
 * they survive across build calls for the same header.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.queue.StoryUploadQueue;
import com.galtaren.webapp.task.StoryUploadTask;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class StoryLayoutHeader extends LinearLayout {
    @InjectView(R.id.story_attachments) LinearLayout attachments;
    @InjectView(R.id.story_header) View header;
    @InjectView(R.id.text_title) TextView title;
    @InjectView(R.id.text_timestamp) TextView timestamp;
    @InjectView(R.id.text_body) TextView body;
    @InjectView(R.id.avatar) AvatarView avatar;
    @InjectView(R.id.button_story_actions) ImageView buttonStoryActions;
    @InjectView(R.id.story_body_divider) View bodyDivider;
    @InjectView(R.id.spinner_posting) ProgressBar spinnerPosting;
    @InjectView(R.id.post_success_icon) ImageView iconPostSuccess;
    @InjectView(R.id.post_error_icon) ImageView iconPostError;

    /**
     * Animates from the unseen colour to the seen colour. It runs in a field initializer, which
     * executes after super(context) has returned, so getResources is already usable. The instance
     * is shared by every story this header shows, which is why resetViews strips its listeners
     * before reuse.
     */
    ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(),getResources().getColor(R.color.unseen_content), getResources().getColor(R.color.seen_content));

    /**
     * Default implementation is installed in the constructor; buildStoryViews wires it to
     * timestamp taps.
     */
    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private Story mStory;
    private final Context mContext;
    private final View mParentView;
    private PopupMenu mActionMenu;
    private OnRetryClickListener mOnRetryClickListener;
    private StoryLayoutAttachment.ImageDoubleTapCallback mDoubleTapCallback;

    private AttachmentGalleryView.OnLabelClickListener mOnAttachmentGalleryLabelClickListener;
    private final String mCurrentUserId;
    private int mPosition;
    private AttachmentGalleryView.OnAttachmentClickListener mOnAttachmentClickListener;

    public interface GalleryCollapseCallback {
        void onCollapsed();
    }

    /**
     * convertView is the row that already holds the header's child views; the header looks its
     * views up there rather than in its own layout.
     */
    public StoryLayoutHeader(Context context, View convertView) {
        super(context);
        mContext = context;
        mParentView = convertView;
        // Read once per header; buildStoryViews compares it with each story's posterId to decide
        // whether posting status is shown.
        mCurrentUserId = GaltarenClient.getInstance(context).getCurrentUser().id;
        initViews();
        setOnRetryClickListener(new OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // re-queue the story if posting it failed
                if (mStory.state == Story.STATE_ERROR) {
                    // The upload task takes a map from family id to story id; here it holds one
                    // entry for this story's family.
                    HashMap<String, String> storyFamilyIds = new HashMap<>();
                    storyFamilyIds.put(mStory.familyId, mStory.id);


                    StoryUploadQueue
                            .getInstance(mContext, new Gson())
                            .add(new StoryUploadTask(
                                    mStory.id,
                                    mStory,
                                    storyFamilyIds));
                    // The story is switched to pending and an update event is posted so listeners
                    // redraw the row with the spinner instead of the error state.
                    setProcessing(true);
                    mStory.state = Story.STATE_PENDING;
                    EventBusHelper.NEW_CONTENT_BUS.post(
                            new EventBusHelper.StoryEvent(
                                    mStory,
                                    mStory.id,
                                    EventBusHelper.EVENT_UPDATE));
                }
            }
        });
    }

    /**
     * Must run before any other method, because every view field and mActionMenu are null until it
     * finishes.
     */
    private void initViews() {
        // Binds the annotated fields from mParentView, so the ids must exist in the row passed to
        // the constructor.
        ButterKnife.inject(this, mParentView);

        // The popup is anchored to the actions button; item clicks reach whatever listener
        // setOnMenuItemCLickListener installs.
        mActionMenu = new PopupMenu(mContext, buttonStoryActions);
        MenuInflater inflater = mActionMenu.getMenuInflater();
        inflater.inflate(R.menu.story_actions, mActionMenu.getMenu());

        if ("release".equals("debug")) {
            mActionMenu.getMenu().add("Dump Story").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.i("DataDump", mStory.toString());
                    return false;
                }
            });
        }
    }


    /**
     * mStory is assigned first because buildStoryViews and buildAttachmentViews read the field
     * rather than only their argument.
     */
    public void build(Story story, User poster, boolean canDeletePost) {
        mStory = story;
        // Clearing before building matters for recycled rows: without it, colours, icons,
        // attachments and a pending animation from the previous story would stay on screen.
        resetViews();
        buildViews(story, poster, canDeletePost);
    }

    @OnClick(R.id.button_story_actions)
    public void onClickShowStoryActions(View view) {
        // show available story actions
        mActionMenu.show();
    }

    public void setProcessing(boolean isProcessing) {
    }

    /**
     * A null argument is ignored, so the default retry behaviour from the constructor cannot be
     * removed by passing null.
     */
    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        if (onRetryClickListener != null) {
            mOnRetryClickListener = onRetryClickListener;
        }
    }

    public void setOnAttachmentGalleryLabelClickListener(AttachmentGalleryView.OnLabelClickListener onLabelClickListener) {
        mOnAttachmentGalleryLabelClickListener = onLabelClickListener;
    }

    /**
     * Null is ignored here too, keeping any listener set earlier.
     */
    public void setOnMenuItemCLickListener(PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        if (onMenuItemClickListener != null) {
            mActionMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    public void setImageDoubleTapCallback(StoryLayoutAttachment.ImageDoubleTapCallback imageDoubleTapCallback) {
        if (imageDoubleTapCallback != null) {
            mDoubleTapCallback = imageDoubleTapCallback;
        }
    }

    /**
     * position is stored as an offset added to every gallery click index in
     * buildGalleryAttachment, for example position 3 and index 2 are reported as 5.
     */
    public void setOnAttachmentClickListener(int position, AttachmentGalleryView.OnAttachmentClickListener attachmentClickListener) {
        this.mPosition = position;
        mOnAttachmentClickListener = attachmentClickListener;
    }

    /**
     * Returns every view to the neutral seen state: seen background, empty texts, grey timestamp,
     * no status icons, hidden actions button, visible divider, no attachments.
     */
    private void resetViews() {
        header.setBackgroundColor(getResources().getColor((R.color.seen_content)));
        attachments.setBackgroundColor(getResources().getColor((R.color.seen_content)));
        title.setText("");
        timestamp.setText("");
        timestamp.setTextColor(getResources().getColor(R.color.black_54_percent));
        body.setText("");
        spinnerPosting.setVisibility(View.GONE);
        iconPostSuccess.setVisibility(View.GONE);
        iconPostError.setVisibility(View.GONE);
        avatar.resetAvatarView();
        attachments.removeAllViewsInLayout();
        buttonStoryActions.setVisibility(View.INVISIBLE);
        bodyDivider.setVisibility(View.VISIBLE);
        attachments.setVisibility(View.GONE);
        // Listeners are removed before cancel, so cancelling does not run the previous story's
        // listener and mark it seen.
        animation.removeAllListeners();
        animation.removeAllUpdateListeners();
        animation.cancel();
    }

    /**
     * Story and poster are handled independently, so either may be null; the divider is hidden
     * only when attachments will take its place.
     */
    private void buildViews(Story story, User poster, boolean canDeletePost) {
        if (story != null) {
            buildStoryViews(story);
        }
        if (poster != null) {
            // The poster's displayed data comes from the member record looked up by poster.id, not
            // from the passed User object.
            buildPosterViews(GaltarenDataClient.getInstance(mContext).getMember(poster.id), canDeletePost);
        }
        if (story != null && story.hasAttachments()) {
            bodyDivider.setVisibility(View.GONE);
            buildAttachmentViews(story);
        }
    }

    /**
     * Falls back to a name-based avatar when the user has no avatar image. The actions button
     * stays invisible from resetViews unless deletion is allowed.
     */
    private void buildPosterViews(User poster, boolean canDeletePost) {
        title.setText(poster.name);
        if (poster.getAvatar() != null) {
            avatar.setImage(mContext, poster.getAvatar());
        } else {
            avatar.setName(mContext, poster.name, poster.email);
        }

        if (canDeletePost) {
            buttonStoryActions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posting status is shown only for the current user's own stories; other stories keep the grey
     * timestamp set by resetViews.
     */
    private void buildStoryViews(final Story story) {
        if (!story.localSeen) {
            header.setBackgroundColor(getResources().getColor((R.color.unseen_content)));
            attachments.setBackgroundColor(getResources().getColor((R.color.unseen_content)));
        }
        body.setText(story.text);
        timestamp.setText(story.getPostTimeSpan(mContext));
        // Tapping the timestamp always calls the retry listener, which does nothing unless the
        // story is in the error state.
        timestamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryClickListener != null) {
                    mOnRetryClickListener.onRetryClick();
                }
            }
        });

        // set-up the timestamp, progress bar and retry on fail views
        setProcessing(mStory.state == Story.STATE_PENDING);

        if (mCurrentUserId.equals(story.posterId)) {
            spinnerPosting.setVisibility(story.isPending() ? View.VISIBLE : View.GONE);
            // The success icon and the green "posted" label use the same condition: not pending,
            // default state and posted recently.
            iconPostSuccess.setVisibility((!story.isPending() && story.state == Story.STATE_DEFAULT && story.wasPostedRecently()) ? View.VISIBLE : View.GONE);
            iconPostError.setVisibility(story.state == Story.STATE_ERROR ? View.VISIBLE : View.GONE);

            // set posted state
            if (!story.isPending() && story.state == Story.STATE_DEFAULT && story.wasPostedRecently()) {
                timestamp.setTextColor(getResources().getColor(R.color.galtaren_green));
                timestamp.setText(mContext.getString(R.string.posted_label));
            }

            // set failed state
            else if (story.state == Story.STATE_ERROR) {
                timestamp.setTextColor(getResources().getColor(R.color.galtaren_red));
            }

            // set network connectivity status
            else if (story.isPending() && (NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED)) {
                timestamp.setTextColor(getResources().getColor(R.color.galtaren_red));
                timestamp.setText(getResources().getString(R.string.no_internet_connection_warning_text));
                iconPostError.setVisibility(View.VISIBLE);
                spinnerPosting.setVisibility(View.GONE);
            }

            // default state
            else {
                timestamp.setTextColor(getResources().getColor(R.color.black_54_percent));
            }
        }

        // fade the unseen highlight out after a longer delay
        if (!story.seen) {
            animation.setDuration(1000);
            animation.setStartDelay(10000);
            animation.addListener(new SeenAnimationListener(story));
            animation.addUpdateListener(new SeenAnimationUpdateListener());
            animation.start();
        }

        // fade the highlight of stories seen elsewhere but not locally after a shorter delay
        if (!story.localSeen && story.seen) {
            animation.setDuration(1000);
            animation.setStartDelay(5000);
            animation.addListener(new SeenAnimationListener(story));
            animation.addUpdateListener(new SeenAnimationUpdateListener());
            animation.start();
        }
    }

    /**
     * Paints each interpolated colour onto the header and attachment backgrounds together, so they
     * fade as one block.
     */
    private class SeenAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            header.setBackgroundColor((Integer) animator.getAnimatedValue());
            attachments.setBackgroundColor((Integer) animator.getAnimatedValue());
        }
    }

    /**
     * Holds the story captured when the animation started, so the story whose fade completes is
     * the one marked.
     */
    private class SeenAnimationListener implements Animator.AnimatorListener {
        private Story mStory;

        public SeenAnimationListener(Story story) {
            mStory = story;
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
            // Marking localSeen means the next build of this story starts with the seen background
            // and no fade.
            mStory.localSeen = true;
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

        }
    }

    /**
     * Runs only while the story is not expanded. More than one attachment gives a mosaic gallery;
     * exactly one gives a single image or video view.
     */
    private void buildAttachmentViews(final Story story) {
        if (!mStory.expand) {
            attachments.setVisibility(View.VISIBLE);
            attachments.removeAllViews();
            // Counts images plus videos, for example 2 images and 1 video give 3 and take the
            // gallery branch.
            int attachmentCount = story.images.size() + story.videos.size();
            int attachmentIndex = 0;
            if (attachmentCount > 1) {
                AttachmentMosaicView gallery = buildGalleryAttachment(story);
                attachments.addView(gallery);
                // The gallery starts collapsed; the label listener toggles it.
                gallery.hideAttachments();
            } else {
                if (story.hasImages() && attachmentCount == 1) {
                    for (int i = 0; i < story.images.size(); i++) {
                        ++attachmentIndex;
                        AttachmentImageView imageView =
                                buildImageAttachment(
                                        story.images.get(i).ratio,
                                        story.images.get(i),
                                        attachmentIndex == 1);
                        // Uses the first image, which with a single attachment is the only one.
                        imageView.setOnDoubleTapListener(new AttachmentImageView.OnDoubleTapListener() {
                            @Override
                            public void onDoubleTap() {
                                if (mDoubleTapCallback != null) {
                                    mDoubleTapCallback.onDoubleTap(story.images.get(0));
                                }
                            }
                        });
                        attachments.addView(imageView);
                    }
                }

                if (story.hasVideos() && attachmentCount == 1) {
                    for (int i = 0; i < story.videos.size(); i++) {
                        ++attachmentIndex;
                        int requestedScreenWidth = GraphicsUtil.getBoundedScreenWidth(mContext);
                        AttachmentVideoView videoView =
                                buildVideoAttachment(
                                        story.videos.get(i).ratio,
                                        story.videos.get(i).getMp4Url(),
                                        story.videos.get(i).getThumbnail(requestedScreenWidth),
                                        attachmentIndex == 1);
                        attachments.addView(videoView);
                    }
                }
            }
        }
    }

    /**
     * Height is width times ratio/100, for example width 720 and ratio 150 gives 1080. Views after
     * the first get an 8-pixel top margin.
     */
    private AttachmentImageView buildImageAttachment(Float ratio, Image image, boolean first) {
        AttachmentImageView imageAttachmentView = new AttachmentImageView(mContext);

        int requestedScreenWidth = GraphicsUtil.getBoundedScreenWidth(mContext);
        LayoutParams layoutParams = new LayoutParams(
                requestedScreenWidth,
                (int)(requestedScreenWidth * (ratio/100)));
        if (!first) {
            layoutParams.setMargins(0, 8, 0, 0);
        }
        imageAttachmentView.setLayoutParams(layoutParams);
        imageAttachmentView.setImage(image, requestedScreenWidth, false);
        return imageAttachmentView;
    }

    private AttachmentVideoView buildVideoAttachment(float ratio,
                                                     String mp4Url,
                                                     String thumbnailUrl,
                                                     boolean first) {
        AttachmentVideoView videoAttachmentView = new AttachmentVideoView(mContext);
        int requestedScreenWidth = GraphicsUtil.getBoundedScreenWidth(mContext);
        LayoutParams layoutParams = new LayoutParams(
                requestedScreenWidth,
                (int)(requestedScreenWidth * (ratio/100)));
        int orientation;
        // Ratio above 100 (taller than wide) gives orientation 0, otherwise 1; the size is
        // computed the same way as for images.
        if (ratio > 100) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        if (!first) {
            layoutParams.setMargins(0, 8, 0, 0);
        }
        videoAttachmentView.setLayoutParams(layoutParams);
        videoAttachmentView.loadVideo(mp4Url);
        videoAttachmentView.setThumbnail(thumbnailUrl);
        videoAttachmentView.setVideoOrientation(orientation);
        return videoAttachmentView;
    }

    /**
     * Images are added before videos, so gallery indices 0 to n-1 are images and the videos
     * follow.
     */
    private AttachmentMosaicView buildGalleryAttachment(Story story) {
        AttachmentMosaicView attachmentGalleryView = new AttachmentMosaicView(mContext);
        int numberOfImages =  story.images.size();
        attachmentGalleryView.setImageCount(
                story.videos.size() + numberOfImages,
                story.images.size() > 0,
                story.videos.size() > 0);
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (story.hasImages()) {
            for (int i = 0; i < story.images.size(); i++) {
                attachments.add(story.images.get(i));
            }
        }
        if (story.hasVideos()) {
            for (int i = 0; i < story.videos.size(); i++) {
                attachments.add(story.videos.get(i));
            }
        }

        attachmentGalleryView.addGridAttachments(attachments, new AttachmentGalleryView.OnAttachmentClickListener() {
            @Override
            public void attachmentClicked(int position, int index, Attachment.Type attachmentType) {
                Log.e("InAppNotification", "GetView: Attachment Clicked " + mPosition + " " + index);
                // Shifts the gallery index by the stored position before forwarding, and passes
                // through the attachment type.
                mOnAttachmentClickListener.attachmentClicked(position, mPosition + index, attachmentType);
            }
        });
        attachmentGalleryView.setOnLabelClickListener(new MosaicExpandListener(attachmentGalleryView, story));
        return attachmentGalleryView;
    }

    /**
     * Toggles the expanded flag on the story bound to this header, which is the one
     * buildAttachmentViews and the collapse path read.
     */
    public class MosaicExpandListener implements AttachmentMosaicView.OnLabelClickListener
    {
        /**
         * Shadows the outer mParentView; inside this class it means the gallery, not the row.
         */
        private AttachmentMosaicView mParentView;
        public MosaicExpandListener(AttachmentMosaicView parent, Story story)
        {
            mParentView = parent;
        }

        @Override
        public void onClick()
        {
            mStory.expand = !mStory.expand;
            if (mStory.expand)
            {
                buildAttachmentViews(mStory);
            }
            else
            {
                mParentView.hideAttachments();
                if (mGalleryCollapseCallback != null) {
                    mGalleryCollapseCallback.onCollapsed();
                }
            }
            // Called after either branch, so the label listener hears both expand and collapse.
            if (mOnAttachmentGalleryLabelClickListener != null) {
                mOnAttachmentGalleryLabelClickListener.onClick();
            }
        }

    }

    /**
     * Optional; only the collapse branch of MosaicExpandListener calls it, and null is allowed.
     */
    private GalleryCollapseCallback mGalleryCollapseCallback;

    public void setGalleryCollapseCallback(GalleryCollapseCallback galleryCollapseCallback) {
        mGalleryCollapseCallback = galleryCollapseCallback;
    }
}
