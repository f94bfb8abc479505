/*
 * First-run screen that asks the user to add a profile photo and shows a setup progress
 * percentage. The user name and progress come from the intent bundle and the current user, and
 * initUIValues draws the member placeholder and the progress image. The add button opens a popup
 * whose camera or gallery choice goes to the avatar presenter, which also receives activity
 * results and saved state. When the presenter calls setAvatarUri, the seen flag is stored and the
 * screen finishes; 'later' stores the same flag and finishes.
 */
package com.galtaren.webapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.presenter.IAvatarConfigurationPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.bundles.NuxSetAvatarActivityBundle;
import com.galtaren.webapp.ui.IAvatarView;
import com.galtaren.webapp.ui.view.FamilyMemberView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.logging.Cabin;

public class NuxSetAvatarActivity extends BaseActivity<NuxSetAvatarActivityBundle> implements IAvatarView, PopupMenu.OnMenuItemClickListener {

    /**
     * Views
     */

    @InjectView(R.id.view_member) FamilyMemberView mMemberView;
    @InjectView(R.id.button_add_avatar) LinearLayout mButtonAddAvatar;
    @InjectView(R.id.text_later) TextView mTextLater;
    @InjectView(R.id.image_percentage) ImageView mPercentageImageView;
    @InjectView(R.id.text_percentage) TextView mTextPercentage;

    /**
     * Local Data
     */

    private String mUserName;
    /**
     * Percentage to display. A value of -1 or lower hides the progress image, and the field stays
     * 0 unless the bundle sets it.
     */
    private int mProgress;

    /**
     * Presenters
     */

    private IAvatarConfigurationPresenter mAvatarConfigurationPresenter;

    /**
     * Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nux_set_avatar);
        AnalyticsHelper.getInstance().track("LO NUX avatar screen");
        // initUIData runs first so that mUserName is set before the member view shows it.
        initUIData();
        initUIValues();
    }

    @Override
    void initUIData() {
        // This takes the name from the current user, replacing any name the bundle set before this
        // point.
        mUserName = GaltarenClient.getInstance(this).getCurrentUser().name;
    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        mMemberView.setMemberDetailsWithPlaceholder(mUserName);
        // For example, progress 40 shows the image with the 40 drawable and "40%". Progress -1
        // hides the image and skips setProgress, so the percentage text keeps its layout value.
        if (mProgress > -1) {
            mPercentageImageView.setVisibility(View.VISIBLE);
            setProgress(mPercentageImageView, mProgress);
        } else {
            mPercentageImageView.setVisibility(View.GONE);
        }
    }

    @Override
    void onHandleIntentParcelable(NuxSetAvatarActivityBundle data) {
        if (data != null) {
            mUserName = data.getUserName();
            mProgress = data.getProgress();
            Cabin.log("AvatarScreen", "Progress: %s", mProgress);
        }
    }

    @OnClick(R.id.text_later)
    void onClickTextLater() {
        ConditionManager.getInstance().setBoolean(this, "set-avatar-screen-seen", true);
        AnalyticsHelper.getInstance().track("NUX avatar screen > Tapped 'Maybe later'");
        finish();
    }

    @OnClick(R.id.button_add_avatar)
    void onClickButtonAddAvatar() {
        AnalyticsHelper.getInstance().track("NUX avatar screen > Tapped 'Add profile photo'");
        PopupMenu popup = new PopupMenu(this, mButtonAddAvatar);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.avatar_actions, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Every result reaching this activity is passed to the presenter, codes unchanged, after
        // the framework's own handling.
        super.onActivityResult(requestCode, resultCode, result);
        mAvatarConfigurationPresenter.handleActivityResults(requestCode, resultCode, result);
    }

    /**
     * Presenting
     */

    @Override
    public void createPresenters() {
        mAvatarConfigurationPresenter = PresenterRegistry.getAvatarConfigurationPresenter();
    }

    @Override
    public void attachToPresenters() {
        mAvatarConfigurationPresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        mAvatarConfigurationPresenter.detachView();
    }

    /**
     * Life as Avatar View
     */

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the camera and gallery items do anything. Any other id is ignored, and false is
        // returned in every case.
        switch (item.getItemId()) {
            case R.id.action_camera:
                mAvatarConfigurationPresenter.takePhoto();
                break;
            case R.id.action_gallery:
                mAvatarConfigurationPresenter.pickPhoto();
                break;
        }
        return false;
    }

    @Override
    public void setAvatarUri(Uri avatarUri) {
        // The Uri is not used here. Any call from the presenter counts as the avatar being set, so
        // the flag is stored and the screen closes.
        ConditionManager.getInstance().setBoolean(this, "set-avatar-screen-seen", true);
        finish();
    }

    /**
     * Lifecycle: Configuration Changes and Lifecycle Changes
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenter state is merged into outState before super saves it. It then travels with the
        // activity's own saved state and returns through onHandleSavedInstanceState.
        Bundle presenterResults = mAvatarConfigurationPresenter.getStateBundle();
        outState.putAll(presenterResults);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onHandleSavedInstanceState(Bundle savedInstanceState) {
        super.onHandleSavedInstanceState(savedInstanceState);
        // The presenter is restored from the same bundle that onSaveInstanceState filled, after
        // the base class has handled it.
        mAvatarConfigurationPresenter.restoreStateBundle(savedInstanceState);
    }


    /**
     * Writes the percentage text and picks a matching drawable. Only 20, 25, 40, 50, 60, 75, 80
     * and 100 have their own images; any other value, for example 30, shows the 100 image while
     * the text reads "30%".
     */
    private void setProgress(ImageView percentageView, int progress) {
        mTextPercentage.setText(progress + "%");
        switch (progress) {
            case 20:
                percentageView.setImageResource(R.drawable.ic_gob_progress_20);
                break;
            case 25:
                percentageView.setImageResource(R.drawable.ic_gob_progress_25);
                break;
            case 40:
                percentageView.setImageResource(R.drawable.ic_gob_progress_40);
                break;
            case 50:
                percentageView.setImageResource(R.drawable.ic_gob_progress_50);
                break;
            case 60:
                percentageView.setImageResource(R.drawable.ic_gob_progress_60);
                break;
            case 75:
                percentageView.setImageResource(R.drawable.ic_gob_progress_75);
                break;
            case 80:
                percentageView.setImageResource(R.drawable.ic_gob_progress_80);
                break;
            case 100:
                percentageView.setImageResource(R.drawable.ic_gob_progress_100);
                break;
            default:
                percentageView.setImageResource(R.drawable.ic_gob_progress_100);
                break;
        }
    }

    /**
     * Framework Hacks
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background instead of finishing this screen. Returning
            // true stops the default handling of the key.
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back requests that do not come through onKeyDown get the same task move.
        moveTaskToBack(true);
    }
}
