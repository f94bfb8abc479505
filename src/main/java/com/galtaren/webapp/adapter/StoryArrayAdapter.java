/*
 * Flattens one family's stories into a single ListView row list and binds each row.
 * formatArrayData sorts the shared story list newest first and keeps only this adapter's family.
 * For each story it emits a header row, then its image and video rows when expanded, then its
 * comment rows oldest first, then a reply row; counts, view types and bindings all read that flat
 * list. The add, update and remove methods edit the story list and rebuild the rows from it, and
 * the notifyDataSetChanged override reports row positions of items the in-app notification handler
 * marks new. getView marks rows seen, posts seen-notification events and wires menu, gallery,
 * emote and comment callbacks to the client and the hosting activity.
 */
package com.galtaren.webapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.NotificationHandler;
import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Attachment;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.Notification;
import com.galtaren.webapp.api.galtaren.model.Story;
import com.galtaren.webapp.api.galtaren.model.Timeline;
import com.galtaren.webapp.api.galtaren.model.TimelineItem;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.api.galtaren.model.Video;
import com.galtaren.webapp.ui.activity.TimelineActivity;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.AttachmentGalleryView;
import com.galtaren.webapp.ui.view.EmoticonView;
import com.galtaren.webapp.ui.view.StoryLayoutAttachment;
import com.galtaren.webapp.ui.view.StoryLayoutComment;
import com.galtaren.webapp.ui.view.StoryLayoutHeader;
import com.galtaren.webapp.ui.view.StoryLayoutReply;
import com.galtaren.webapp.ui.view.TimelineListView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;
import com.galtaren.webapp.util.IANHandler;
import com.galtaren.webapp.util.Log;
import com.galtaren.webapp.util.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class StoryArrayAdapter extends ArrayAdapter<Story> {

    private static final String seenContentColor = "#ffffff";
    private static final String unseenContentColor = "#bcf3ca";

    private int mPosition;
    /**
     * Same list object passed to the first constructor; formatArrayData sorts it in place and
     * getTimeline hands it out, so callers see every edit made here.
     */
    public final ArrayList<Story> mStories;
    private final String mFamilyId;
    /**
     * Flat row list rebuilt from scratch by every formatArrayData call; getCount, getView and the
     * notification position updates all index into it.
     */
    private ArrayList<TimelineItem> mTimelineItems;
    private final Activity context;
    private final ListView listView;
    /**
     * Singleton that reports which story and comment ids are new and receives their current row
     * positions.
     */
    private IANHandler mIANHandler;
    private NotificationHandler mNotificationHandler;
    private HashMap<String, User> familyMembers;
    private LayoutInflater inflater;

    int screenWidth;
    private OnPostPendingStory pending;
    private int mScreenWidth = 0;
    private GaltarenClient galtaren;
    /**
     * Passed to every reply row through setCommentCache, so one map serves the reply inputs of all
     * stories.
     */
    private HashMap<String, String> draftComments = new HashMap<>();
    HashMap<String, View> commentViews = new HashMap<>();
    private User mUser;
    private boolean isShowIndicators;
    private ArrayList<String> commentViewIsDirty = new ArrayList<>();
    /**
     * Row position of a video to start playing on its next bind, or -1 for none; set by the
     * attachment click listener and cleared once used.
     */
    private int mAutoPlayVideoPosition = -1;
    /**
     * Set only through setTimeline; story and comment binding read mTimeline.family, so it must be
     * set before those rows are drawn.
     */
    private Timeline mTimeline;

    // Keeps the list from intercepting touches while the comment input holds text.
    private View.OnTouchListener mDisallowTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            EditText mCurrent = (EditText) view;
            // With no text the listener returns false, leaving the list and the input to their
            // default touch handling.
            if (mCurrent.getText().length() == 0) return false;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    listView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    listView.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
            // Returning true stops the framework from calling the view's own onTouchEvent, so it
            // is called here to keep the input's normal handling of the event.
            view.onTouchEvent(event);
            return true;
        }
    };

    /**
     * The context must be an Activity that also implements OnPostPendingStory, or the casts throw
     * ClassCastException; later code also casts it to TimelineActivity and the list to
     * TimelineListView. The given stories become the adapter's live list and are sorted and
     * flattened before the constructor returns.
     */
    public StoryArrayAdapter(Context context, ListView listView, int stub_id_list, ArrayList<Story> stories, User currentUser, String familyID) {
        super(context, stub_id_list, stories);
        mUser = currentUser;
        mFamilyId = familyID;
        mStories = stories;
        this.context = (Activity) context;
        galtaren = GaltarenClient.getInstance(context);
        this.listView = listView;
        this.inflater = ((Activity) context).getLayoutInflater();
        screenWidth = getScreenWidth();
        mIANHandler = IANHandler.getInstance();
        mNotificationHandler = NotificationHandler.getInstance();
        familyMembers = galtaren.getFamilyMembers(familyID);
        mUser = galtaren.getCurrentUser();
        context.getApplicationContext();
        new GsonBuilder().create();
        isShowIndicators = false;
        prefetchTimelineAttachments(stories);
        formatArrayData(stories);
        pending = (OnPostPendingStory) context;
    }

    /**
     * Starts with an empty story list, so there are no rows until addStory or updateStories
     * supplies stories.
     */
    public StoryArrayAdapter(Context context, ListView listView, int stub_id_list, String familyId) {
        super(context, stub_id_list);
        mFamilyId = familyId;
        mStories = new ArrayList<>();
        this.context = (Activity) context;
        this.listView = listView;
        galtaren = GaltarenClient.getInstance(context);
        this.inflater = ((Activity) context).getLayoutInflater();
        screenWidth = getScreenWidth();
        mIANHandler = IANHandler.getInstance();
        mNotificationHandler = NotificationHandler.getInstance();
        familyMembers = galtaren.getFamilyMembers(familyId);
        mUser = galtaren.getCurrentUser();
        context.getApplicationContext();
        new GsonBuilder().create();
        isShowIndicators = false;
        prefetchTimelineAttachments(mStories);
        formatArrayData(mStories);
        pending = (OnPostPendingStory) context;
    }

    public ArrayList<Story> getTimeline() {
        return mStories;
    }

    /**
     * Rebuilds the row list. Example: an expanded story with two images and one comment yields row
     * 0 header, rows 1 and 2 images, row 3 comment, row 4 reply, and the next story starts at row
     * 5.
     */
    private void formatArrayData(ArrayList<Story> stories) {
        Log.i("ArrayData", "Format Array Data");
        Collections.sort(stories, new StoryTimestampComparator());
        mTimelineItems = new ArrayList<>();
        for (Story s : stories) {
            // Stories of other families stay in the story list but get no rows.
            if (s.familyId.equals(mFamilyId)) {
                // This method only ever sets expand to true, so a story that was once unseen or
                // new stays expanded on later rebuilds.
                if (!s.localSeen || mIANHandler.itemIsNew(s.id)) {
                    s.expand = true;
                }
                Collections.sort(s.comments, new CommentTimestampComparator());
                mTimelineItems.add(new TimelineItem(TimelineItem.TYPE_STORY, s));
                // Index of the story's header row, stored on each of its comments; in the example
                // above the comment gets 0.
                int parentPosition = mTimelineItems.size() - 1;
                if (s.expand) {
                    for (Image image : s.images) {
                        mTimelineItems.add(new TimelineItem(TimelineItem.TYPE_ATTACHMENT, image));
                    }
                    for (Video v : s.videos) {
                        mTimelineItems.add(new TimelineItem(TimelineItem.TYPE_ATTACHMENT, v));
                    }
                }
                // Comment rows are emitted whether or not the story is expanded; only attachments
                // depend on expand.
                for (Comment c : s.comments) {
                    c.parentPosition = parentPosition;
                    mTimelineItems.add(new TimelineItem(TimelineItem.TYPE_COMMENT, c));
                }
             /* Add reply. */
                mTimelineItems.add(new TimelineItem(TimelineItem.TYPE_REPLY, s));
            }
        }
        // Goes through this class's override, which also refreshes the positions of new items.
        notifyDataSetChanged();
    }

    private void prefetchTimelineAttachments(ArrayList<Story> stories) {
    }

    public void setTimeline(Timeline fullTimeline) {
        mTimeline = fullTimeline;
    }

    /**
     * Caps the content width by the screen's width in dp: above 700 dp it becomes 684 dp, above
     * 650 it becomes 534 dp, above 500 484 dp, above 400 384 dp, each converted back to pixels;
     * 400 dp or narrower keeps the full pixel width. A 720 dp screen yields the pixel size of 684
     * dp. The result is also stored in mScreenWidth.
     */
    private int getScreenWidth() {
        mScreenWidth = GraphicsUtil.getScreenWidth(context);
        if (GraphicsUtil.convertPixelsToDp(context, mScreenWidth) > 700) mScreenWidth = (int) GraphicsUtil.convertDpToPixel(context, 684);
        else if (GraphicsUtil.convertPixelsToDp(context, mScreenWidth) > 650) mScreenWidth = (int) GraphicsUtil.convertDpToPixel(context, 534);
        else if (GraphicsUtil.convertPixelsToDp(context, mScreenWidth) > 500) mScreenWidth = (int) GraphicsUtil.convertDpToPixel(context, 484);
        else if (GraphicsUtil.convertPixelsToDp(context, mScreenWidth) > 400) mScreenWidth = (int) GraphicsUtil.convertDpToPixel(context, 384);
        return mScreenWidth;
    }

    /**
     * Recomputes the width field, then sends both a change and an invalidation notice to the
     * list's observers.
     */
    public void reCalcLayout() {
        Log.i("LayoutChange", "ReCalc Layout");
        screenWidth = getScreenWidth();
        notifyDataSetChanged();
        notifyDataSetInvalidated();
        commentViews.clear();
    }

    /**
     * Each data change also reports, for every story or comment row whose id the notification
     * handler marks new, that row's current position, so stored positions follow rows that shift.
     * Each lookup is an indexOf over all rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // update IAN cache on every element
        for (TimelineItem item : mTimelineItems) {
            String id = null;
            if (item.type == TimelineItem.TYPE_STORY) {
                id = ((Story) item.item).id;
            } else if (item.type == TimelineItem.TYPE_COMMENT) {
                id = ((Comment) item.item).id;
            }

            if (id != null && mIANHandler.itemIsNew(id)) {
                int pos = getPosition(item);
                mIANHandler.updateNewContentPosition(id, pos);
            }
        }
    }

    /**
     * Merges a batch: pending stories are skipped, a story with a known id replaces the cached one
     * in place, and unknown stories are appended; the final rebuild re-sorts by timestamp, so
     * append order does not matter.
     */
    public void updateStories(ArrayList<Story> stories) {
        Log.e("TimelineStories", "Update all stories [" + stories.size() + "]");
        for (Story story : stories) {
            if (story.pending) continue;
            boolean updated = false;
            for (Story mStory : mStories) {
                if (story.id.equals(mStory.id)) {
                    // looks like we may have comments already cached
                    for (Comment comment : mStory.comments) {
                        // Comments found only in the cached copy are carried into the incoming
                        // story; contains uses Comment's equals.
                        if (!story.comments.contains(comment)) {
                            story.comments.add(comment);
                        }
                    }
                    // Taken from the cached story, so a refresh keeps the story's current expanded
                    // and local seen state.
                    story.localSeen = mStory.localSeen;
                    story.expand = mStory.expand;
                    // set does not change the list's size, so it is allowed inside this for-each;
                    // break ends the scan at the first match.
                    mStories.set(mStories.indexOf(mStory), story);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                mStories.add(story);
            }
        }
        prefetchTimelineAttachments(mStories);
        formatArrayData(mStories);
    }

    /**
     * Replaces the story with the same non-null id; if none matches nothing is added, but the rows
     * are still rebuilt.
     */
    public void updateStory(Story story) {
        Log.e("StoryAdapter", "Update story");
        for (Story mStory : mStories) {
            if (mStory.id == null || story.id == null) continue;
            if (mStory.id.equals(story.id)) {
                mStories.set(mStories.indexOf(mStory), story);
                break;
            }
        }
        formatArrayData(mStories);
    }

    /**
     * Finds the comment by id inside its story and swaps in the new object; the break leaves only
     * the comment loop, so later stories are still scanned.
     */
    public void updateComment(Comment comment) {
        Log.e("StoryAdapter", "Update comment");
        for (Story s : mStories) {
            if (s.id.equals(comment.storyId)) {
                for (Comment c : s.comments) {
                    if (comment.id.equals(c.id)) {
                        s.comments.set(s.comments.indexOf(c), comment);
                        mStories.set(mStories.indexOf(s), s);
                        break;
                    }
                }
            }
        }
        formatArrayData(mStories);
    }

    /**
     * Deletes the first comment with a matching id inside the story named by comment.storyId and
     * rebuilds through updateStory; when nothing matches, the rows are left as they were.
     */
    public void removeComment(Comment comment) {
        Log.e("StoryAdapter", "Remove comment");
        for (Story s : mStories) {
            if (s.id.equals(comment.storyId)) {
                for (Comment c : s.comments) {
                    if (c.id == null || comment.id == null) continue;
                    // The return right after remove is what keeps the for-each loops over comments
                    // and stories from throwing ConcurrentModificationException.
                    if (c.id.equals(comment.id)) {
                        s.comments.remove(c);
                        updateStory(s);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first story with a matching non-null id; the break right after remove keeps the
     * for-each from throwing ConcurrentModificationException. Rows are rebuilt even when nothing
     * matched.
     */
    public void removeStory(Story story) {
        Log.e("StoryAdapter", "Remove story");
        for (Story s : mStories) {
            if (s.id == null || story.id == null) continue;
            if (s.id.equals(story.id)) {
                mStories.remove(s);
                break;
            }
        }
        formatArrayData(mStories);
    }

    /**
     * A comment whose id is already present in its story is handed to updateComment; empty ids on
     * either side never count as a match.
     */
    public void addComment(Comment comment) {
        // If we already have this comment, update it instead of adding it again
        for (Story s : mStories) {
            if (s.id.equals(comment.storyId)) {
                for (Comment c : s.comments) {
                    if (comment.id.length() <= 0 || c.id.length() <= 0) { // do nothing, we had an empty id
                    } else if (c.id.equals(comment.id)) {
                        updateComment(comment);
                        return;
                    }
                }
            }
        }

        // Comment isn't present yet. So mark this comment unseen
        comment.seen = false;
        comment.localSeen = false;
        // The current user's own comments start seen, so they are not flagged as new to their
        // author.
        if (comment.posterId.equals(mUser.id)) {
            comment.seen = true;
            comment.localSeen = true;
        }


        // A comment whose story is not in the list is dropped, though the rows are still rebuilt.
        for (Story story : mStories) {
            if (story.id.equals(comment.storyId)) {
                Log.e("CommentEvent", "Comment has been added to adapter");
                if (story.comments == null) story.comments = new ArrayList<>();
                // Appended at the end; its final place among the story's comments comes from the
                // timestamp sort in formatArrayData.
                story.comments.add(story.comments.size(), comment);
                break;
            }
        }
        formatArrayData(mStories);
    }

    /**
     * Pending stories are ignored. A story whose non-empty id is already listed goes through
     * updateStory; otherwise it is inserted at index 0, and the rebuild re-sorts by timestamp
     * either way.
     */
    public void addStory(Story story) {

        if (story.pending) return;
        boolean storyUpdated = false;
        for (Story s : mStories) {
            if (!TextUtils.isEmpty(story.id) && !TextUtils.isEmpty(s.id) && s.id.equals(story.id)) {
                updateStory(story);
                storyUpdated = true;
                break;
            }
        }
        // The story starts unseen unless the current user posted it
        story.seen = false;
        // These flags are written to the incoming object even when it replaced an existing story
        // above, so an updated story gets the same reset.
        story.localSeen = false;
        if (story.posterId.equals(mUser.id)) {
            story.seen = true;
            story.localSeen = true;
        }
        if (!storyUpdated) mStories.add(0, story);
        formatArrayData(mStories);
    }

    /**
     * Counts flattened rows, not stories.
     */
    @Override
    public int getCount() {
        return mTimelineItems.size();
    }

    @Override
    public Story getItem(int position) {
        return mStories.get(position);
    }

    public ArrayList<TimelineItem> getItems() {
        return mTimelineItems;
    }

    public TimelineItem getItemAtPosition(int position) {
        return mTimelineItems.get(position);
    }

    /**
     * Returns -1 when the item is not in the current row list.
     */
    public int getPosition(TimelineItem item) {
        return mTimelineItems.indexOf(item);
    }

    /**
     * Counts one slot per story header, one per comment and one per reply, in the story list's
     * current order, and returns -1 when the id is absent. Example: story A with two comments,
     * then story B: A gives 0, A's comments 1 and 2, and B gives 4.
     */
    public int getPosition(String id) { // this is for story/comment ids
        int position = 0;
        boolean found = false;
        // iterate stories and find ID.
        for (Story story : mStories) {
            if (story.id.equals(id)) {
                // got it
                found = true;
                break;
            }
            position++;
            for (Comment comment : story.comments) {
                if (comment.id.equals(id)) {
                    found = true;
                    break;
                }
                position++;
            }
            if (found) {
                break;
            }
            position++; // keep going
        }
        if (!found) {
            return -1;
        }
        return position;
    }

    /**
     * After a rebuild the list is sorted newest first, so this is the oldest story; null when the
     * list is empty.
     */
    public Story getLastItem() {
        return mStories.size() == 0 ? null : mStories.get(mStories.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Positions past the end report -1, which getView answers by returning the recycled view
     * unchanged.
     */
    @Override
    public int getItemViewType(int position) {
        return mTimelineItems.size() > position ? mTimelineItems.get(position).type : -1;
    }

    /**
     * One view type per TimelineItem row kind; the framework expects values from getItemViewType
     * to fall between 0 and this count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(final int position, final View last, ViewGroup parent) {
        StoryViewHolder holder;
        final int type = getItemViewType(position);
        final View current;
        // mPosition only hands the value to currentPosition below; the callbacks capture that
        // final local, not the field, which the next getView call overwrites.
        this.mPosition = position;
        Log.e("InAppNotification", "GetView: " + position + " | " + type);
        if (type == TimelineItem.TYPE_STORY) { // story
            if (last == null) {
                current = inflater.inflate(R.layout.list_item_story_new, parent, false);
                holder = new StoryViewHolder();
                holder.storyLayoutHeader = new StoryLayoutHeader(context, current);
                current.setTag(holder);
            } else {
                current = last;
                holder = (StoryViewHolder) current.getTag();
            }

            // set gallery click listener.
            // auto scroll to the clicked attachment
            final int currentPosition = mPosition;
            Log.e("InAppNotification", "GetView: Prepare to scroll from " + mPosition);
            holder.storyLayoutHeader.setOnAttachmentClickListener(currentPosition, new AttachmentGalleryView.OnAttachmentClickListener() {
                @Override
                public void attachmentClicked(final int attachmentHeight, final int position, Attachment.Type type) {

                    // Remembers the clicked video's row so the next bind of that attachment row
                    // starts playback.
                    if (type == Attachment.Type.VIDEO) mAutoPlayVideoPosition = position;

                    // redo formatting to reflect new story expand
                    formatArrayData(mStories);

                    // scroll through a post to the list
                    Handler handler = new Handler();
                    // The delayed post and the inner listView.post push the scroll to later turns
                    // of the main loop instead of running it inside the click.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("InAppNotification", "GetView: Smooth scroll to " + position);
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TimelineActivity) context).getExtendedToolbar().autoShowOrHideActionBar(false);
                                    // Centers the attachment: with a 1200 px list and a 400 px
                                    // attachment the offset is 400, so the attachment spans 400 to
                                    // 800 and its middle sits at 600.
                                    int offset = (listView.getHeight() / 2) - (attachmentHeight / 2);
                                    ((TimelineListView) listView).smoothScrollToPositionFromTopCustom(position, offset);
                                }
                            });
                        }
                    }, 0);

                }
            });

            // Show story + attachments
            Story story = (Story) mTimelineItems.get(position).item;

            Log.i("GetAMember", "GetMemberFromDb [" + story.id + "/" + story.posterId + "]");
            // Poster comes from the family map loaded at construction; a missing entry leaves
            // poster null, which hides the editing options below.
            User poster = familyMembers.get(story.posterId);
            for (Image image : story.images) {
                Log.e("ImagePost - " + story.id + " - Before", image.toString());
            }
            // Images whose URL is empty or the literal text null are removed from the story object
            // itself, so the header never receives them; the loops before and after only log.
            Iterator<Image> iter = story.images.iterator();
            while (iter.hasNext()) {
                Image image = iter.next();
                if (TextUtils.isEmpty(image.url) || image.url.equals("null")) {
                    Log.e("ImagePost - " + story.id + " - Not finished processing", story.toString());
                    iter.remove();
                }
            }
            for (Image image : story.images) {
                Log.e("ImagePost - " + story.id + " - After", image.toString());
            }

            // A story the notification handler still marks new is forced back to unseen, which
            // makes the check below post a seen event for it.
            if (mIANHandler.itemIsNew(story.id)) {
                Log.e("InAppNotification", "Item is new [" + position + "]");
                story.seen = false;
                story.localSeen = false;
            }

            Log.e("UserNull", mUser.id);
            Log.e("UserNull", mTimeline.family.creator);
            boolean showEditingOptions;
            if (poster == null) {
                showEditingOptions = false;
                Log.e("UserNullz", "Poster is Null :: " + story.toString());
            } else {
                // Editing options appear for the story's poster and for the family creator.
                showEditingOptions = (mUser.id.equals(poster.id) || (mUser.id.equals(mTimeline.family.creator)));
                Log.e("UserNull", poster.id);
            }

            holder.storyLayoutHeader.build(story, poster, showEditingOptions);
            holder.storyLayoutHeader.setOnMenuItemCLickListener(new StoryActionMenuListener(story));
            // Collapsing the gallery scrolls back to this story's header row, the position
            // captured as currentPosition.
            holder.storyLayoutHeader.setGalleryCollapseCallback(new GalleryCollapseCallback(currentPosition));
            holder.storyLayoutHeader.setImageDoubleTapCallback(new ImageDoubleTapCallback());

            // seen is set before the event is posted, so later binds skip this block unless the
            // notification handler still reports the story new; localSeen is not touched.
            if (!story.seen) {
                // mark seen.
                story.seen = true;
                Log.e("InAppNotification", "Fetch IAN notification [" + position + "]");
                Notification notification = mNotificationHandler.getNotification("story", story.id);

                // mark a seen event
                if (notification != null && notification.id != null) {
                    Log.e("InAppNotification", "Mark notification as seen [" + position + "]");
                    EventBusHelper.IAN_BUS.post(new EventBusHelper.SeenNotificationEvent(notification, "StoryArrayAdapter : Story Seen"));
                }
            }
        } else if (type == TimelineItem.TYPE_ATTACHMENT) {
            Log.e("ClickGalleryGridItem", "Type is Attachment");
            AttachmentViewHolder attachmentViewHolder;
            if (last == null) {
                current = inflater.inflate(R.layout.list_item_attachment, parent, false);
                attachmentViewHolder = new AttachmentViewHolder();
                attachmentViewHolder.storyLayoutAttachment = new StoryLayoutAttachment(context, current);
                attachmentViewHolder.storyLayoutAttachment.setImageDoubleTapCallback(new ImageDoubleTapCallback());
                current.setTag(attachmentViewHolder);
            } else {
                current = last;
                attachmentViewHolder = (AttachmentViewHolder) current.getTag();
            }
            Attachment attachment = (Attachment) mTimelineItems.get(position).item;
            // Both neighbours exist: an attachment row is preceded by its header or another
            // attachment and followed by another attachment, a comment or the reply row. isFirst
            // marks the attachment right after the header, isLast one followed directly by a
            // comment.
            boolean isFirst = mTimelineItems.get(position - 1).type == TimelineItem.TYPE_STORY;
            boolean isLast = mTimelineItems.get(position + 1).type == TimelineItem.TYPE_COMMENT;
            attachmentViewHolder.storyLayoutAttachment.build(attachment, isFirst, isLast);

            // Consumes the position set by the attachment click listener, so playback starts only
            // once.
            if (mAutoPlayVideoPosition == position) {
                // auto play video
                attachmentViewHolder.storyLayoutAttachment.autoPlay();
                mAutoPlayVideoPosition = -1; // always reset
            }

        } else if (type == TimelineItem.TYPE_COMMENT) { // comment
            CommentViewHolder commentViewHolder;
            if (last == null) {
                current = inflater.inflate(R.layout.list_item_comment_new, parent, false);
                commentViewHolder = new CommentViewHolder();
                commentViewHolder.storyLayoutComment = new StoryLayoutComment(context, current);
                current.setTag(commentViewHolder);
            } else {
                current = last;
                commentViewHolder = (CommentViewHolder) current.getTag();
            }

            Comment comment = (Comment) mTimelineItems.get(position).item;

            User poster = null;
            // Looks in the full timeline's member list first and falls back to the family map, so
            // a poster found in either source is shown.
            for (User member : mTimeline.family.members) {
                if (member.id.equals(comment.posterId)) {
                    poster = member;
                    break;
                }
            }
            if (poster == null) {
                poster = familyMembers.get(comment.posterId);

            }
            if (mIANHandler.itemIsNew(comment.id)) {
                Log.e("InAppNotification", "Item is new [" + position + "]");
                comment.seen = false;
                comment.localSeen = false;
            }
            // Both neighbours exist: a comment row follows a header, an attachment or another
            // comment, and is followed by another comment or the reply row. isFirst marks the
            // comment right after the header or attachments, isLast the one right before the reply
            // row.
            boolean isFirst = mTimelineItems.get(position - 1).type == TimelineItem.TYPE_STORY
                    || mTimelineItems.get(position - 1).type == TimelineItem.TYPE_ATTACHMENT;
            boolean isLast = mTimelineItems.get(position + 1).type == TimelineItem.TYPE_REPLY;

            commentViewHolder.storyLayoutComment.build(comment, poster, isFirst, isLast);

            // Same seen handling as story rows, looked up under the comment notification type.
            if (!comment.seen) {
                // mark seen. here
                comment.seen = true;
                Log.e("InAppNotification", "Fetch IAN notification [" + position + "]");
                Notification notification = mNotificationHandler.getNotification("comment", comment.id);

                // mark a seen event here
                if (notification != null && notification.id != null) {
                    Log.e("InAppNotification", "Mark notification as seen [" + position + "]");
                    EventBusHelper.IAN_BUS.post(new EventBusHelper.SeenNotificationEvent(notification, "StoryArrayAdapter : Comment Seen"));
                }
            }
        } else if (type == TimelineItem.TYPE_REPLY) { // just reply
            ReplyViewHolder replyViewHolder;
            if (last == null) {
                current = inflater.inflate(R.layout.list_item_story_comment, parent, false);
                replyViewHolder = new ReplyViewHolder();
                replyViewHolder.storyLayoutReply = new StoryLayoutReply(context, current);
                current.setTag(replyViewHolder);
            } else {
                current = last;
                replyViewHolder = (ReplyViewHolder) current.getTag();
            }
            Story story = (Story) mTimelineItems.get(position).item;
            // Callbacks are rebuilt with this row's story on each bind, since the recycled holder
            // may have been bound to a different story.
            replyViewHolder.storyLayoutReply.setCommentSubmitCallback(new CommentSubmitCallback(story, replyViewHolder.storyLayoutReply));
            replyViewHolder.storyLayoutReply.setEmoteClickCallback(new EmoteClickCallback(story));
            replyViewHolder.storyLayoutReply.setTouchListener(mDisallowTouchListener);
            replyViewHolder.storyLayoutReply.setCommentCache(draftComments);
            replyViewHolder.storyLayoutReply.build(story);
        } else {
            // Any other type, including -1 for a position past the end, returns the recycled view
            // as given, which may be null.
            current = last;
        }
        return current;
    }

    private Story getPreviousStory(int position) {
        for (int i = position - 1; i > 0; i--) {
            if (mTimelineItems.get(i).type == TimelineItem.TYPE_STORY) {
                return (Story) mTimelineItems.get(i).item;
            }
        }
        return null;
    }

    private Story getNextStory(int position) {
        for (int i = position + 1; i < mTimelineItems.size(); i++) {
            if (mTimelineItems.get(i).type == TimelineItem.TYPE_STORY) {
                return (Story) mTimelineItems.get(i).item;
            }
        }
        return null;
    }

    /**
     * Implemented by the hosting activity; the emote and comment callbacks call it instead of
     * posting when the story is still pending.
     */
    public interface OnPostPendingStory {
        void onPostPendingStory();
    }

    /**
     * Sorts stories newest first: for timestamps 5 and 9, compare(5, 9) evaluates 9 compared to 5,
     * a positive result, so the story at 9 goes first.
     */
    public class StoryTimestampComparator implements Comparator<Story> {
        public int compare(Story left, Story right) {
            return right.timestamp.compareTo(left.timestamp);
        }
    }

    /**
     * Sorts comments oldest first, the reverse of the story order.
     */
    public class CommentTimestampComparator implements Comparator<Comment> {
        public int compare(Comment left, Comment right) {
            return left.timestamp.compareTo(right.timestamp);
        }
    }

    /**
     * Keeps the header row position from the bind that created it and scrolls back to that row
     * when the gallery collapses.
     */
    private class GalleryCollapseCallback implements StoryLayoutHeader.GalleryCollapseCallback {
        private int mPosition;

        private GalleryCollapseCallback(int storyPosition) {
            this.mPosition = storyPosition;
        }

        @Override
        public void onCollapsed() {
            ((TimelineListView) listView).smoothScrollToPositionFromTop(mPosition);
        }
    }

    /**
     * Handles only the delete item: it shows a confirmation dialog and calls deleteStory on the
     * client only from the positive button; other items are reported as unhandled.
     */
    private class StoryActionMenuListener implements PopupMenu.OnMenuItemClickListener {

        private Story mStory;

        private StoryActionMenuListener(Story story) {
            this.mStory = story;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.action_delete) {
                MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        galtaren.deleteStory(mStory);
                    }
                };

                MaterialDialog dialog = DialogHelper.makeDeletePostPrompt(context, mTimeline.family.name, callback);
                dialog.show();
                return true;
            }
            return false;
        }
    }

    /**
     * Sends the emote as a comment on the story with a fresh nonce and tracks it; for a pending
     * story the activity's OnPostPendingStory hook runs instead and nothing is sent.
     */
    private class EmoteClickCallback implements StoryLayoutReply.EmoteClickCallback {

        private Story mStory;

        private EmoteClickCallback(Story story) {
            this.mStory = story;
        }

        @Override
        public void onEmoteClick(String emote) {
            if (mStory.pending) {
                pending.onPostPendingStory();
            } else {
                String nonce = GaltarenApiClient.generateNonce();
                galtaren.createComment(nonce, mStory.id, emote);
                AnalyticsHelper.getInstance().track("Add Emotion",
                        new Properties()
                                .putValue("emotionType", EmoticonView.parseEmoticonString(emote))
                                .putValue("storyId", mStory.id));
            }
        }
    }

    /**
     * Hands a double-tapped image to the hosting TimelineActivity to show full screen.
     */
    private class ImageDoubleTapCallback implements StoryLayoutAttachment.ImageDoubleTapCallback {
        @Override
        public void onDoubleTap(Image image) {
            ((TimelineActivity) context).setFullScreenImage(image);
        }
    }

    /**
     * Like the emote callback but posts typed text; the input is cleared only after a comment is
     * sent, so text typed on a pending story stays in the box.
     */
    private class CommentSubmitCallback implements StoryLayoutReply.CommentSubmitCallback {

        private StoryLayoutReply mStoryLayoutReply;
        private Story mStory;

        private CommentSubmitCallback(Story story, StoryLayoutReply storyLayoutReply) {
            this.mStoryLayoutReply = storyLayoutReply;
            this.mStory = story;
        }

        @Override
        public void onTextCommentSubmit(String commentText) {
            if (mStory.pending) {
                pending.onPostPendingStory();
            } else {
                String nonce = GaltarenApiClient.generateNonce();
                galtaren.createComment(nonce, mStory.id, commentText);
                AnalyticsHelper.getInstance().track("Add Comment",
                        new Properties().putValue("storyId", mStory.id).putValue("textLength", Integer.valueOf(commentText.length())));
                mStoryLayoutReply.clearCommentInput();
            }
        }
    }

    /**
     * Each holder keeps the layout helper built for one inflated row and is stored as that view's
     * tag for reuse.
     */
    class ReplyViewHolder {
        StoryLayoutReply storyLayoutReply;
    }

    class AttachmentViewHolder {
        StoryLayoutAttachment storyLayoutAttachment;
    }

    class CommentViewHolder {
        StoryLayoutComment storyLayoutComment;
    }

    class StoryViewHolder {
        StoryLayoutHeader storyLayoutHeader;
    }
}
