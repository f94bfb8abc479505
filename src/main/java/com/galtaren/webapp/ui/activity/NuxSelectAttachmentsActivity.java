/*
 * First-run screen asking for photo access. On create it tracks the screen, hides the toolbar and
 * puts a padlock icon on the reassurance text. The begin button only tracks the tap and stores the
 * seen flag; it neither finishes nor navigates here. The activity attaches itself as an
 * INuxComponentViewHolder to the shared NuxPresenter from the registry. Back moves the task to the
 * background.
 */
package com.galtaren.webapp.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.INuxComponentViewHolder;
import com.galtaren.webapp.nux.NuxPresenter;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.bundles.NuxSelectAttachmentsActivityBundle;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.ViewUtil;

public class NuxSelectAttachmentsActivity extends BaseActivity<NuxSelectAttachmentsActivityBundle>
        implements INuxComponentViewHolder {
    /**
     * Views
     */

    @InjectView(R.id.button_begin) Button mButtonBegin;

    /**
     * Presenters
     */

    private NuxPresenter presenter;

    /**
     * Activity Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nux_select_attachments);
        AnalyticsHelper.getInstance().track("LO NUX signup (no invite): Photo access");
        initUIValues();
    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        // The reassurance text has no injected field, so it is fetched by id here.
        TextView textReassurance = (TextView) findViewById(R.id.text_reassurance);
        ViewUtil.addIconToTextView(getContext(), textReassurance, R.drawable.ic_padlock_grey, 0, 0, 1);
    }

    @Override
    void onHandleIntentParcelable(NuxSelectAttachmentsActivityBundle data) {

    }

    @OnClick(R.id.button_begin)
    void onClickButtonBegin() {
        AnalyticsHelper.getInstance().track("NUX signup (no invite): Photo access > Tapped 'Show me my photos'");
        // The flag is set without finishing, so this activity stays open after the tap.
        ConditionManager.getInstance().setBoolean(this, "select-attachments-screen-seen", true);
    }

    /**
     * Presenting
     */

    @Override
    public void createPresenters() {
        presenter = PresenterRegistry.getNuxPresenter();
    }

    @Override
    public void attachToPresenters() {
        presenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        // The presenter is shared: the screen opened from here may have attached already.
        if (presenter.getView() == this) {
            presenter.detachView();
        }
    }

    /**
     * Framework Hacks
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background rather than leaving this screen, and returning
            // true keeps the default back handling from running.
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back requests that bypass onKeyDown are handled the same way.
        moveTaskToBack(true);
    }
}
