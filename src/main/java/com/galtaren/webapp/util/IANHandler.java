/*
 * Tracks which timeline items are new content, keyed by content id with their list positions. It
 * drives two buttons that count the new items above and below the visible range and scroll to the
 * nearest one. init must receive the list before anything triggers a recalculation; visible
 * positions then arrive through notifiyVisibileItems and content positions through
 * addNewContentPositions or updateNewContentPosition. Each change reruns
 * updateContentRelativePositions, which buckets the positions and refreshes the buttons.
 * getInstance hands out one shared instance, registered on IAN_BUS so removal events can drop ids.
 */
package com.galtaren.webapp.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.galtaren.webapp.ui.view.NewContentView;
import com.galtaren.webapp.ui.view.TimelineListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class IANHandler {

    /**
     * Content id to list position; a position of -1 marks content already in view, which is never
     * counted. Entries are ordered by id, not position, so the buckets are sorted separately.
     */
    private TreeMap<String, Integer> mContentPositions = new TreeMap<>();

    /**
     * Positions of tracked content above and below the visible range, rebuilt on each
     * recalculation. Their sizes are the counts shown on the buttons, so two ids at one position
     * count twice.
     */
    private ArrayList<Integer> mContentAbovePositions = new ArrayList<>();
    private ArrayList<Integer> mContentBelowPositions = new ArrayList<>();

    private ListView mListView;

    /**
     * Scroll targets for the buttons; -1 means none was found.
     */
    private int mNextPositionBelow = -1;
    private int mNextPositionAbove = -1;

    private NewContentView mBtnTop;
    private NewContentView mBtnBottom;

    private static IANHandler instance = null;

    private int mOffsetFromTop = 0;

    /**
     * The first and last entries are read as the top and bottom visible positions; while null or
     * empty, every recalculation stops early.
     */
    private int[] mVisibleItems;

    /**
     * Creates the instance and registers it on the bus only on the first call; later calls return
     * the same object.
     */
    public static IANHandler getInstance(){
        if(instance == null){
            instance = new IANHandler();
            EventBusHelper.IAN_BUS.register(instance);
        }
        return instance;
    }

    /**
     * Drops the buttons too, so recalculations no longer touch old views until
     * setNewContentButtons is called again. The list view, visible items and scroll offset are
     * kept, and the instance stays registered.
     */
    public void clear(){
        mContentPositions.clear();
        mContentAbovePositions.clear();
        mContentBelowPositions.clear();
        mNextPositionBelow = -1;
        mNextPositionAbove = -1;
        mBtnTop = null;
        mBtnBottom = null;
    }

    public void init(ListView listView) {
        this.mListView = listView;
    }

    /**
     * Stores the new visible range and recalculates only when content is tracked; with none, the
     * buttons stay as they are.
     */
    public void notifiyVisibileItems(int[] visibleItems){
        Log.i("IAN_PERF", "Notified on visible items");
        Log.i("IAN_PERF", "Notify Visible Items: " + Arrays.toString(visibleItems));

        Log.i("IAN_PERF", "notifiyVisibileItems");
        mVisibleItems = visibleItems;
        if(!mContentPositions.isEmpty()){
            updateContentRelativePositions();
        }
    }

    /**
     * Merges the positions, overwriting existing ids, and always recalculates.
     */
    public void addNewContentPositions(Map<String,Integer> positions){
        mContentPositions.putAll(positions);
        Log.i("IAN_PERF","addNewContentPositions");
        updateContentRelativePositions();
    }

    public void updateNewContentPosition(String contentId, int newPosition){
        Log.i("IAN_PERF","updateNewContentPosition");
        Log.e("IAN_EVENT","Update Content [" + contentId + "] to position [" + newPosition + "]");
        // put returns the old position, or null for a new id. The comparison unboxes it, so an
        // unchanged position skips the recalculation.
        Integer previousPosition = mContentPositions.put(contentId,newPosition);
        if(previousPosition == null || previousPosition != newPosition){
            updateContentRelativePositions();
        }
    }

    /**
     * Refreshes the buttons straight away from the current buckets without recalculating them.
     */
    public void setNewContentButtons(NewContentView btnTop, NewContentView btnBottom){
        this.mBtnTop = btnTop;
        this.mBtnBottom = btnBottom;
        updateNewContentViews();
    }

    //Offset used when scrolling to new content
    public void setScrollOffsetFromTop(int offset) {
        mOffsetFromTop = offset;
    }

    /**
     * False for a null id; otherwise true for any tracked id, including ones at position -1.
     */
    public boolean itemIsNew(String itemId){
        if(itemId == null || mContentPositions.size() == 0){ return false; }
        return mContentPositions.containsKey(itemId);
    }

    /**
     * Shows each button with its count when its bucket is non-empty, otherwise fades it and sets
     * it GONE; a null button is skipped.
     */
    private void updateNewContentViews() {
        if (mBtnBottom != null && mContentBelowPositions.size() > 0) {
            Log.i("IAN_PERF","Show IAN Button");
            mBtnBottom.setVisibility(View.VISIBLE);

            // The handler reads mNextPositionBelow at click time, so it scrolls to the latest
            // target. The cast requires the list given to init to be a TimelineListView.
            mBtnBottom.updateButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Log.e("InAppNotification", "Scroll to Position :: " + mNextPositionBelow);
                     ((TimelineListView) mListView).smoothScrollToPositionFromTopCustom(mNextPositionBelow,mOffsetFromTop);
                 }
            });

            mBtnBottom.setNewContentCount(mContentBelowPositions.size());
            mBtnBottom.animate().alpha(1.0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else if(mBtnBottom != null){
            mBtnBottom.animate().alpha(0.0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
            mBtnBottom.setVisibility(View.GONE);
        }

        // Same handling for the top button, using the above bucket and mNextPositionAbove.
        if(mBtnTop != null && mContentAbovePositions.size() > 0){
            Log.i("IAN_PERF","Show IAN Button");
            mBtnTop.setVisibility(View.VISIBLE);

            mBtnTop.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("InAppNotification","Scroll to Position :: " + mNextPositionAbove);
                    ((TimelineListView) mListView).smoothScrollToPositionFromTopCustom(mNextPositionAbove,mOffsetFromTop);
                }
            });

            mBtnTop.setNewContentCount(mContentAbovePositions.size());
            mBtnTop.animate().alpha(1.0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else if(mBtnTop != null) {
            mBtnTop.animate().alpha(0.0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
            mBtnTop.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds both buckets from every tracked position against the visible range, picks the
     * nearest target on each side, then refreshes the buttons. With no visible items it returns
     * right after deferNotifyDataSetChanged, leaving the previous buckets, targets and buttons
     * unchanged.
     */
    private void updateContentRelativePositions() {
        mListView.deferNotifyDataSetChanged();

        Log.i("IAN_PERF", "0");
        if(mVisibleItems == null || mVisibleItems.length == 0) { Log.i("InAppNotification", "Bail"); return; }

        mContentBelowPositions.clear();
        mContentAbovePositions.clear();
        mNextPositionBelow = -1;
        mNextPositionAbove = -1;

        Log.i("IAN_PERF", "1");
        //Calc items to show IAN Button
        for (Map.Entry<String, Integer> entry : mContentPositions.entrySet()) {
            int contentPosition = entry.getValue();
            // The range is narrowed by one at each end. Example: visible [10..20] gives top 11 and
            // bottom 19. A position of 19 or more counts as below (greater than 18), 11 or less as
            // above (less than 12), and 12 to 18 as neither.
            int topVisiblePosition = mVisibleItems[0] + 1;
            int bottomVisiblePosition = mVisibleItems[mVisibleItems.length - 1] - 1;
            int centerPosition = (bottomVisiblePosition + topVisiblePosition) / 2;

            if (contentPosition > bottomVisiblePosition - 1 && contentPosition != -1) { //Check if position is below and exclude content that has a position of -1 which is already in view
                mContentBelowPositions.add(entry.getValue());
            } else if (contentPosition < topVisiblePosition + 1 && contentPosition != -1) { //Check if position is above
                mContentAbovePositions.add(entry.getValue());
            }
        }

        Log.i("IAN_PERF","2");
        // Below is sorted ascending and above descending, so each list starts with the position
        // nearest the visible range.
        Collections.sort(mContentBelowPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs);
            }
        });

        Log.i("IAN_PERF","3");
        Collections.sort(mContentAbovePositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs.compareTo(lhs);
            }
        });

        Log.i("IAN_PERF","4");
        // With the target reset to -1, the condition holds for the first element and the loop
        // breaks there. The target is therefore the smallest below position, for example 19 from
        // [19, 25, 40]; the next loop likewise takes the largest above position.
        for(Integer pos : mContentBelowPositions){
            if(mNextPositionBelow == -1 || pos < mNextPositionBelow){
                mNextPositionBelow = pos;
                break;
            }
        }

        Log.i("IAN_PERF","5");
        for(Integer pos : mContentAbovePositions){
            if(mNextPositionAbove == -1 || pos > mNextPositionAbove){
                mNextPositionAbove = pos;
                break;
            }
        }

        Log.i("IAN_PERF","6");
        updateNewContentViews();
    }

    /**
     * Stops tracking whichever of the notification's story and comment ids are non-null, then
     * always recalculates.
     */
    public void onEvent(EventBusHelper.RemoveNotificationEvent event){
        if(event.notification.storyId != null && mContentPositions.remove(event.notification.storyId) == null){
        }
        if(event.notification.commentId != null && mContentPositions.remove(event.notification.commentId) == null){
        }
        updateContentRelativePositions();
    }

}
