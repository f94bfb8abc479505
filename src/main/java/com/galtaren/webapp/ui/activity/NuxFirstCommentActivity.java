/*
 * Shows an onboarding prompt naming the user's first group and waits for the user to dismiss it.
 * The group name is read from the client's first family and formatted into the prompt text. Either
 * the image or the button marks first-comment-screen-seen and finishes the screen, while the back
 * key only sends the task to the background.
 */
package com.galtaren.webapp.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.routing.bundles.NuxFirstCommentActivityBundle;
import com.galtaren.webapp.util.AnalyticsHelper;

public class NuxFirstCommentActivity extends BaseActivity<NuxFirstCommentActivityBundle> {

    private String mGroupName;

    @InjectView(R.id.image_comment)
    ImageView mImageComment;

    @InjectView(R.id.text_comment)
    TextView mTextComment;

    @InjectView(R.id.button_begin)
    Button mButtonBegin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nux_first_comment);
        AnalyticsHelper.getInstance().track("LO NUX signup (with invite): Add first comment");
        initUIData();
    }

    @Override
    void initUIData() {
        // The name shown comes from the first family held by the client, set just before
        // initUIValues formats it.
        GaltarenClient tClient = GaltarenClient.getInstance(this);
        Family family = tClient.getFirstFamily();
        mGroupName = family.name;
        initUIValues();
    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        String baseCommentMessage = getString(R.string.add_first_comment_prompt_title);
        // String.format fills the prompt's placeholder, so a prompt containing %s shows the group
        // name in its place.
        String commentMessage = String.format(baseCommentMessage, mGroupName);
        mTextComment.setText(commentMessage);
    }

    @Override
    void onHandleIntentParcelable(NuxFirstCommentActivityBundle data) {
        if (data != null) {
            mGroupName = data.getGroupName();
        }
    }

    @OnClick(R.id.image_comment)
    void onClickImageComment() {
        // Sets the same flag as the button path, but without the analytics event.
        ConditionManager.getInstance().setBoolean(NuxFirstCommentActivity.this, "first-comment-screen-seen", true);
        finish();
    }

    @OnClick(R.id.button_begin)
    void onClickButtonBegin() {
        // Analytics
        AnalyticsHelper.getInstance().track("NUX signup (with invite): Add first comment > Tapped 'Let me in'");
        ConditionManager.getInstance().setBoolean(NuxFirstCommentActivity.this, "first-comment-screen-seen", true);
        finish();
    }

    /**
     * No presenters are used, so the three lifecycle hooks are empty.
     */
    @Override
    public void createPresenters() {

    }

    @Override
    public void attachToPresenters() {

    }

    @Override
    public void detachFromPresenters() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back is consumed and the whole task moves to the background, so the user leaves this
            // screen only through the image or the button.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Handles back presses that bypass onKeyDown in the same way.
        moveTaskToBack(true);
    }
}
