/*
 * Extends an observable list view with a fan-out scroll listener, header and footer toggling,
 * touch locking and two ways to scroll a row into place. init must run before added scroll
 * listeners fire, since it installs the composite that addOnScrollListener feeds.
 * smoothScrollToPositionFromTopCustom checks whether the target row already sits near the wanted
 * offset. If not, it registers a SmoothScrollOffsetListener and posts a small nudge, and each
 * later scroll-state change lets that listener correct the position until it arrives and clears
 * mScrollingToContent. An adapter observer resizes the view and toggles the empty layout as the
 * item count changes.
 */
package com.galtaren.webapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class TimelineListView extends ObservableListView {

    private Activity mActivity;

    /**
     * Receives the list's scroll callbacks once init installs it, and relays them to the listeners
     * added through addOnScrollListener.
     */
    private CompositeScrollListener mCompositeScrollListener;

    private View mHeaderView;
    private View mFooterView;
    /**
     * Shown by updateLayoutParams when the adapter has no items and hidden otherwise; may stay
     * null, in which case only the height changes.
     */
    private View mEmptyLayout;

    private int[] mVisibleItems;

    private ObservableListView mListView = this;

    /**
     * Adapter currently observed by mDataSetObserver, kept so setAdapter can unregister the
     * observer from it when a different adapter arrives.
     */
    private ListAdapter mAdapter;
    /**
     * Set while a custom offset scroll is under way, and any second request made meanwhile returns
     * at once. It is cleared when the target is found already in place or when
     * SmoothScrollOffsetListener reports arrival.
     */
    private boolean mScrollingToContent = false;

    public TimelineListView(Context context) {
        super(context);
        mCompositeScrollListener = new CompositeScrollListener();
    }

    public TimelineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCompositeScrollListener = new CompositeScrollListener();
    }

    public TimelineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCompositeScrollListener = new CompositeScrollListener();
    }

    /**
     * Call after construction: this is the only place the composite listener is set on the list,
     * so listeners passed to addOnScrollListener get nothing until it has run.
     */
    public void init(Activity activity) {
        mActivity = activity;
        setItemsCanFocus(true);
        setBackgroundColor(Color.parseColor("#eeeeee"));
        setOnScrollListener(mCompositeScrollListener);
    }

    /**
     * Uses the platform two-argument overload, so row 0 ends up 100 px below the top edge.
     */
    public void scrollToHeader() {
        smoothScrollToPositionFromTop(0, 100);
    }

    /**
     * Keeps both views so hideHeader/showHeader and the footer pair can remove and re-add the same
     * instances.
     */
    public void setHeaderAndFooter(View header, View footer) {
        mHeaderView = header;
        mFooterView = footer;
        addHeaderView(mHeaderView);
        addFooterView(mFooterView);
    }

    public void setEmptyListLayout(View emptyView) {
        this.mEmptyLayout = emptyView;
    }

    public void setHeaderView(View header) {
        mHeaderView = header;
        addHeaderView(header);
    }

    public void setFooterView(View footer) {
        mFooterView = footer;
        addFooterView(footer);
    }

    public void addOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        mCompositeScrollListener.registerListener(scrollListener);
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener listener) {
        mCompositeScrollListener.unregisterListener(listener);
    }

    /**
     * Removes the stored header instance; showHeader adds that same view back.
     */
    public void hideHeader() {
        removeHeaderView(mHeaderView);
    }

    public void hideFooter() {
        removeFooterView(mFooterView);
    }

    public void showHeader() {
        addHeaderView(mHeaderView);
    }

    public void showFooter() {
        addFooterView(mFooterView);
    }

    /**
     * Consumes only ACTION_MOVE events, so drags no longer scroll the list while taps and presses
     * still reach it; unlock clears the listener again.
     */
    public void lock() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    public void unlock() {
        setOnTouchListener(null);
    }

    /**
     * Here position is used as an index among the on-screen children, not as an adapter position.
     * If that child's top is at or below the top edge and the list cannot scroll further down,
     * nothing happens. Otherwise a SmoothScrollListener is registered to select the row once
     * scrolling goes idle, and the platform smooth scroll is posted with an offset of minus the
     * header height, so a header view must have been set.
     */
    public void smoothScrollToPositionFromTop(final int position) {
        View view = getChildAt(position);
        boolean there = view != null && view.getTop() >= 0;

        if (there && !TimelineListView.this.canScrollVertically(1)) {
            // all ready at same spot, do nothing;
            return;
        }

        Log.e("ScrollingScrolling", "Set Destination Position [" + position + "]");
        SmoothScrollListener smoothScrollListener = new SmoothScrollListener();
        smoothScrollListener.setDestinationPosition(position);
        addOnScrollListener(smoothScrollListener);

        // Posting runs the scroll after the current call returns, on this thread's looper.
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                Log.e("ScrollingScrolling", "Smooth Scroll To Position From Top Header [" + position + "] [" + -mHeaderView.getHeight() + "]");
                smoothScrollToPositionFromTop(position, -mHeaderView.getHeight());
            }
        });
    }

    /**
     * Scrolls so the row at an adapter position sits about offset px from the top. It returns at
     * once if a previous request is still running or the row is judged already there; otherwise it
     * hands control to SmoothScrollOffsetListener and posts a 200 px nudge toward the row.
     */
    public void smoothScrollToPositionFromTopCustom(final int position, final int offset) {
        if (mScrollingToContent) {
            Log.e("NoScroll", "Already scrolling");
            return;
        }
        mScrollingToContent = true;


        View childAtPosition = getChildAtPosition(this, position);
        // -1 stands for an off-screen row; the arrival test below is then false because
        // childNotNull is false.
        int top = -1;
        if (childAtPosition != null) {
            top = childAtPosition.getTop();
        }

        boolean childNotNull = childAtPosition != null;
        boolean childTopLessThanOffset = top - 100 <= offset && top + 100 >= offset;
        boolean childTopGreaterThanOffsetAndCannotScrollVertically = top > offset && !TimelineListView.this.canScrollVertically(1);
        boolean childTopWithinZeroAndHundred = top > 0 && top < 100;
        // The row counts as there if its top is within 100 px of offset (offset 200, top 260:
        // 160..360 holds 200), if it lies below offset and the list cannot scroll further down, or
        // if offset is 0 and the top is between 1 and 99 px.
        boolean there = childNotNull && (childTopLessThanOffset || childTopGreaterThanOffsetAndCannotScrollVertically || (offset == 0 && childTopWithinZeroAndHundred));

        Log.e("ScrollingScrolling2", "There Test [" + childNotNull + "] [" + childTopLessThanOffset + "] [" + childTopGreaterThanOffsetAndCannotScrollVertically + "] [" + childTopWithinZeroAndHundred + "] [" + (offset == 0 && childTopWithinZeroAndHundred) + "]");
        Log.e("ScrollingScrolling2", "There Test Results [" + (childTopLessThanOffset || childTopGreaterThanOffsetAndCannotScrollVertically || (offset == 0 && childTopWithinZeroAndHundred)) + "]");

        Log.e("ScrollingScrolling", "There? " + String.valueOf(there));
        if (there) {
            // all ready at same spot, do nothing;
            Log.e("NoScroll", "Already There");
            Log.e("NoScroll", "Child not null: " + childNotNull);
            Log.e("NoScroll", "Child top less than offset: " + childTopLessThanOffset);
            Log.e("NoScroll", "childTopGreaterThanOffsetAndCannotScrollVertically: " + childTopGreaterThanOffsetAndCannotScrollVertically);
            Log.e("NoScroll", "childTopWithinZeroAndHundred: " + childTopWithinZeroAndHundred);
            mScrollingToContent = false;
            return;
        }

        Log.e("ScrollingScrolling", "Add SmoothScrollOffsetListener");
        // From here the listener owns mScrollingToContent and clears it on arrival.
        addOnScrollListener(new SmoothScrollOffsetListener(position, offset));

        final int scrollBy = top - offset;
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                Log.e("ScrollingScrolling", "Smooth Scroll to Position From Top [" + position + "] [" + offset + "]");
                // A target above the first visible row needs the content to move down, so the
                // nudge is negative; otherwise it is positive. The nudge produces scroll-state
                // changes, and each one triggers the listener's next check.
                if (position < getFirstVisiblePosition()) {
                    new android.os.Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("ScrollingScrolling", "Scrolling Fix Scroll2 -");
                            smoothScrollBy(-200, 1);
                        }
                    });
                } else {
                    new android.os.Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollBy(200, 1);
                            Log.e("ScrollingScrolling", "Scrolling Fix Scroll2 +");
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps an adapter position to a child index as position - first visible + 1; for example
     * position 5 with first visible 3 gives child 3. Returns null when the index falls outside the
     * current children.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition() + 1;

        if (index < 0 || index >= view.getChildCount()) {
            return null;
        }
        return view.getChildAt(index);
    }

    /**
     * Lists the adapter positions of the on-screen children in order; for example first visible 4
     * with 3 children gives [4, 5, 6].
     */
    public int[] getVisibleItems() {
        int visibleItems = getChildCount();
        int firstChild = getFirstVisiblePosition();
        int[] visibleChildren = new int[visibleItems];

        for (int i = 0; i < visibleItems; i++) {
            visibleChildren[i] = firstChild + i;
        }

        return visibleChildren;
    }

    /**
     * Callback type carrying the position a scroll finished at.
     */
    public abstract static class OnScrollCompleteListener {
        public abstract void onScrollComplete(final int position);
    }

    /**
     * Drives the custom offset scroll: on each scroll-state change it rechecks whether the row at
     * position sits near offset and, if it does not and the list is idle, posts another
     * correction. It removes itself and clears mScrollingToContent once the row arrives.
     */
    class SmoothScrollOffsetListener implements AbsListView.OnScrollListener {
        private final int position;
        private final int offset;
        private boolean there = false;

        SmoothScrollOffsetListener(final int position, final int offset) {
            this.position = position;
            this.offset = offset;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            View childAtPosition = getChildAtPosition(view, position);
            int top = -1;
            if (childAtPosition != null) {
                top = childAtPosition.getTop();
            }

            Log.e("ScrollingScrolling", "Scrolling Fix [" + position + "] [" + view.getFirstVisiblePosition() + "] [" + top + "] [" + offset + "]");

            boolean childNotNull = childAtPosition != null;
            boolean childTopLessThanOffset = top - 100 <= offset && top + 100 >= offset;
            boolean childTopGreaterThanOffsetAndCannotScrollVertically = top > offset && !view.canScrollVertically(1);
            boolean childTopWithinZeroAndHundred = top > 0 && top < 100;

            Log.e("ScrollingScrolling", "There Test [" + childNotNull + "] [" + childTopLessThanOffset + "] [" + childTopGreaterThanOffsetAndCannotScrollVertically + "] [" + childTopWithinZeroAndHundred + "] [" + (offset == 0 && childTopWithinZeroAndHundred) + "]");
            // Same arrival test as in smoothScrollToPositionFromTopCustom, re-evaluated after each
            // movement.
            there = childNotNull && (childTopLessThanOffset || childTopGreaterThanOffsetAndCannotScrollVertically || (offset == 0 && childTopWithinZeroAndHundred));

            Log.e("ScrollingScrolling", "There Test Results [" + (childTopLessThanOffset || childTopGreaterThanOffsetAndCannotScrollVertically || (offset == 0 && childTopWithinZeroAndHundred)) + "]");

            Log.e("ScrollingScrolling", "There? " + String.valueOf(there));
            if (there) {
                Log.e("ScrollingScrolling", "We made it!");
                ((TimelineListView) view).removeOnScrollListener(this);
                mScrollingToContent = false;

            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Log.e("ScrollingScrolling", "Scrolling Fix [" + position + "] [" + view.getFirstVisiblePosition() + "] [" + (position <= view.getFirstVisiblePosition()) + "] [" + top + "] [" + offset + "] [" + (top <= offset) + "]");

                // The row is visible and less than 200 px below the target, or above it: scroll by
                // the exact difference. For example top 350 with offset 200 scrolls by 150, and
                // top 120 with offset 200 scrolls by -80, moving the content down.
                if (top - offset < 200 && top != -1) {
                    final int scrollBy = top - offset;
                    if (position <= view.getFirstVisiblePosition() && top <= offset) {
                        new android.os.Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("ScrollingScrolling", "Scrolling Fix Scroll1 - " + scrollBy);
                                view.smoothScrollBy(scrollBy, 1);
                            }
                        });
                    } else {
                        new android.os.Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.smoothScrollBy(scrollBy, 1);
                                Log.e("ScrollingScrolling", "Scrolling Fix Scroll1 + " + scrollBy);
                            }
                        });
                    }
                } else if (position >= view.getFirstVisiblePosition() && (position != view.getFirstVisiblePosition() || top == -1 || top > offset)) {
                    new android.os.Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.smoothScrollBy(200, 1);
                            Log.e("ScrollingScrolling", "Scrolling Fix Scroll2 +");
                        }
                    });
                } else {
                    new android.os.Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("ScrollingScrolling", "Scrolling Fix Scroll2 -");
                            view.smoothScrollBy(-200, 1);
                        }
                    });
                }
            }
        }

        @Override
        public void onScroll(final AbsListView listView,
                             final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
        }
    }

    /**
     * Fans each scroll callback out to the registered listeners in registration order. Registering
     * calls toString, so a null listener throws; duplicates are kept, and unregistering removes
     * one entry per call.
     */
    private class CompositeScrollListener implements AbsListView.OnScrollListener {

        private List<OnScrollListener> registeredListeners = new ArrayList<>();

        public void registerListener(final AbsListView.OnScrollListener listener) {
            Logger.t("ScrollListener").i("Register Listener [" + listener.toString() + "]", 3);
            registeredListeners.add(listener);
        }

        public void unregisterListener(final AbsListView.OnScrollListener listener) {
            Logger.t("ScrollListener").i("Unregister Listener [" + listener.toString() + "]", 3);
            registeredListeners.remove(listener);
        }

        @Override
        public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
            Logger.t("ScrollStateListener").i("Listener State Change", 3);
            // A listener may unregister itself during dispatch. Dispatch runs over a copy, so the
            // remaining listeners still get this state change. onScroll has no such catch.
            try {
                for (AbsListView.OnScrollListener ll : new ArrayList<>(registeredListeners)) {
                    ll.onScrollStateChanged(listView, scrollState);
                }

            } catch (ConcurrentModificationException ex) {
                Logger.t("ScrollListener").e(ex, "Exception");
            }
        }

        @Override
        public void onScroll(final AbsListView listView,
                             final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
            for (final AbsListView.OnScrollListener ll : registeredListeners) {
                ll.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

    }

    /**
     * Selects the destination row the first time scrolling goes idle and removes itself at that
     * moment, so it acts at most once per registration.
     */
    class SmoothScrollListener implements AbsListView.OnScrollListener {

        public int mPosition;

        public void setDestinationPosition(final int position) {
            mPosition = position;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                removeOnScrollListener(this);
                // Posted so setSelection runs after this dispatch finishes rather than inside the
                // scroll callback.
                new android.os.Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ScrollingScrolling", "Set Selection " + mPosition);
                        view.setSelection(mPosition);
                    }
                });
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Keeps the view's height and the empty layout in step with the adapter's item count after
     * data changes or invalidation.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateLayoutParams(mAdapter);
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateLayoutParams(mAdapter);
        }
    };

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The observer moves from the previous adapter to the new one when the adapter changes.
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            if (adapter != null) {
                adapter.registerDataSetObserver(mDataSetObserver);
            }
        }
        mAdapter = adapter;
        updateLayoutParams(adapter);
    }

    /**
     * With no adapter or zero items the list wraps its content and the empty layout is shown;
     * otherwise it fills its parent and the empty layout is gone. Fresh RelativeLayout params
     * replace the old ones, so rules or margins set earlier are not kept.
     */
    private void updateLayoutParams(final ListAdapter adapter) {

        int count = adapter != null ? adapter.getCount() : 0;

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height;

        RelativeLayout.LayoutParams lp;
        if (count == 0) {
            height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp = new RelativeLayout.LayoutParams(width, height);
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp = new RelativeLayout.LayoutParams(width, height);
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
        setLayoutParams(lp);
    }
}
