/*
 * Shows a post's attachments in one of two states. Collapsed shows only the cover container.
 * Expanded shows the container of added item views. setCoverView inserts a cover and forces the
 * collapsed state. showAttachements and hideAttachments swap the two containers' visibility, then
 * re-run setImageCount with the cached count and media flags. This works because setImageCount
 * picks its label wording from the current visibility, so the "show all" label always matches the
 * state. Tapping the label tracks an analytics event and calls the registered
 * OnLabelClickListener, which decides what the tap does.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.util.AnalyticsHelper;

import java.io.FileOutputStream;

public class AttachmentGalleryView extends RelativeLayout {

    private FileOutputStream output;
    private String imageUrl;
    private final LinearLayout mAttachmentCoverContainer, mAttachmentContainer;
    private LinearLayout mImageOverlayLayout;
    private TextView mGalleryLabel;
    private OnLabelClickListener mOnLabelClickListener;
    private OnAttachmentClickListener mOnAttachmentClickListener;
    private Context mContext;
    /**
     * The count and both media flags are cached so that show and hide can rebuild the label
     * without the caller passing them again.
     */
    private int mCount;
    private boolean mContainsVideos = false;
    private boolean mContainsPhotos = false;

    public AttachmentGalleryView(Context context) {
        this(context, null);
    }

    public AttachmentGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // lets the findViewById calls below find them.
        inflater.inflate(R.layout.attachment_gallery_view, this, true);

        mContext = context;

        mAttachmentCoverContainer = (LinearLayout) findViewById(R.id.attachment_cover_container);
        mAttachmentContainer = (LinearLayout) findViewById(R.id.attachment_container);
        mGalleryLabel = (TextView) findViewById(R.id.attachment_galler_label);
        mImageOverlayLayout = (LinearLayout) findViewById(R.id.image_info_overlay);

        mGalleryLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance().track("Tap 'Show all' on photos");
                // The listener comes from setOnLabelClickListener and must be set before the label
                // can be tapped.
                mOnLabelClickListener.onClick();
            }
        });

        TextView tvZoomInstruction = (TextView) findViewById(R.id.zoom_gesture_instruction_text);
        TextView tvSaveInstruction = (TextView) findViewById(R.id.save_gesture_instruction_text);

        // Each construction prefixes " - " once to the instruction texts taken from the layout.
        tvZoomInstruction.setText(" - " + tvZoomInstruction.getText());
        tvSaveInstruction.setText(" - " + tvSaveInstruction.getText());

    }

    public LinearLayout getAttachmentContainer() {
        return mAttachmentContainer;
    }

    public void setCoverView(AttachmentImageView attachmentImageView) {
        // Index 0 puts the new cover before any existing children in the cover container;
        // hideAttachments then switches to the collapsed state and refreshes the label.
        mAttachmentCoverContainer.addView(attachmentImageView, 0);
        hideAttachments();
    }

    public void setCoverView(AttachmentVideoView attachmentVideoView) {
        mAttachmentCoverContainer.addView(attachmentVideoView, 0);
        hideAttachments();
    }

    public void setOnLabelClickListener(OnLabelClickListener l) {
        mOnLabelClickListener = l;
    }

    public void setImageCount(int count, boolean containsPhotos, boolean containsVideos) {

        mCount = count;
        mContainsPhotos = containsPhotos;
        mContainsVideos = containsVideos;

        // While expanded, the label uses the "hide" strings. For example, count 5 with photos only
        // gives the hide_photos format filled with 5; collapsed, the same input uses the plain
        // photos format.
        if (mAttachmentContainer.getVisibility() == VISIBLE) {
            if (containsPhotos && containsVideos) {
                mGalleryLabel.setText(String.format(mContext.getString(R.string.timeline_show_all_media_button_text_hide_photos_videos), count));
            } else if (containsPhotos) {
                mGalleryLabel.setText(String.format(mContext.getString(R.string.timeline_show_all_media_button_text_hide_photos), count));
            } else if (containsVideos) {
                mGalleryLabel.setText(String.format(mContext.getString(R.string.timeline_show_all_media_button_text_hide_videos), count));
            }
        } else {
            // When neither flag is true, no branch matches and the label keeps its previous text.
            if (containsPhotos && containsVideos) {
                mGalleryLabel.setText(String.format(mContext.getString(R.string.timeline_show_all_media_button_text_photos_videos), count));
            } else if (containsPhotos) {
                mGalleryLabel.setText(String.format(mContext.getString(R.string.timeline_show_all_media_button_text_photos), count));
            } else if (containsVideos) {
                mGalleryLabel.setText(String.format(mContext.getString(R.string.timeline_show_all_media_button_text_videos), count));
            }
        }


    }

    public void addAttachmentItem(View view) {

        // Items are appended in call order, so callers must add them in the order they should
        // appear.
        mAttachmentContainer.addView(view);

    }




    public void showAttachements() {

        mAttachmentCoverContainer.setVisibility(GONE);
        mAttachmentContainer.setVisibility(VISIBLE);
        // The label is refreshed after the visibility change because setImageCount reads the
        // container's visibility to choose its wording.
        setImageCount(mCount, mContainsPhotos, mContainsVideos);

    }

    public void hideAttachments() {

        mAttachmentCoverContainer.setVisibility(VISIBLE);
        mAttachmentContainer.setVisibility(GONE);
        setImageCount(mCount, mContainsPhotos, mContainsVideos);

    }

    public interface OnLabelClickListener {

        public void onClick();

    }

    public interface OnAttachmentClickListener {

        /**
         * The callback receives the tapped item's index, the total count and the item's media
         * type.
         */
        public void attachmentClicked(int index, int count, Attachment.Type type);

    }

}
