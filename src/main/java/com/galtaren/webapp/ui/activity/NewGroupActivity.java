/*
 * Finishes sign-up by asking for a first group name, then registering the account and creating the
 * group in sequence. Email, name and password arrive in the launch bundle. Submitting checks
 * connectivity, requires a non-empty group name, stores it and calls the registration presenter.
 * onRegistrationSuccess resets the onboarding flags and registers for push, and only then asks the
 * create-group presenter for the group, whose success sets a condition flag. Failures from either
 * presenter share handleFormFailure.
 */
package com.galtaren.webapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.nux.INuxComponentViewHolder;
import com.galtaren.webapp.nux.NuxPresenter;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.presenter.ICreateGroupPresenter;
import com.galtaren.webapp.presenter.IRegistrationPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.bundles.NewGroupActivityBundle;
import com.galtaren.webapp.ui.ICreateGroupView;
import com.galtaren.webapp.ui.IRegistrationView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.PushManager;
import com.galtaren.webapp.util.SharedPreferenceConstants;
import com.galtaren.webapp.util.SharedPreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;

public class NewGroupActivity extends FormActivity<NewGroupActivityBundle> implements FormHandling, ICreateGroupView, IRegistrationView, INuxComponentViewHolder {

    /**
     * Filled from the launch bundle; they stay null when the bundle is null.
     */
    private String mEmail;
    private String mName;
    private String mPassword;

    /**
     * Set at submit time and read later in onRegistrationSuccess, after the presenter answers.
     */
    private String mGroupName;
    @InjectView(R.id.input_group_name)
    EditText mInputGroupName;

    private ICreateGroupPresenter mCreateGroupPresenter;
    private IRegistrationPresenter mRegistrationPresenter;
    /**
     * Attached like the other presenters, but detached only while this activity is still its view.
     */
    private NuxPresenter mNuxPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        initUIValues();

        AnalyticsHelper.getInstance().track("Authenticate: LO Signup first group name");

    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        resetFormErrors();

        constructLoadingPrompt(getString(R.string.loading_prompt_registering));
    }

    @Override
    void onHandleIntentParcelable(NewGroupActivityBundle data) {
        if (data != null) {
            mEmail = data.getEmail();
            mName = data.getName();
            mPassword = data.getPassword();
        }
    }

    @OnEditorAction(R.id.input_group_name)
    public boolean onEditorCreateGroup(int viewId, KeyEvent key) {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            // Submits on the create_group action id or on IME_NULL; other actions and the offline
            // case return false.
            if (viewId == R.id.create_group || viewId == EditorInfo.IME_NULL) {
                handleFormCompletion();
                return true;
            }
        }

        return false;
    }

    @OnClick(R.id.button_create_group)
    void onClickButtonRegister() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            handleFormCompletion();
        }
    }

    @Override
    public boolean checkFormIsValid() {
        // On an empty name the error crouton and the analytics event are raised here, so
        // handleFormCompletion needs no else branch.
        boolean groupNameIsValid = checkFormFieldIsValid(mInputGroupName);
        if (!groupNameIsValid) {
            displayCrouton(R.string.group_name_input_empty_error, Style.ALERT);
            // Analytics
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", getResources().getString(R.string.group_name_input_empty_error)));
        }
        return groupNameIsValid;
    }
    @Override
    public boolean checkFormFieldIsValid(EditText field) {
        String fieldEntry = field.getText().toString();
        // TextUtils.isEmpty treats both null and length zero as empty, so a name of a single space
        // counts as valid.
        return !TextUtils.isEmpty(fieldEntry);
    }

    @Override
    public void handleFormCompletion() {
        // Analytics
        AnalyticsHelper.getInstance().track("Authenticate: Signup first group name > Tap Next");

        // Clears earlier croutons before validation may add a new one.
        resetFormErrors();
        boolean formIsValid = checkFormIsValid();

        if (formIsValid) {
            // The name must be stored before register, because the group is created only after
            // registration succeeds, using this field.
            mGroupName = mInputGroupName.getText().toString();
            register(mEmail, mName, mPassword);
        }
    }

    @Override
    public void handleFormSuccess() {
        // Hides the loading prompt that register and createGroup each showed.
        showProcessing(false);
        // Analytics
        AnalyticsHelper.getInstance().track("Signup Completed", new Properties().putValue("viaInvite", false));
        launchNextActivity();
    }

    @Override
    public void handleFormFailure() {
        showProcessing(false);
        mInputGroupName.requestFocus();
        displayCrouton(R.string.signup_email_input_error_account_exists, Style.ALERT);

    }

    @Override
    public void resetFormErrors() {
        clearCroutons();
    }

    private void createGroup(String groupName) {
        // Shows the prompt again; it stays up until a create-group callback arrives.
        showProcessing(true);
        mCreateGroupPresenter.createGroup(groupName);
    }

    private void launchNextActivity() {
        // Only sets the registered-without-invite condition through ConditionManager; this method
        // starts no activity.
        ConditionManager.getInstance().setBoolean(this, "registered-without-invite", true);

    }

    private void register(String email, String name, String password) {
        showProcessing(true);

        // Clears stored preferences other than the protected keys, so values from an earlier
        // account do not carry over to the new one.
        SharedPreferenceManager.resetValuesExcept(this, Arrays.asList(SharedPreferenceConstants.PROTECTED_KEYS));
        SharedPreferenceManager.setBooleanValue(this, "just-signed-up", true);

        // The presenter takes name before email, unlike this method's parameter order.
        mRegistrationPresenter.register(name, email, password);
    }

    @Override
    public void createPresenters() {
        mCreateGroupPresenter = PresenterRegistry.getCreateGroupPresenter();
        mRegistrationPresenter = PresenterRegistry.getRegistrationPresenter();
        // All three presenters come from PresenterRegistry, and they must be created before
        // attachToPresenters dereferences them.
        mNuxPresenter = PresenterRegistry.getNuxPresenter();

    }

    @Override
    public void attachToPresenters() {
        mCreateGroupPresenter.attachView(this);
        mRegistrationPresenter.attachView(this);
        mNuxPresenter.attachView(this);

    }

    @Override
    public void detachFromPresenters() {
        mCreateGroupPresenter.detachView();
        mRegistrationPresenter.detachView();
        // The NUX presenter is shared: the screen opened from here may have attached already.
        if (mNuxPresenter.getView() == this) {
            mNuxPresenter.detachView();
        }

    }

    // Create Group Callbacks

    @Override
    public void onCreateGroupSuccess(Family family) {
        handleFormSuccess();
    }

    @Override
    public void onCreateGroupFailed() {
        handleFormFailure();
    }

    // Registration Callbacks

    @Override
    public void onRegistrationSuccess() {
        // Order matters here: flags and push are set up before the group request, and createGroup
        // uses the name saved at submit.
        configureNUXPreferences();
        registerForPushNotifications();
        createGroup(mGroupName);
    }

    @Override
    public void onRegistrationFailed(String error) {
        // Analytics
        if (!TextUtils.isEmpty(error)) {
            // TextUtils.isEmpty covers both null and empty, so either case falls through to the
            // Unknown event below.
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", error));
        } else {
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", "Unknown"));
        }

        // A registration failure ends in the same handler as a failed group creation.
        handleFormFailure();
    }

    private void registerForPushNotifications() {
        PushManager pushManager = PushManager.getInstance();

        // A stored environment flag of 0 selects push environment 0; any other value, such as 1 or
        // 5, selects 1.
        int env = SharedPreferenceManager.getIntValue(this, "environment-flag");

        if (env == 0) {
            pushManager.init(this, 0);

        } else {
            pushManager.init(this, 1);
        }
    }

    private void configureNUXPreferences() {
        // Resets just-logged-in and all four nux flags to false for a fresh onboarding run.
        SharedPreferenceManager.setBooleanValue(this, "just-logged-in", false);
        SharedPreferenceManager.setBooleanValue(this, "nux-people-joined", false);
        SharedPreferenceManager.setBooleanValue(this, "nux-invite-people", false);
        SharedPreferenceManager.setBooleanValue(this, "nux-first-posts", false);
        SharedPreferenceManager.setBooleanValue(this, "nux-complete", false);
    }


}
