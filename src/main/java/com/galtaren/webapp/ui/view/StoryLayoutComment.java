/*
 * Binds a CommentView out of a recycled row view and fills it with one comment per build call.
 * build resets the shared color animator and the background, then sets padding by list position,
 * the content as text or emoticon, and the pending indicator. Comments not yet seen fade from the
 * unseen to the seen color after a delay, and the end of that fade marks the comment localSeen. A
 * retry click re-queues a failed upload, marks it pending and posts an update event.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Comment;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.queue.CommentUploadQueue;
import com.galtaren.webapp.task.CommentUploadTask;
import com.galtaren.webapp.util.EventBusHelper;
import com.galtaren.webapp.util.GraphicsUtil;

public class StoryLayoutComment extends LinearLayout {

    @InjectView(R.id.story_comment)
    CommentView mCommentView;

    /**
     * One animator per layout, reused across build calls; ArgbEvaluator blends between the two
     * resource colors. Field initializers run after super(context), so getResources already works
     * here.
     */
    ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.unseen_content), getResources().getColor(R.color.seen_content));

    private Context mContext;

    private View mParentView;

    private StoryLayoutComment(Context context) {
        super(context);
    }

    public StoryLayoutComment(Context context, View convertView) {
        super(context);
        mContext = context;
        mParentView = convertView;
        initViews();
    }

    private void initViews() {
        ButterKnife.inject(this, mParentView);
    }

    public void build(Comment comment, User user, boolean isFirst, boolean isLast) {
        resetViews();
        buildViews(comment, user, isFirst, isLast);
    }

    /**
     * Listeners are removed before cancel because cancelling a started animation notifies end
     * listeners, which would mark the previously bound comment localSeen; the background then
     * falls back to the seen color.
     */
    private void resetViews() {
        animation.removeAllListeners();
        animation.removeAllUpdateListeners();
        animation.cancel();
        mCommentView.setBackgroundColor(getResources().getColor(R.color.seen_content));
    }

    private void buildViews(final Comment comment, User user, boolean isFirst, boolean isLast) {

        // With a null comment or user nothing is rebound, so the view keeps the reset background
        // and the content it showed before.
        if (comment != null && user != null) {

            // The user shown is the member looked up by user.id from GaltarenDataClient, not the
            // passed User object.
            buildCommentViews(comment, GaltarenDataClient.getInstance(mContext).getMember(user.id), isFirst, isLast);

            mCommentView.setOnRetryClickListener(new CommentView.OnRetryClickListener() {
                @Override
                public void onRetryClick() {
                    // Re-queue the upload only for a comment whose upload failed
                    if (comment.state == Comment.STATE_ERROR) {
                        CommentUploadQueue.getInstance(mContext, new Gson())
                                .add(new CommentUploadTask(comment.id, comment));
                        mCommentView.setProcessing(true);
                        // Once the state is PENDING, further retry clicks do nothing until the
                        // state becomes STATE_ERROR again.
                        comment.state = Comment.STATE_PENDING;
                        EventBusHelper.NEW_CONTENT_BUS.post(new EventBusHelper.CommentEvent(comment, comment.id, EventBusHelper.EVENT_UPDATE));
                    }
                }
            });

        }

    }

    private void buildCommentViews(Comment comment, User user, boolean isFirst, boolean isLast) {
        int padding8Px = GraphicsUtil.getDpAsPixels(mContext, 8);
        int padding16Px = GraphicsUtil.getDpAsPixels(mContext, 16);
        int top = 0;
        int bot = 0;
        // Padding by position: first gets 16dp top and 8dp bottom, last gets 8dp and 0, others 8dp
        // and 8dp; an item that is both first and last takes the first branch.
        if (isFirst) {
            top = padding16Px;
            bot = padding8Px;
        } else if (isLast) {
            top = padding8Px;
            bot = 0;
        } else {
            top = padding8Px;
            bot = padding8Px;
        }

        mCommentView.findViewById(R.id.container).setPadding(padding16Px, top, padding16Px, bot);

        int backgroundColor;

        if (!comment.localSeen)
            backgroundColor = getResources().getColor(R.color.unseen_content);
        else
            backgroundColor = getResources().getColor(R.color.seen_content);

        // The processing indicator shows only while the upload state is STATE_PENDING.
        mCommentView.setProcessing(comment.state == Comment.STATE_PENDING);

        // Text found in comment.emotes is shown as an emoticon; any other text is shown as plain
        // text.
        if (comment.emotes.contains(comment.text)) {
            mCommentView.setContentEmoticon(comment, user, backgroundColor);
        } else {
            mCommentView.setContentText(comment, user, backgroundColor);
        }

        // The two branches exclude each other through seen. An unseen comment waits 10 s before
        // the 1 s fade, and a comment seen but not yet seen locally waits 5 s. A comment with both
        // flags true starts no animation.
        if (!comment.seen) {

            animation.setDuration(1000);
            animation.setStartDelay(10000);

            animation.addListener(new SeenAnimationListener(comment));
            animation.addUpdateListener(new SeenAnimationUpdateListener());

            animation.start();

        }

        if (!comment.localSeen && comment.seen) {

            animation.setDuration(1000);
            animation.setStartDelay(5000);

            animation.addListener(new SeenAnimationListener(comment));
            animation.addUpdateListener(new SeenAnimationUpdateListener());

            animation.start();

        }
    }

    private class SeenAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The animated value is an ARGB int from ArgbEvaluator, applied on every frame.
            mCommentView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
        }
    }

    private class SeenAnimationListener implements Animator.AnimatorListener {
        private Comment mComment;

        public SeenAnimationListener(Comment comment) {
            mComment = comment;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // This changes the shared Comment object, so a later build of the same comment uses
            // the seen background and skips the 5 s branch.
            mComment.localSeen = true;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
