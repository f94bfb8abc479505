/*
 * A LinearLayout that caps its own measured height. Whatever height limit the parent passes is
 * replaced by an AT_MOST bound derived from the screen height, so the layout can grow with its
 * content up to that bound but not past it.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galtaren.webapp.util.GraphicsUtil;

public class ComposerLinearLayoutView extends LinearLayout {

    private Context context;

    public ComposerLinearLayoutView(Context context) {
        super(context);
        this.context = context;
    }

    public ComposerLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ComposerLinearLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Measures Composer to ensure it does not take up more than
     * half of the screen at a time.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer division halves the screen height before conversion: for example, 1601 becomes
        // 800, which getPixelsFromDp then turns into the pixel bound.
        int screenHeight = GraphicsUtil.getScreenHeight(context);

        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                (int) GraphicsUtil.getPixelsFromDp(context, (screenHeight / 2)),
                View.MeasureSpec.AT_MOST));
    }
}
