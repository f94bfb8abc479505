/*
 * Lays out a fixed-size horizontal row of four attachment tiles, sized from the bounded screen
 * width. One tall tile fills two thirds of the row on the left, and three equal tiles are stacked
 * in the remaining third. Every constructor runs init, which computes the sizes once and builds
 * the child views. setThumbnails then gives each tile its attachment using those same sizes, and
 * getAttachmentViews returns the tiles in argument order.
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

public class FourItemRow extends LinearLayout implements AttachmentRowLayout {

    private AttachmentMosaicItemView mFirstItemView;
    private AttachmentMosaicItemView mSecondItemView;
    private AttachmentMosaicItemView mThirdItemView;
    private AttachmentMosaicItemView mFourthItemView;
    private int screenWidth;
    private int columnWidth;
    /**
     * Holds the pixels left over when the width does not divide by three, for example 1 for a
     * width of 1000. They go to the right-hand column so the row spans the full width.
     */
    private int remainder;
    private int rowHeight;

    public FourItemRow(Context context) {
        super(context);
        init();
    }

    public FourItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FourItemRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        screenWidth = GraphicsUtil.getBoundedScreenWidth(getContext());
        columnWidth = screenWidth / 3;
        remainder = screenWidth % 3;
        // The row is three columns tall so the stack divides evenly. A width of 1000 gives a
        // 999-pixel row, a 666 by 999 left tile and three 334 by 333 tiles on the right.
        rowHeight = columnWidth * 3;
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(screenWidth, rowHeight));
        mFirstItemView = new AttachmentMosaicItemView(getContext());
        mSecondItemView = new AttachmentMosaicItemView(getContext());
        mThirdItemView = new AttachmentMosaicItemView(getContext());
        mFourthItemView = new AttachmentMosaicItemView(getContext());
        addView(mFirstItemView, new ViewGroup.LayoutParams(columnWidth * 2, rowHeight));

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        // The widths 2 * columnWidth and columnWidth + remainder add up to exactly screenWidth.
        ll.setLayoutParams(new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight));
        ll.addView(mSecondItemView, new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight / 3));
        ll.addView(mThirdItemView, new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight / 3));
        ll.addView(mFourthItemView, new ViewGroup.LayoutParams(columnWidth + remainder, rowHeight / 3));
        addView(ll);
    }

    /**
     * These sizes repeat the ones given to each tile's layout in init, so the two must be changed
     * together. The first attachment fills the large tile and the other three fill the stack from
     * top to bottom.
     */
    public void setThumbnails(Attachment attachmentOne, Attachment attachmentTwo, Attachment attachmentThree, Attachment attachmentFour) {
        mFirstItemView.setImage(attachmentOne, columnWidth * 2, rowHeight, 0, 0, 8, 0);
        mSecondItemView.setImage(attachmentTwo, columnWidth + remainder, rowHeight / 3, 0, 0, 0, 8);
        mThirdItemView.setImage(attachmentThree, columnWidth + remainder, rowHeight / 3, 0, 0, 0, 8);
        mFourthItemView.setImage(attachmentFour, columnWidth + remainder, rowHeight / 3, 0, 0, 0, 0);

    }

    /**
     * Builds a new list on each call, in the same order as the setThumbnails arguments.
     */
    @Override
    public ArrayList<View> getAttachmentViews() {
        ArrayList<View> attachmentViews = new ArrayList<>();
        attachmentViews.add(mFirstItemView);
        attachmentViews.add(mSecondItemView);
        attachmentViews.add(mThirdItemView);
        attachmentViews.add(mFourthItemView);
        return attachmentViews;
    }
}
