/*
 * Lays out a fixed-size horizontal row of three attachment tiles, sized from the bounded screen
 * width. A square tile two columns wide sits on the left, and two equal tiles are stacked in the
 * remaining column. Every constructor runs init to compute the sizes and build the views once.
 * setThumbnails reuses those sizes for each image, and getAttachmentViews returns the tiles in
 * argument order.
 */
package com.galtaren.webapp.ui.view.grid;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.ui.view.AttachmentMosaicItemView;
import com.galtaren.webapp.util.GraphicsUtil;

import java.util.ArrayList;

public class ThreeItemLargeRow extends LinearLayout implements AttachmentRowLayout {

    private AttachmentMosaicItemView mFirstItemView;
    private AttachmentMosaicItemView mSecondItemView;
    private AttachmentMosaicItemView mThirdItemView;
    private int screenWidth;
    private int columnWidth;
    private int remainder;
    private int rowHeight;

    public ThreeItemLargeRow(Context context) {
        super(context);
        init();
    }

    public ThreeItemLargeRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreeItemLargeRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        screenWidth = GraphicsUtil.getBoundedScreenWidth(getContext());
        columnWidth = screenWidth / 3;
        remainder = screenWidth % 3;
        // The row is two columns tall, which makes the left tile square and lets the stack split
        // evenly. A width of 1000 gives a 666 by 666 left tile and two 334 by 333 tiles.
        rowHeight = columnWidth * 2;
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(screenWidth, rowHeight));
        mFirstItemView = new AttachmentMosaicItemView(getContext());
        mSecondItemView = new AttachmentMosaicItemView(getContext());
        mThirdItemView = new AttachmentMosaicItemView(getContext());
        addView(mFirstItemView, new ViewGroup.LayoutParams(columnWidth * 2, rowHeight));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        // The right column gets columnWidth plus remainder so that the widths add up to
        // screenWidth.
        ll.setLayoutParams(new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight));
        ll.addView(mSecondItemView, new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight / 2));
        ll.addView(mThirdItemView, new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight / 2));
        addView(ll);
    }

    /**
     * These sizes must stay in step with the layout params set in init. The first attachment fills
     * the large tile, and the second and third fill the upper and lower stacked tiles.
     */
    public void setThumbnails(Attachment attachmentOne, Attachment attachmentTwo, Attachment attachmentThree) {
        mFirstItemView.setImage(attachmentOne, columnWidth * 2, rowHeight, 0, 0, 8, 0);
        mSecondItemView.setImage(attachmentTwo, columnWidth + remainder, rowHeight / 2, 0, 0, 0, 8);
        mThirdItemView.setImage(attachmentThree, columnWidth + remainder, rowHeight / 2, 0, 0, 0, 0);
    }

    /**
     * Returns a new list on each call, in setThumbnails argument order.
     */
    @Override
    public ArrayList<View> getAttachmentViews() {
        ArrayList<View> attachmentViews = new ArrayList<>();
        attachmentViews.add(mFirstItemView);
        attachmentViews.add(mSecondItemView);
        attachmentViews.add(mThirdItemView);
        return attachmentViews;
    }
}
