/*
 * Fills a container inside a recycled row view with one attachment view per build call. The
 * constructor binds mContainerLayout out of the passed convertView rather than from this layout.
 * build removes every child, then adds an image view or a video view sized to the bounded screen
 * width. Double taps on images are passed up through ImageDoubleTapCallback.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.util.GraphicsUtil;

public class StoryLayoutAttachment extends LinearLayout {

    @InjectView(R.id.container)
    LinearLayout mContainerLayout;

    private Context mContext;

    private View mParentView;

    private ImageDoubleTapCallback mDoubleTapCallback;

    private StoryLayoutAttachment(Context context) {
        super(context);

    }

    /**
     * convertView must contain R.id.container, because ButterKnife binds it here and build relies
     * on it.
     */
    public StoryLayoutAttachment(Context context, View convertView) {
        super(context);
        mContext = context;
        mParentView = convertView;
        ButterKnife.inject(this, mParentView);
    }

    public void build(Attachment attachment, boolean isFirst, boolean isLast) {
        resetViews();
        buildViews(attachment, isFirst, isLast);
    }

    private void resetViews() {
        mContainerLayout.removeAllViews();
    }

    /**
     * A null callback is ignored, so once a callback is set it cannot be cleared through this
     * method.
     */
    public void setImageDoubleTapCallback(ImageDoubleTapCallback callback) {
        if (callback != null) {
            mDoubleTapCallback = callback;
        }
    }

    private void buildViews(Attachment attachment, boolean isFirst, boolean isLast) {

        if (attachment.getType() == Attachment.Type.IMAGE) {

            // An image without a URL for size 100 adds no child, so the container stays empty
            // after build.
            if (((Image) attachment.get()).getImageUrl(100) != null) {

                mContainerLayout.addView(buildImageAttachment(((Image) attachment.get()), isFirst, isLast));
            }

        } else if (attachment.getType() == Attachment.Type.VIDEO) {

            mContainerLayout.addView(buildVideoAttachment(((Video) attachment.get()), isFirst, isLast));

        }
    }

    private AttachmentImageView buildImageAttachment(final Image image, boolean isFirst, boolean isLast) {

        AttachmentImageView view = new AttachmentImageView(mContext);

        int boundedWidth = GraphicsUtil.getBoundedScreenWidth(mContext);

        // Height is width times ratio/100; for example, a width of 1000 px and a ratio of 75 give
        // 750 px.
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(boundedWidth, (int) (boundedWidth * (image.ratio / 100f)));

        // Every attachment except the first gets an 8-pixel top margin, given in raw pixels rather
        // than dp.
        if (!isFirst)
            viewLayoutParams.setMargins(0, 8, 0, 0);

        view.setLayoutParams(viewLayoutParams);

        view.setImage(image, boundedWidth, false);


        view.setOnDoubleTapListener(new AttachmentImageView.OnDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                // The callback field is read at tap time, so a callback set after build is still
                // used.
                if (mDoubleTapCallback != null)
                    mDoubleTapCallback.onDoubleTap(image);
            }
        });

        return view;
    }

    private AttachmentVideoView buildVideoAttachment(Video video, boolean isFirst, boolean isLast) {
        Log.e("AttachmentVideo", "1");
        AttachmentVideoView videoView = new AttachmentVideoView(mContext);

        int boundedWidth = GraphicsUtil.getBoundedScreenWidth(mContext);

        Log.e("AttachmentVideo", "2");

        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(boundedWidth, (int) (boundedWidth * (video.ratio / 100f)));

        int mode;
        // A ratio above 100, such as 150, chooses HORIZONTAL; 100 or less chooses VERTICAL.
        if (video.ratio > 100f)
            mode = LinearLayout.HORIZONTAL;
        else
            mode = LinearLayout.VERTICAL;

        Log.e("AttachmentVideo", "3");

        if (!isFirst)
            viewLayoutParams.setMargins(0, 8, 0, 0);

        videoView.setLayoutParams(viewLayoutParams);

        Log.e("AttachmentVideo", "4");

        videoView.loadVideo(video.getMp4Url());
        videoView.setThumbnail(video.getThumbnail(boundedWidth));
        videoView.setVideoOrientation(mode);

        Log.e("AttachmentVideo", "5");
        return videoView;
    }

    /**
     * Requires the first child to be an AttachmentVideoView: after an image build the cast throws
     * ClassCastException, and with an empty container getChildAt returns null.
     */
    public void autoPlay() {
        AttachmentVideoView videoView = (AttachmentVideoView) mContainerLayout.getChildAt(0);
        videoView.togglePlayback();
    }

    public interface ImageDoubleTapCallback {
        void onDoubleTap(Image image);
    }

}
