/*
 * A reply bar for a story card that binds to views inside a supplied parent view rather than
 * building its own. The owner sets the comment cache and callbacks, then calls build for each
 * story. build records the story, resets visibility, adds the emoticon views once and rewires the
 * listeners. Typed drafts are kept per story id in the shared cache and restored on the next build
 * for that story. Emoticon picks and comment submits are reported through the two callbacks, and
 * text length chooses between the submit button and the emoticon picker button.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Story;

import java.util.HashMap;

public class StoryLayoutReply extends LinearLayout {

    // views
    @InjectView(R.id.story_emoticon) LinearLayout mEmoticonLayout;
    @InjectView(R.id.container_emoticon) LinearLayout mEmoticonContainer;
    @InjectView(R.id.story_comment) View mCommentView;
    @InjectView(R.id.edit_comment) EditText mEditTextComment;
    @InjectView(R.id.button_comment) Button mButtonComment;
    @InjectView(R.id.button_pick_emoticon) Button mButtonPickEmoticon;
    @InjectView(R.id.button_cancel) Button mButtonCancelPickEmoticon;

    // data
    private Context mContext;
    private View mParentView;
    private Story mStory;
    /**
     * Shared draft map keyed by story id, supplied through setCommentCache. It is read on every
     * build and written on every keystroke, so it must be set before build.
     */
    private HashMap<String, String> mCommentCache;

    // listeners
    private CommentSubmitCallback mCommentSubmitCallback;
    private EmoteClickCallback mEmoteClickCallback;
    private TextWatcher mTextWatcher;
    public interface EmoteClickCallback{
        void onEmoteClick(String emotestr);
    }
    public interface CommentSubmitCallback {
        void onTextCommentSubmit(String comment);
    }

    /**
     * Leaves every field unset; only the two-argument constructor injects views.
     */
    private StoryLayoutReply(Context context) {
        super(context);
    }

    public StoryLayoutReply(Context context, View convertView) {
        super(context);
        mContext = context;
        mParentView = convertView;
        initViews();
    }

    @OnClick(R.id.button_pick_emoticon)
    public void onClickRevealEmoticons() {
        mEmoticonLayout.setVisibility(VISIBLE);
        mCommentView.setVisibility(GONE);
    }

    @OnClick(R.id.button_cancel)
    public void onClickHideEmoticons() {
        mEmoticonLayout.setVisibility(GONE);
        mCommentView.setVisibility(VISIBLE);
    }

    /**
     * Reached through the injected text listener. Restored text "hi" has length 2, so the submit
     * button shows and the picker button hides; an empty field does the reverse.
     */
    @OnTextChanged(R.id.edit_comment)
    public void onTextChangedCommentToggleSubmitVisibility(CharSequence text) {
        if(text.length() > 0) {
            // if text is entered, show the comment button
            mButtonComment.setVisibility(VISIBLE);
            mButtonPickEmoticon.setVisibility(GONE);
        }
        else {
            mButtonComment.setVisibility(GONE);
            mButtonPickEmoticon.setVisibility(VISIBLE);
        }
    }

    private void initViews() {
        // Views are looked up in mParentView, not in this layout, so the fields point into the
        // parent's hierarchy.
        ButterKnife.inject(this, mParentView);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keys the draft by whichever story is current at the time of the edit, which
                // build sets before anything else.
                mCommentCache.put(mStory.id, s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    public void build(Story item) {
        // Must come before buildViews so that text set for this story is cached under its id.
        mStory = item;
        resetViews();
        buildEmoticons();
        buildViews(item);
    }

    private void buildEmoticons() {
        // The container persists across builds of a reused parent view, so this check stops the
        // six emoticons from being added again.
        if(mEmoticonContainer.getChildCount() == 0) {
            // load the emote views (bind static data for each card)
            EmoticonView ev = new EmoticonView(mContext, ":emote:smiling:");
            mEmoticonContainer.addView(ev);
            ev = new EmoticonView(mContext, ":emote:delighted:");
            mEmoticonContainer.addView(ev);
            ev = new EmoticonView(mContext, ":emote:love:");
            mEmoticonContainer.addView(ev);
            ev = new EmoticonView(mContext, ":emote:shocked:");
            mEmoticonContainer.addView(ev);
            ev = new EmoticonView(mContext, ":emote:unimpressed:");
            mEmoticonContainer.addView(ev);
            ev = new EmoticonView(mContext, ":emote:sad:");
            mEmoticonContainer.addView(ev);
        }
    }

    private void resetViews() {
        mEditTextComment.clearComposingText();
        mEditTextComment.clearComposingText();
        // Toggling enabled and clearing focus drop leftover input state from the previous story
        // before new text is set.
        mEditTextComment.setEnabled(false);
        mEditTextComment.setEnabled(true);
        mEditTextComment.clearFocus();
        mEditTextComment.setVisibility(VISIBLE);
        mEmoticonLayout.setVisibility(View.GONE);
        mCommentView.setVisibility(View.VISIBLE);
    }

    private void buildViews(Story item) {
        // build the comment section, and attach a listener that sends back text
        // build the immutable emotes
        this.buildReplyViews(item);
    }

    public void clearReplyContent() {
        mEmoticonLayout.setVisibility(View.GONE);
        mCommentView.setVisibility(View.VISIBLE);
    }

    private void buildReplyViews(final Story item) {
        // build out the comment section here
        // attach click listeners to the emote views
        for (int i = 0; i < mEmoticonContainer.getChildCount(); i++) {
            final EmoticonView emoteView = (EmoticonView) mEmoticonContainer.getChildAt(i);
            emoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmoticonLayout.setVisibility(View.GONE);
                    mCommentView.setVisibility(View.VISIBLE);
                    if(mEmoteClickCallback != null) {
                        mEmoteClickCallback.onEmoteClick(emoteView.getEmoticonString());
                    }
                }
            });
        }

        // Restores the cached draft for this story; with none cached the field is emptied so the
        // previous story's text does not carry over.
        if(mCommentCache.get(item.id) != null) {
            mEditTextComment.setText(mCommentCache.get(item.id));
        }
        else {
            mEditTextComment.setText("");
        }
        // Removing first keeps a single registration however many builds run. On a rebuild the
        // watcher from the previous build is still attached during the setText above, so the
        // restored text, or an empty string, is written under the current story's id.
        mEditTextComment.removeTextChangedListener(mTextWatcher);
        mEditTextComment.addTextChangedListener(mTextWatcher);

        // listen for comment message
        mButtonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentSubmitCallback != null) {
                    // Sends the raw field text, which may be empty; the field is not cleared here,
                    // clearCommentInput does that.
                    mCommentSubmitCallback.onTextCommentSubmit(mEditTextComment.getText().toString());
                }
            }
        });
    }

    public void clearCommentInput() {
        // Once the watcher is attached, this also empties the cached draft for the current story
        // and switches back to the picker button.
        mEditTextComment.setText("");
        mEditTextComment.clearComposingText();
        mEditTextComment.setEnabled(false);
        mEditTextComment.setEnabled(true);
    }

    public void setCommentCache(HashMap<String, String> comments) {
        mCommentCache = comments;
    }

    public void setCommentSubmitCallback(CommentSubmitCallback clickCallback) {
        mCommentSubmitCallback = clickCallback;
    }

    public void setTouchListener(OnTouchListener listener) {
        // A null listener is ignored, leaving any earlier one in place.
        if(listener != null) {
            mEditTextComment.setOnTouchListener(listener);
        }
    }

    public void setEmoteClickCallback(EmoteClickCallback cb) {
        // Null is ignored here, unlike setCommentSubmitCallback, which accepts it.
        if(cb != null) {
            mEmoteClickCallback = cb;
        }
    }
}
