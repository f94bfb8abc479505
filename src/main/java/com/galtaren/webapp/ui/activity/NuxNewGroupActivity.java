/*
 * First-run screen that asks for up to two group names and hands them to the shared new-groups
 * presenter. Tapping Next, or the create action on the second field, collects the non-empty names,
 * shows the processing state and calls createGroups. The presenter later calls onGroupsCreated,
 * which records the seen flag and routes to the timeline. Tapping 'later' records the same flag
 * and just finishes. Back is redirected to moveTaskToBack, so back never pops this screen.
 */
package com.galtaren.webapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.presenter.INewGroupsPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.NuxNewGroupActivityBundle;
import com.galtaren.webapp.routing.bundles.TimelineActivityBundle;
import com.galtaren.webapp.ui.INewGroupsView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.Properties;

import java.util.ArrayList;

public class NuxNewGroupActivity extends FormActivity<NuxNewGroupActivityBundle> implements INewGroupsView {
    /**
     * Views
     */

    @InjectView(R.id.input_group_one) EditText mInputGroupOne;
    @InjectView(R.id.input_group_two) EditText mInputGroupTwo;
    @InjectView(R.id.text_later) TextView mTextLater;
    @InjectView(R.id.button_next) Button mButtonNext;

    /**
     * Presenters
     */

    private INewGroupsPresenter mNewGroupsPresenter;

    /**
     * Activity Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nux_new_group);
        AnalyticsHelper.getInstance().track("LO NUX create more groups");
        initUIValues();
    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        super.constructLoadingPrompt("");
    }

    @Override
    void onHandleIntentParcelable(NuxNewGroupActivityBundle data) {

    }

    @OnClick(R.id.text_later)
    void onClickTextLater() {
        AnalyticsHelper.getInstance().track("NUX create more groups > Tapped 'Maybe later'");
        ConditionManager.getInstance().setBoolean(this, "new-groups-screen-seen", true);
        finish();
    }

    @OnClick(R.id.button_next)
    void onClickButtonNext() {
        // Empty fields are skipped, so the list holds zero, one or two names. With only the second
        // field filled as "Work", the list is ["Work"] and the tracked count is 1. With both
        // fields empty, an empty list still goes to the presenter.
        ArrayList<String> groupNames = new ArrayList<>();
        if (!TextUtils.isEmpty(mInputGroupOne.getText().toString())) {
            groupNames.add(mInputGroupOne.getText().toString());
        }
        if (!TextUtils.isEmpty(mInputGroupTwo.getText().toString())) {
            groupNames.add(mInputGroupTwo.getText().toString());
        }
        AnalyticsHelper.getInstance().track("NUX create more groups > Tapped 'Next'",
                new Properties().putValue("Groups created", groupNames.size()));
        // onGroupsCreated is the place shown here that turns processing off again.
        showProcessing(true);
        mNewGroupsPresenter.createGroups(groupNames);
    }

    @OnEditorAction(R.id.input_group_two)
    public boolean onEditorCreateGroup(int actionId, KeyEvent event) {
        boolean handled = false;
        // While offline, only the warning dialog appears and false is returned, so groups are not
        // created and the action is not consumed.
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this,
                    getString(R.string.no_internet_connection_warning_text),
                    null).show();
        } else {
            // IME_NULL is what a hardware Enter key sends. Any other action returns false, so the
            // framework handles it as usual.
            // A hardware Enter key sends both key down and key up; only key down runs the action.
            if (actionId == R.id.create_group || (actionId == EditorInfo.IME_NULL
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                onClickButtonNext();
                handled = true;
            } else if (actionId == EditorInfo.IME_NULL) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Presenting
     */

    @Override
    public void createPresenters() {
        // This must run before attach and before any tap, since the click, attach and detach paths
        // dereference mNewGroupsPresenter.
        mNewGroupsPresenter = PresenterRegistry.getNewGroupsPresenter();
    }

    @Override
    public void attachToPresenters() {
        mNewGroupsPresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        mNewGroupsPresenter.detachView();
    }

    /**
     * Life as a View
     */

    @Override
    public void onGroupsCreated() {
        showProcessing(false);
        // onClickTextLater sets the same key, so either way out of this screen leaves it marked as
        // seen.
        ConditionManager.getInstance().setBoolean(this, "new-groups-screen-seen", true);
        // The clear-task flag is handed to RouteMaster with the timeline route; this screen does
        // not call finish itself on this path.
        RouteMaster.startActivity(this, RouteMaster.ACTIVITY_TIMELINE, new TimelineActivityBundle(), Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Framework Hacks
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing. Returning true
            // stops the default back handling for this key.
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back requests that do not arrive through onKeyDown get the same task move.
        moveTaskToBack(true);
    }
}
