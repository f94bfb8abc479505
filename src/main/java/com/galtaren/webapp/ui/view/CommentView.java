/*
 * Renders one comment row: an avatar, the author's name, either the text body or an emoticon
 * image, and a timestamp line that also serves as the posting-status line. Callers fill it through
 * setContentText or setContentEmoticon. Both apply the same status rules, based on whether the
 * author is the current user that GaltarenClient reported when the view was built. A tap on the
 * timestamp is the retry gesture and is forwarded to the registered OnRetryClickListener.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.util.NetworkUtil;

/**
 * Custom element for displaying a single comment
 * or message. Supports Emoticon messages.
 *
 */
public class CommentView extends RelativeLayout {

    private Context mContext;
    private AvatarView mAvatar;
    private TextView mTitle;
    private TextView mBody;
    private TextView mTimestamp;
    private ImageView mEmoticon;
    private ProgressBar mSpinnerPosting;
    private ImageView mIconPostSuccess;
    private ImageView mIconPostError;

    /**
     * Read once in the constructor. If the client's current user changes later, this view keeps
     * comparing against the old id.
     */
    private final String mCurrentUserId;

    /**
     * Stays null until a non-null listener is set, and timestamp taps do nothing until then.
     */
    private OnRetryClickListener mOnRetryClickListener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comment_view, this, true);

        mContext = context;
        mAvatar = (AvatarView)findViewById(R.id.avatar);
        mTitle = (TextView)findViewById(R.id.text_title);
        mBody = (TextView)findViewById(R.id.text_body);
        mTimestamp = (TextView)findViewById(R.id.text_timestamp);
        mEmoticon = (ImageView)findViewById(R.id.image_emoticon);
        mSpinnerPosting = (ProgressBar)findViewById(R.id.spinner_posting);
        mIconPostSuccess = (ImageView)findViewById(R.id.post_success_icon);
        mIconPostError = (ImageView)findViewById(R.id.post_error_icon);

        // Starts empty and grey. Every bind below sets the timestamp colour again in each branch,
        // so this only covers the time before the first bind.
        mTimestamp.setText("");
        mTimestamp.setTextColor(getResources().getColor(R.color.black_54_percent));

        // All three status indicators start hidden, and only binding a comment by the current user
        // can show them.
        mSpinnerPosting.setVisibility(View.GONE);
        mIconPostSuccess.setVisibility(View.GONE);
        mIconPostError.setVisibility(View.GONE);

        mCurrentUserId = GaltarenClient.getInstance(context).getCurrentUser().id;

        // The timestamp is the tap target for retrying a post. The click is dropped while no
        // listener is registered.
        mTimestamp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryClickListener != null) {
                    mOnRetryClickListener.onRetryClick();
                }
            }
        });
    }

    public void setProcessing(boolean processing) {
    }

    /**
     * A null argument is ignored rather than clearing the listener, so once a listener is set it
     * can only be replaced by another one.
     */
    public void setOnRetryClickListener(OnRetryClickListener listener) {
        if (listener != null) {
            mOnRetryClickListener = listener;
        }
    }

    /**
     * Styles this comment to display @param comment and
     * @param commentor information.
     *
     * @param comment The comment to display.
     * @param commentor The User the commented the thread
     * @param commentBackgroundColor Background Color for the comment. Use this to highlight select comments.
     */
    public void setContentText(Comment comment, User commentor, int commentBackgroundColor) {
        // Show the body and hide the emoticon image, because this view may have been bound to an
        // emoticon comment before.
        mBody.setVisibility(View.VISIBLE);
        mEmoticon.setVisibility(View.GONE);

        mTitle.setText(commentor.name);

        // Default timestamp text. The own-comment branches below may replace it with the posted
        // label or the offline warning.
        mTimestamp.setText(comment.getTimeSpan(mContext));

        mBody.setText(comment.text);

        // Status indicators change only for the current user's own comments. Other comments have
        // them hidden and the timestamp in the default colour.
        if (mCurrentUserId.equals(commentor.id)) {
            // Indicators are set from the comment's state first, and the chain below may override
            // them, so this order matters. Example: a pending own comment while offline gets the
            // spinner shown here; the third branch then hides it, shows the error icon and
            // replaces the timestamp with the red no-connection warning.
            mSpinnerPosting.setVisibility(comment.isPending() ? View.VISIBLE : View.GONE);
            mIconPostSuccess.setVisibility(
                    (!comment.isPending() && comment.state == Comment.STATE_DEFAULT && comment.wasPostedRecently())
                        ? View.VISIBLE : View.GONE);
            mIconPostError.setVisibility(comment.state == Comment.STATE_ERROR ? View.VISIBLE : View.GONE);

            // Checked in this order. A recently posted, settled comment gets the green posted
            // label. The error state turns the existing time span red. A pending comment while
            // disconnected shows the offline warning. Anything else, such as a pending comment
            // with a connection, is grey.
            if (!comment.isPending() && comment.state == Comment.STATE_DEFAULT && comment.wasPostedRecently()) {
                mTimestamp.setTextColor(getResources().getColor(R.color.galtaren_green));
                mTimestamp.setText(mContext.getString(R.string.posted_label));
            }
            else if (comment.state == Comment.STATE_ERROR) {
                mTimestamp.setTextColor(getResources().getColor(R.color.galtaren_red));
            }
            else if (comment.isPending() && NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED) {
                mTimestamp.setTextColor(getResources().getColor(R.color.galtaren_red));
                mTimestamp.setText(getResources().getString(R.string.no_internet_connection_warning_text));
                mIconPostError.setVisibility(View.VISIBLE);
                mSpinnerPosting.setVisibility(View.GONE);
            }
            else {
                mTimestamp.setTextColor(getResources().getColor(R.color.black_54_percent));
            }
        } else {
            // Other users' comments never show indicators. This also clears any indicators left
            // from an own comment previously bound to this view.
            mSpinnerPosting.setVisibility(View.GONE);
            mIconPostSuccess.setVisibility(View.GONE);
            mIconPostError.setVisibility(View.GONE);
            mTimestamp.setTextColor(getResources().getColor(R.color.black_54_percent));
        }

        // The avatar image is used when present; otherwise the avatar view is given the name and
        // email instead.
        if (commentor != null && commentor.getAvatar() != null) {
            mAvatar.setImage(mContext, commentor.getAvatar());
        } else if (commentor != null){
            mAvatar.setName(mContext, commentor.name, commentor.email);
        }
        // Set on every bind, so the caller's highlight colour always replaces the previous one.
        this.setBackgroundColor(commentBackgroundColor);
    }

    /**
     * Styles this comment to display @param comment that
     * contains an emoticon and @param commentor information.
     */
    public void setContentEmoticon(Comment comment, User commentor, int commentBackgroundColor) {
        // The emoticon image takes the place of the text body.
        mBody.setVisibility(View.GONE);

        mTitle.setText(commentor.name);

        mTimestamp.setText(comment.getTimeSpan(mContext));

        mEmoticon.setVisibility(View.VISIBLE);
        // The comment text must exactly equal one of the six EmoticonView constants. For any other
        // text, the image keeps whatever resource it had before.
        if (comment.text.equals(EmoticonView.EMOTE_LOVE)) {
            mEmoticon.setImageResource(R.drawable.ic_emoticon_heart);
        } else if (comment.text.equals(EmoticonView.EMOTE_DELIGHTED)) {
            mEmoticon.setImageResource(R.drawable.ic_emoticon_smile_wide);
        } else if (comment.text.equals(EmoticonView.EMOTE_SMILE)) {
            mEmoticon.setImageResource(R.drawable.ic_emoticon_smile);
        } else if (comment.text.equals(EmoticonView.EMOTE_SHOCKED)) {
            mEmoticon.setImageResource(R.drawable.ic_emoticon_shock);
        } else if (comment.text.equals(EmoticonView.EMOTE_SAD)) {
            mEmoticon.setImageResource(R.drawable.ic_emoticon_sad);
        } else if (comment.text.equals(EmoticonView.EMOTE_UNIMPRESSED)) {
            mEmoticon.setImageResource(R.drawable.ic_emoticon_unimpressed);
        }

        // Same status rules as setContentText: indicators are set from state first, then the
        // branch chain may override the timestamp text, its colour and the indicators.
        if (mCurrentUserId.equals(commentor.id)) {
            mSpinnerPosting.setVisibility(comment.isPending() ? View.VISIBLE : View.GONE);
            mIconPostSuccess.setVisibility(
                    (!comment.isPending() && comment.state == Comment.STATE_DEFAULT && comment.wasPostedRecently())
                            ? View.VISIBLE : View.GONE);
            mIconPostError.setVisibility(comment.state == Comment.STATE_ERROR ? View.VISIBLE : View.GONE);

            if (!comment.isPending() && comment.state == Comment.STATE_DEFAULT && comment.wasPostedRecently()) {
                mTimestamp.setTextColor(getResources().getColor(R.color.galtaren_green));
                mTimestamp.setText(mContext.getString(R.string.posted_label));
            }
            else if (comment.state == Comment.STATE_ERROR) {
                mTimestamp.setTextColor(getResources().getColor(R.color.galtaren_red));
            }
            else if (comment.isPending() && NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED) {
                mTimestamp.setTextColor(getResources().getColor(R.color.galtaren_red));
                mTimestamp.setText(getResources().getString(R.string.no_internet_connection_warning_text));
                mIconPostError.setVisibility(View.VISIBLE);
                mSpinnerPosting.setVisibility(View.GONE);
            }
            else {
                mTimestamp.setTextColor(getResources().getColor(R.color.black_54_percent));
            }
        } else {
            mSpinnerPosting.setVisibility(View.GONE);
            mIconPostSuccess.setVisibility(View.GONE);
            mIconPostError.setVisibility(View.GONE);
            mTimestamp.setTextColor(getResources().getColor(R.color.black_54_percent));
        }

        // Image if present, otherwise name and email, as in setContentText.
        if (commentor.getAvatar() != null) {
            mAvatar.setImage(mContext, commentor.getAvatar());
        } else {
            mAvatar.setName(mContext, commentor.name, commentor.email);
        }
        this.setBackgroundColor(commentBackgroundColor);
    }
}
