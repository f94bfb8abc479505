/*
 * Shows attachment thumbnails either as a mosaic grid of row layouts or as a container of views
 * added one by one, with only one of the two visible at a time. addGridAttachments discards the
 * previous rows and has buildRows split the list into two-, three- or four-item rows. It then sets
 * a click handler on every thumbnail and adds the rows to the grid. Callers fill the container
 * through addAttachmentItem and switch modes with showAttachements and hideAttachments. Every
 * thumbnail tap notifies both the label listener and the list-level attachment listener.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.ui.view.grid.AttachmentRowLayout;
import com.galtaren.webapp.ui.view.grid.FourItemRow;
import com.galtaren.webapp.ui.view.grid.ThreeItemLargeRow;
import com.galtaren.webapp.ui.view.grid.ThreeItemSmallRow;
import com.galtaren.webapp.ui.view.grid.TwoItemRow;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.GraphicsUtil;

import java.util.ArrayList;

/**
 * {@link android.view.ViewGroup} that displays sets of attachment
 * thumbnails in a grid.
 */
public class AttachmentMosaicView extends RelativeLayout {

    /**
     * Callback run on every thumbnail tap before the attachment listener; it takes no arguments,
     * so it does not say which thumbnail was hit.
     */
    public interface OnLabelClickListener {
        void onClick();
    }

    /**
     * Must be set before any thumbnail is tapped, because the click handler calls it without
     * checking for null.
     */
    private OnLabelClickListener mOnLabelClickListener;

    // Number of photos in the grid
    private int mCount;

    private boolean mContainsVideos = false;
    private boolean mContainsPhotos = false;

    // Rows of thumbnails in the grid
    private ArrayList<LinearLayout> mRowLayouts = new ArrayList<>();

    /**
     * The grid holds mosaic rows and the container holds individually added items. Both come from
     * the inflated layout and are toggled so that only one is visible.
     */
    private final LinearLayout mAttachmentGrid;
    private final LinearLayout mAttachmentContainer;

    public AttachmentMosaicView(Context context) {
        this(context, null);
    }

    public AttachmentMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes the layout's views children of this view,
        // so findViewById below can find the grid and the container.
        inflater.inflate(R.layout.timeline_attachment_grid_container, this, true);

        mAttachmentGrid = (LinearLayout) findViewById(R.id.attachment_grid);
        mAttachmentContainer = (LinearLayout) findViewById(R.id.attachment_container);

        // Starts in grid mode, with the container hidden and the grid shown.
        hideAttachments();
    }

    public LinearLayout getAttachmentContainer() {
        return mAttachmentContainer;
    }

    public void setOnLabelClickListener(OnLabelClickListener l) {
        mOnLabelClickListener = l;
    }

    /**
     * Only stores the count and media flags; no view is updated here.
     */
    public void setImageCount(int count, boolean containsPhotos, boolean containsVideos) {
        mCount = count;
        mContainsPhotos = containsPhotos;
        mContainsVideos = containsVideos;
    }

    /**
     * Build the rows of thumbnails.
     */
    private void buildRows(ArrayList<Attachment> attachments) {
        // Rows are filled in list order. The first row's size depends on count modulo three, and
        // every later row takes the next three items. For 7 items, 7 % 3 = 1 gives a four-item row
        // (indices 0 to 3), and one small row takes 4 to 6. For 8 items, 8 % 3 = 2 gives a
        // two-item row, then small rows start at 2 and 5.
        int count = attachments.size();
        // Items not yet placed in a row; after the switch, count - remainder is the index where
        // the small rows begin.
        int remainder = count;

        Log.e("BuildGridRows", "----------");
        Log.e("BuildGridRows", "Count:: " + count);
        Log.e("BuildGridRows", "Remainder:: " + count);

        // The 2-item row is not represented in the general algorithm
        // and is handled separately.
        if (count == 2) {
            Log.e("BuildGridRows", "Build 2 item row");
            TwoItemRow row = new TwoItemRow(getContext());
            row.setThumbnails(attachments.get(0), attachments.get(1));
            mRowLayouts.add(row);
        } else {
            // The first row is chosen so that remainder becomes a multiple of three, which lets
            // the loop below step by three and end exactly at the last item. For example, 6 items
            // give a large row of 3 followed by one small row of 3.
            switch (count % 3) {
                // Add a 3-item (large) row
                case 0:
                    Log.e("BuildGridRows", "Build 3 item large row");
                    ThreeItemLargeRow threeItemLargeRow = new ThreeItemLargeRow(getContext());
                    threeItemLargeRow.setThumbnails(attachments.get(0), attachments.get(1),
                            attachments.get(2));
                    mRowLayouts.add(threeItemLargeRow);
                    remainder -= 3;
                    Log.e("BuildGridRows", "Remainder:: " + count);
                    break;
                // Add a 4-item row
                case 1:
                    Log.e("BuildGridRows", "Build 4 item row");
                    FourItemRow fourItemRow = new FourItemRow(getContext());
                    fourItemRow.setThumbnails(
                            attachments.get(0),
                            attachments.get(1),
                            attachments.get(2),
                            attachments.get(3)
                    );
                    mRowLayouts.add(fourItemRow);
                    remainder -= 4;
                    Log.e("BuildGridRows", "Remainder:: " + count);
                    break;
                // Add a 2-item row
                case 2:
                    Log.e("BuildGridRows", "Build 2 item row");
                    TwoItemRow row = new TwoItemRow(getContext());
                    row.setThumbnails(attachments.get(0), attachments.get(1));
                    mRowLayouts.add(row);
                    remainder -= 2;
                    Log.e("BuildGridRows", "Remainder:: " + count);
                    break;
            }

            Log.e("BuildGridRows", "Build Remainder Rows:: " + (count - remainder) + "/" + count);
            // Adds 3-item (small) rows until the grid is complete
            for (int i = count - remainder; i < count; i += 3) {
                Log.e("BuildGridRows", "i:: " + i + " | count:: " + count);
                Log.e("BuildGridRows", "Build 3 item small row");
                ThreeItemSmallRow threeItemSmallRow = new ThreeItemSmallRow(getContext());
                threeItemSmallRow.setThumbnails(attachments.get(i), attachments.get(i + 1),
                        attachments.get(i + 2));
                mRowLayouts.add(threeItemSmallRow);
            }
        }
    }

    /**
     * Add attachment thumbnails to the grid.
     */
    public void addGridAttachments(final ArrayList<Attachment> attachments, final AttachmentGalleryView.OnAttachmentClickListener listener) {
        // Old rows are detached from the grid and dropped before rebuilding, so repeated calls
        // replace the grid instead of appending to it.
        for (LinearLayout oldRow : mRowLayouts) {
            mAttachmentGrid.removeView(oldRow);
        }
        mRowLayouts.clear();
        buildRows(attachments);

        // Running 1-based position of each thumbnail across all rows, in the order the rows report
        // their views. It therefore equals the attachment's list index plus one.
        int attachmentIndex = 0;
        for (int i = 0; i < mRowLayouts.size(); i++) {
            // Every row built by buildRows is one of the grid row classes; this cast relies on
            // each of them implementing AttachmentRowLayout.
            ArrayList<View> attachmentViews = ((AttachmentRowLayout) mRowLayouts.get(i)).getAttachmentViews();
            for (View v : attachmentViews) {
                attachmentIndex++;
                // The anonymous listener needs a final copy, and that copy gives each listener its
                // own fixed position.
                final int finalA = attachmentIndex;
                com.galtaren.webapp.util.Log.e("InAppNotification", "GetView: Add Click Listener " + finalA);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHelper.getInstance().track("Tap 'Show all' on photos");
                        com.galtaren.webapp.util.Log.e("InAppNotification", "GetView: View Clicked " + finalA);
                        mOnLabelClickListener.onClick();
                        // finalA - 1 turns the 1-based position back into a list index. The
                        // listener receives the attachment's height for the bounded screen width,
                        // the 1-based position and the media type.
                        listener.attachmentClicked(attachments.get(finalA-1).getHeight(
                                GraphicsUtil.getBoundedScreenWidth(AttachmentMosaicView.this.getContext())),
                                finalA, attachments.get(finalA-1).getType());
                    }
                });
            }
            // Each row is added to the grid only after all its thumbnails have listeners.
            mAttachmentGrid.addView(mRowLayouts.get(i));
        }
    }

    public void addAttachmentItem(final View view) {
        mAttachmentContainer.addView(view);
        Log.e("AddAttachmentItem", "Count: " + mAttachmentContainer.getChildCount());
    }

    /**
     * Switches to the item container and hides the mosaic grid.
     */
    public void showAttachements() {
        Log.e("AddAttachmentItem", "Show Attachments - " + mAttachmentContainer.getChildCount());
        mAttachmentContainer.setVisibility(VISIBLE);
        mAttachmentGrid.setVisibility(GONE);
        setImageCount(mCount, mContainsPhotos, mContainsVideos);
    }

    /**
     * Switches back to the mosaic grid and hides the item container.
     */
    public void hideAttachments() {
        mAttachmentContainer.setVisibility(GONE);
        mAttachmentGrid.setVisibility(VISIBLE);
        setImageCount(mCount, mContainsPhotos, mContainsVideos);
    }

}
