/*
 * Lays out a horizontal row of three side-by-side attachment tiles, each one third of the bounded
 * screen width. init, called from every constructor, computes the sizes and adds the views.
 * setThumbnails passes each tile its attachment with matching sizes, and getAttachmentViews
 * returns the tiles from left to right.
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

public class ThreeItemSmallRow extends LinearLayout implements AttachmentRowLayout {

    private AttachmentMosaicItemView mFirstItemView;
    private AttachmentMosaicItemView mSecondItemView;
    private AttachmentMosaicItemView mThirdItemView;
    private int screenWidth;
    private int columnWidth;
    private int remainder;
    private int rowHeight;

    public ThreeItemSmallRow(Context context) {
        super(context);
        init();
    }

    public ThreeItemSmallRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreeItemSmallRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        screenWidth = GraphicsUtil.getBoundedScreenWidth(getContext());
        columnWidth = screenWidth / 3;
        remainder = screenWidth % 3;
        // The row is one column tall. A width of 1000 gives a 333-pixel row with tiles 333, 333
        // and 334 wide.
        rowHeight = columnWidth;
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(screenWidth, rowHeight));
        mFirstItemView = new AttachmentMosaicItemView(getContext());
        mSecondItemView = new AttachmentMosaicItemView(getContext());
        mThirdItemView = new AttachmentMosaicItemView(getContext());
        addView(mFirstItemView, new ViewGroup.LayoutParams(columnWidth, rowHeight));
        addView(mSecondItemView, new ViewGroup.LayoutParams(columnWidth, rowHeight));
        // Only the last tile takes the remainder, which keeps the row exactly screenWidth wide.
        addView(mThirdItemView, new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight));
    }

    /**
     * These widths and heights mirror init, and the third tile uses columnWidth plus remainder
     * just as its layout does. Change both places together.
     */
    public void setThumbnails(Attachment attachmentOne, Attachment attachmentTwo, Attachment attachmentThree) {
        mFirstItemView.setImage(attachmentOne, columnWidth, rowHeight, 0, 8, 8, 0);
        mSecondItemView.setImage(attachmentTwo, columnWidth, rowHeight, 0, 8, 8, 0);
        mThirdItemView.setImage(attachmentThree, columnWidth + remainder, rowHeight, 0, 8, 0, 0);
    }

    /**
     * Builds a new list on each call, ordered left to right as in setThumbnails.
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
