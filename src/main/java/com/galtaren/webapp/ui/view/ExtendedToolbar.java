/*
 * Wraps an app-compat Toolbar with a shadow, a content slot for a navigation spinner, an extension
 * slot and a NUX bar, and slides the toolbar and any anchored views off screen and back as a list
 * scrolls. The two-argument constructor inflates the layout and binds the children, and draw
 * records the measured height that the scroll callbacks use as their thresholds.
 * enableActionBarAutoHide attaches those callbacks to a TimelineListView. The callbacks call
 * autoShowOrHideActionBar, which runs onActionBarAutoShowOrHide only when the wanted state differs
 * from mActionBarShown and the autoHidden flag set by toggleAutoHide is on.
 */
package com.galtaren.webapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.orhanobut.logger.Logger;
import com.galtaren.webapp.R;
import com.galtaren.webapp.util.Log;

import java.util.ArrayList;

public class ExtendedToolbar extends LinearLayout {
    private static final int HEADER_HIDE_ANIM_DURATION = 300;


    private Toolbar mToolbar;
    private LinearLayout mToolbarContentLayout;
    private LinearLayout mToolbarExtensionLayout;
    private NUXBarView mToolbarNuxBarLayout;

    private View mToolbarShadow;


    // AutoHide stuff
    private boolean mActionBarAutoHideEnabled = false;
    private int mActionBarAutoHideSensivity = 0;
    private int mActionBarAutoHideMinY = 0;
    private int mActionBarAutoHideSignal = 0;
    /**
     * Last measured height in pixels, refreshed on every draw; it is 0 until the first draw, so
     * before then both scroll thresholds are 0.
     */
    private int mHeight = 0;
    /**
     * Recorded visible state; autoShowOrHideActionBar compares against it, so asking for the state
     * already held starts no animation.
     */
    private boolean mActionBarShown = true;
    /**
     * Gate set by toggleAutoHide; it starts true, so auto show and hide work without ever calling
     * it.
     */
    private boolean autoHidden = true;
    /**
     * Views registered through anchorView that are animated, shown or hidden together with the
     * toolbar.
     */
    private ArrayList<View> mAnchoredViews = new ArrayList<View>();


    public ExtendedToolbar(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates extended_toolbar into this view and looks up the child views;
     * under the other constructors those fields stay null.
     */
    public ExtendedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.extended_toolbar, this, true);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarShadow = findViewById(R.id.toolbar_shadow);
        mToolbarContentLayout = (LinearLayout) findViewById(R.id.toolbar_content);
        mToolbarExtensionLayout = (LinearLayout) findViewById(R.id.toolbar_extension);
        mToolbarNuxBarLayout = (NUXBarView) findViewById(R.id.nux_bar);
    }

    public ExtendedToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.e("Toolbar", "super(context, attrs, defStyleAttr)");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendedToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reveals the extension slot and appends the given layout; each call adds one more child and
     * none are removed.
     */
    public void setExtendedLayout(LinearLayout extendedLayout) {
        mToolbarExtensionLayout.setVisibility(VISIBLE);
        mToolbarExtensionLayout.addView(extendedLayout);
    }

    public NUXBarView getNuxBar() {
        return mToolbarNuxBarLayout;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Refreshed on every frame so the scroll thresholds follow the toolbar's current height.
        mHeight = getMeasuredHeight();
    }

    /**
     * Shows the content slot, adds the spinner sized to wrap its content, and zeroes the toolbar's
     * content insets so the spinner starts at the toolbar's edge.
     */
    public void setNavigationSpinner(AppCompatSpinner spinner) {
        mToolbarContentLayout.setVisibility(View.VISIBLE);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mToolbarContentLayout.addView(spinner);
        mToolbar.setContentInsetsAbsolute(0, 0);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public LinearLayout getToolbarExtension() {
        return mToolbarExtensionLayout;
    }

    /**
     * Only sets the autoHidden gate; the toolbar itself does not move here.
     */
    public void toggleAutoHide(boolean enable) {
        Logger.t("ExtendedToolbar").i("AutoHide Enabled :: " + enable);
        this.autoHidden = enable;
    }

    public boolean shouldAutoHide() {
        return autoHidden;
    }

    /**
     * Does nothing when show equals the recorded state or the gate is off; otherwise it records
     * the new state first and then starts the animation.
     */
    public void autoShowOrHideActionBar(boolean show) {
        if (show != mActionBarShown) {
            if (autoHidden) {
                Logger.t("ExtendedToolbar").i("Show Toolbar :: " + show);

                mActionBarShown = show;
                onActionBarAutoShowOrHide(show);
            }
        }
    }

    /**
     * Changes the recorded state without animating; later auto show or hide calls compare against
     * this value.
     */
    public void setShownState(boolean isShown) {
        mActionBarShown = isShown;
    }

    public boolean isShowing() {
        return mActionBarShown;
    }

    /**
     * Toggle all the views anchored to the ActionBar
     */
    public void toggleShowAnchorViews(boolean show) {
        for (View v : mAnchoredViews) {
            if (show) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list must be a TimelineListView, because it is cast to attach the scroll callbacks; the
     * auto-hide dimensions are loaded first.
     */
    public void enableActionBarAutoHide(ListView listView) {
        initActionBarAutoHide();
        ((TimelineListView)listView).setScrollViewCallbacks(mObservableListViewCallbacks);
    }

    /**
     * Showing slides the toolbar back to 0 while anchored views go to minus the major dimension.
     * Hiding moves both up by getBottom(), so a toolbar whose bottom sits at 168 px ends at -168,
     * just above its parent's top. Both use 300 ms decelerating animations.
     */
    protected void onActionBarAutoShowOrHide(boolean shown) {
        if (shown) {
            for (View v : mAnchoredViews) {
                v.animate()
                        .translationY(-getResources().getDimensionPixelSize(R.dimen.major))
                        .setDuration(HEADER_HIDE_ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
            }

            animate().translationY(0)
                    .setDuration(HEADER_HIDE_ANIM_DURATION)
                    .setInterpolator(new DecelerateInterpolator());


        } else {
            for (View v : mAnchoredViews) {
                v.animate()
						.translationY(-getBottom())
						.setDuration(HEADER_HIDE_ANIM_DURATION)
						.setInterpolator(new DecelerateInterpolator());
            }

            animate().translationY(-getBottom())
					.setDuration(HEADER_HIDE_ANIM_DURATION)
					.setInterpolator(new DecelerateInterpolator());
        }
    }

    public void anchorView(View v) {
        mAnchoredViews.add(v);
    }


    private void initActionBarAutoHide() {
        mActionBarAutoHideEnabled = true;
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensivity = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    private ObservableScrollViewCallbacks mObservableListViewCallbacks = new ObservableScrollViewCallbacks() {

        private int mScrollPosition = 0;

        // Showing wins near the top: with mHeight at 168, any position at or below 336 px shows
        // the toolbar.
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            // Kept for onUpOrCancelMotionEvent, which reads the last position when the finger
            // lifts.
            mScrollPosition = scrollY;

            // Always show the toolbar when the list is scrolled near the top
            if (scrollY <= mHeight * 2) {
                autoShowOrHideActionBar(true);
            }
        }

        @Override
        public void onDownMotionEvent() {
        }

        // Acts only once the list is scrolled past one toolbar height: an UP scroll state hides
        // the toolbar and DOWN shows it, while any other state changes nothing.
        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            Log.i("Scroller", "State :: " + scrollState + " Pos :: " + mScrollPosition);
            if (mScrollPosition > mHeight) {
                if (scrollState == ScrollState.UP) {
                    autoShowOrHideActionBar(false);
                } else if (scrollState == ScrollState.DOWN) {
                    autoShowOrHideActionBar(true);
                }
            }
        }
    };

}
