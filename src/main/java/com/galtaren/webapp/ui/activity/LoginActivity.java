/*
 * Collects a password for an email handed in through the launch bundle and logs the user in
 * through a login presenter, then either joins the family from an optional invite or opens the
 * timeline. The password field's editor action and the login button each check connectivity, then
 * run handleFormCompletion, which validates, shows the loading prompt and calls the presenter. The
 * presenter answers through onLoginSuccess or onLoginFailed. On success push registration runs
 * before handleFormSuccess, and with an invite the timeline opens only after onInviteJoinSuccess.
 * Presenters must be created before they are attached, since attaching dereferences both fields.
 */
package com.galtaren.webapp.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.presenter.IInvitePresenter;
import com.galtaren.webapp.presenter.ILoginPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.LoginActivityBundle;
import com.galtaren.webapp.routing.bundles.ResetPasswordActivityBundle;
import com.galtaren.webapp.routing.bundles.TimelineActivityBundle;
import com.galtaren.webapp.ui.IInviteView;
import com.galtaren.webapp.ui.ILoginView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.PushManager;
import com.galtaren.webapp.util.SharedPreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Style;

public class LoginActivity extends FormActivity<LoginActivityBundle> implements FormHandling, ILoginView, IInviteView {

    @InjectView(R.id.input_password)
    EditText mInputPassword;

    /**
     * Both are filled from the launch bundle, and a null mInvite means a plain login.
     */
    private String mEmail;
    private Invite mInvite;

    private ILoginPresenter mLoginPresenter;
    private IInvitePresenter mInvitePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initUIValues();

        // Analytics
        AnalyticsHelper.getInstance().track("Authenticate: LO Login");

    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        resetFormErrors();
        constructLoadingPrompt(getString(R.string.progress_dialog_logging_in));
        // Keeps the default typeface on the field while the transformation masks each typed
        // character.
        mInputPassword.setTypeface(Typeface.DEFAULT);
        mInputPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    void onHandleIntentParcelable(LoginActivityBundle data) {
        mEmail = data.getEmail();
        mInvite = data.getInvite();
    }

    @OnEditorAction(R.id.input_password)
    public boolean onEditorLogin(int viewId, KeyEvent key) {
        // When offline, a dialog is shown and false is returned, so the field handles the action
        // itself.
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            // Proceeds on the login action id or on IME_NULL, the id sent for a plain Enter key;
            // any other action returns false without submitting.
            if (viewId == R.id.login || viewId == EditorInfo.IME_NULL) {
                handleFormCompletion();
                return true;
            }
        }

        return false;
    }

    @OnClick(R.id.button_login)
    void onClickButtonLogin() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            handleFormCompletion();
        }
    }

    @OnClick(R.id.button_forgotten_password)
    public void onClickForgotPassword() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            // Analytics
            AnalyticsHelper.getInstance().track("Authenticate: Login > Tapped 'Forgotten password'");
            RouteMaster.startActivity(LoginActivity.this, RouteMaster.ACTIVITY_RESET_PASSWORD, new ResetPasswordActivityBundle());
        }
    }

    @Override
    public boolean checkFormIsValid() {
        // checkFormFieldIsValid returns true for any field here, so every completion passes
        // validation and reaches login.
        boolean passwordIsValid = checkFormFieldIsValid(mInputPassword);

        return passwordIsValid;
    }

    @Override
    public boolean checkFormFieldIsValid(EditText field) {
        return true;
    }

    @Override
    public void handleFormCompletion() {
        // Analytics
        AnalyticsHelper.getInstance().track("Authenticate: Login > Tapped 'Login'");

        resetFormErrors();
        boolean formIsValid = checkFormIsValid();

        if (formIsValid) {
            String password = mInputPassword.getText().toString();
            login(mEmail, password);
        } else {
            handleFormFailure();
        }
    }

    @Override
    public void handleFormSuccess() {
        // Hides the loading prompt that login showed before branching.
        showProcessing(false);

        // Analytics
        AnalyticsHelper.getInstance().track("Login", new Properties().putValue("viaInvite", mInvite!=null ? true : false));

        // With an invite, the timeline opens later from onInviteJoinSuccess; without one it opens
        // now.
        if (mInvite != null) {
            completeInvite(mInvite);

        } else {
            launchNextActivity();
        }
    }

    private void completeInvite(Invite invite) {
        mInvitePresenter.joinFamily(invite);
    }

    private void registerForPushNotifications() {
        PushManager pushManager = PushManager.getInstance();

        // An environment flag of 0 selects push environment 0; any other stored value, for example
        // 2, selects 1.
        int env = SharedPreferenceManager.getIntValue(this, "environment-flag");

        if (env == 0) {
            pushManager.init(this, 0);

        } else {
            pushManager.init(this, 1);
        }
    }

    @Override
    public void handleFormFailure() {
        showProcessing(false);

        // Focus returns to the password field so the user can retype it under the error crouton.
        mInputPassword.requestFocus();

        displayCrouton(R.string.login_incorrect_error_text, Style.ALERT);

        // Analytics
        AnalyticsHelper.getInstance().track("Login Failure", new Properties().putValue("error", getString(R.string.login_incorrect_error_text)));
    }

    @Override
    public void resetFormErrors() {
        clearCroutons();
    }

    private void login(String email, String password){
        // The loading prompt stays up until handleFormSuccess or handleFormFailure hides it.
        showProcessing(true);

        mLoginPresenter.login(email, password);
    }

    private void launchNextActivity() {
        // NEW_TASK with CLEAR_TASK empties the back stack so the timeline becomes its root, and
        // finish also ends this screen.
        RouteMaster.startActivity(LoginActivity.this, RouteMaster.ACTIVITY_TIMELINE, new TimelineActivityBundle(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public void onLoginSuccess() {
        // Push registration runs before any invite join or navigation.
        registerForPushNotifications();
        handleFormSuccess();
    }

    @Override
    public void onLoginFailed() {
        handleFormFailure();
    }

    @Override
    public void onInviteJoinSuccess() {
        launchNextActivity();
    }

    @Override
    public void onInviteJoinFailed() {

    }

    @Override
    public void createPresenters() {
        // Both presenters come from PresenterRegistry, and this activity registers itself as their
        // view in attachToPresenters so their callbacks reach it.
        mLoginPresenter = PresenterRegistry.getLoginPresenter();
        mInvitePresenter = PresenterRegistry.getInvitePresenter();
    }

    @Override
    public void attachToPresenters() {
        mLoginPresenter.attachView(this);
        mInvitePresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        mLoginPresenter.detachView();
        mInvitePresenter.detachView();
    }
}
