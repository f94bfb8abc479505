/*
 * Lays out a horizontal row of two attachment tiles, sized from the bounded screen width. The
 * first tile is two columns wide and the second is one column wide. init, run by every
 * constructor, computes the sizes and adds the views. setThumbnails reuses those sizes, and
 * getAttachmentViews returns the tiles from left to right.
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

public class TwoItemRow extends LinearLayout implements AttachmentRowLayout {
    private AttachmentMosaicItemView mFirstItemView;
    private AttachmentMosaicItemView mSecondItemView;
    private int columnWidth;
    private int screenWidth;
    private int remainder;
    private int rowHeight;

    public TwoItemRow(Context context) {
        super(context);
        init();
    }

    public TwoItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoItemRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        screenWidth = GraphicsUtil.getBoundedScreenWidth(getContext());
        columnWidth = screenWidth / 3;
        remainder = screenWidth % 3;
        // The height is half the screen width rather than a multiple of columnWidth. A width of
        // 1000 gives a 500-pixel row with tiles 666 and 334 wide.
        rowHeight = screenWidth / 2;
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(screenWidth, rowHeight));
        mFirstItemView = new AttachmentMosaicItemView(getContext());
        mSecondItemView = new AttachmentMosaicItemView(getContext());
        addView(mFirstItemView, new ViewGroup.LayoutParams(columnWidth * 2, rowHeight));
        // Adding the remainder to the narrow tile makes the two widths sum to exactly screenWidth.
        addView(mSecondItemView, new ViewGroup.LayoutParams(columnWidth * 1 + remainder, rowHeight));
    }

    /**
     * These sizes must match the ones given in init. The first attachment goes to the wide tile.
     */
    public void setThumbnails(Attachment attachmentOne, Attachment attachmentTwo) {
        mFirstItemView.setImage(attachmentOne, columnWidth * 2, rowHeight, 0, 0, 8, 0);
        mSecondItemView.setImage(attachmentTwo, columnWidth * 1 + remainder, rowHeight, 0, 0, 0, 0);
    }

    /**
     * Builds a new list on each call, in setThumbnails argument order.
     */
    @Override
    public ArrayList<View> getAttachmentViews() {
        ArrayList<View> attachmentViews = new ArrayList<>();
        attachmentViews.add(mFirstItemView);
        attachmentViews.add(mSecondItemView);
        return attachmentViews;
    }
}
