/*
 * Runs the sign-up form: the user types a name and a password, while the email and any invite
 * arrive in the intent bundle. Submitting, by the button or by the password field's editor action,
 * shows a dialog when offline and otherwise validates the form. With an invite, the activity
 * clears stored preferences and registers through the registration presenter. On success it
 * registers for push, records the signup and calls joinFamily on the invite presenter, and it
 * opens the timeline when the join succeeds. Without an invite nothing is registered here: the
 * name, email and password are passed on to the new-group screen.
 */
package com.galtaren.webapp.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.presenter.IInvitePresenter;
import com.galtaren.webapp.presenter.IRegistrationPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.EmailEntryActivityBundle;
import com.galtaren.webapp.routing.bundles.NewGroupActivityBundle;
import com.galtaren.webapp.routing.bundles.RegisterActivityBundle;
import com.galtaren.webapp.routing.bundles.TimelineActivityBundle;
import com.galtaren.webapp.ui.IInviteView;
import com.galtaren.webapp.ui.IRegistrationView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.Properties;
import com.galtaren.webapp.util.PushManager;
import com.galtaren.webapp.util.SharedPreferenceConstants;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.URLSpanNoUnderline;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

public class RegisterActivity extends FormActivity<RegisterActivityBundle> implements FormHandling, IRegistrationView, IInviteView {

    @InjectView(R.id.button_register)
    Button mButtonRegister;

    @InjectView(R.id.input_name)
    EditText mInputName;

    @InjectView(R.id.input_password)
    EditText mInputPassword;

    @InjectView(R.id.text_terms_and_conditions)
    TextView mTextTermsAndConditions;

    @InjectView(R.id.text_already_registered)
    TextView mTextAlreadyRegistered;

    private IRegistrationPresenter mRegistrationPresenter;

    private IInvitePresenter mInvitePresenter;

    /**
     * Set only from the intent bundle, because the form has no email field.
     */
    private String mEmail;

    private String mPassword;

    private String mName;

    private RetrofitError mRegistrationError;

    /**
     * When this is null, handleFormCompletion skips registration and routes to the new-group
     * screen instead.
     */
    private Invite mInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initUIValues();
        AnalyticsHelper.getInstance().track("Authenticate: LO Signup");
    }

    @Override
    void initUIData(){}

    @Override
    void initUIValues(){
        hideToolbar();
        resetFormErrors();
        constructLoadingPrompt(getString(R.string.loading_prompt_registering));

        // Resetting the typeface keeps the password field in the default font, and the
        // transformation masks the characters typed.
        mInputPassword.setTypeface(Typeface.DEFAULT);
        mInputPassword.setTransformationMethod(new PasswordTransformationMethod());

        setTermsText(getString(R.string.terms_and_conditions_text));
    }

    /**
     * A null bundle leaves mEmail and mInvite null, which sends a valid form down the path without
     * an invite.
     */
    @Override
    void onHandleIntentParcelable(RegisterActivityBundle data){
        if(data!=null){
            mEmail = data.getEmail();
            mInvite = data.getInvite();
        }
    }

    @OnClick(R.id.text_already_registered)
    public void onClickTextAlreadyRegistered(){
        if(NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED){
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            AnalyticsHelper.getInstance().track("Authenticate: Signup > Tapped 'already signed up'");
            launchPreviousActivity();
        }
    }

    @OnClick(R.id.button_register)
    public void onClickButtonRegister(){
        if(NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED){
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            handleFormCompletion();
        }
    }

    @OnEditorAction(R.id.input_password)
    public boolean onEditorRegister(int id, KeyEvent keyEvent){
        if(NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED){
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else if (id == R.id.register || id == EditorInfo.IME_NULL) {
            handleFormCompletion();
            return true;
        }
        return false;
    }

    private void setTermsText(String tos) {
        // Make the links in the terms text clickable
        mTextTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        mTextTermsAndConditions.setText(Html.fromHtml(tos));
        stripUnderlines(mTextTermsAndConditions);
    }

    @Override
    public boolean checkFormIsValid(){
        boolean formIsValid = true;

        boolean nameIsValid = checkFormFieldIsValid(mInputName);
        // && binds tighter than ?:, so the password is valid only when it is non-empty and at
        // least six characters long: "abc12" (5) fails and "abc123" passes. The ternary adds
        // nothing to the boolean.
        boolean passwordIsValid = checkFormFieldIsValid(mInputPassword) && mInputPassword.getText().length() >= 6 ? true : false;

        // Both checks run before either error is shown, so an empty name together with a short
        // password produces two croutons and two "Signup Failed" events.
        if(!nameIsValid){
            displayCrouton(R.string.first_name_input_empty_error, Style.ALERT);
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", getResources().getString(R.string.first_name_input_empty_error)));
        }

        if(!passwordIsValid){
            displayCrouton(R.string.signup_password_input_error_too_short, Style.ALERT);
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", getResources().getString(R.string.signup_password_input_error_too_short)));
        }

        if(!nameIsValid || !passwordIsValid){
            formIsValid = false;
        }

        return formIsValid;
    }

    @Override
    public boolean checkFormFieldIsValid(EditText field){
        String fieldEntry = field.getText().toString();
        if(!TextUtils.isEmpty(fieldEntry)){
            return true;
        }

        return false;
    }

    @Override
    public void handleFormCompletion(){
        AnalyticsHelper.getInstance().track("Authenticate: Signup > Tapped 'Sign up'");

        // Clearing the croutons first keeps errors from an earlier attempt from piling up with the
        // new ones.
        resetFormErrors();

        boolean formIsValid = checkFormIsValid();

        if(formIsValid){
            // The fields are copied only after validation passes, so mName and mPassword always
            // hold the last valid entry.
            mName = mInputName.getText().toString();
            mPassword = mInputPassword.getText().toString();
            // check if we have invite
            if(mInvite != null) {
                register(mEmail, mName, mPassword);
            } else {
                // false means this activity is not finished, so going back from the new-group
                // screen returns here.
                launchNextActivity(false);
            }
        }
    }

    /**
     * Tracks viaInvite as true and sets the "registered-with-invite" condition however it was
     * reached; only the join step checks mInvite.
     */
    @Override
    public void handleFormSuccess(){
        showProcessing(false);
        AnalyticsHelper.getInstance().track("Signup Completed", new Properties().putValue("viaInvite", Boolean.valueOf(true)));
        ConditionManager.getInstance().setBoolean(this, "registered-with-invite", true);
        if(mInvite != null) {
            completeInvite(mInvite);
        }
    }

    @Override
    public void handleFormFailure(){
        showProcessing(false);
        mInputPassword.requestFocus();
        displayCrouton(R.string.signup_email_input_error_account_exists, Style.ALERT);
    }

    @Override
    public void resetFormErrors(){
        clearCroutons();
    }

    private void completeInvite(Invite invite) {
        mInvitePresenter.joinFamily(invite);
    }

    private void launchNextActivity(boolean wasInvited){
        if(wasInvited) {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_TIMELINE, new TimelineActivityBundle());
            finish();
        }else {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_NEW_GROUP, new NewGroupActivityBundle(mName, mEmail, mPassword));
        }
    }

    private void launchPreviousActivity(){
        RouteMaster.startActivity(this, RouteMaster.ACTIVITY_EMAIL_ENTRY, new EmailEntryActivityBundle());
        finish();
    }

    private void register(String email, String userName, String password){
        showProcessing(true);

        // Wipes stored preferences except the protected keys before setting "just-signed-up", so
        // the new flag survives the reset. Swapping these two steps would erase it.
        List<String> protectedKeys = Arrays.asList(SharedPreferenceConstants.PROTECTED_KEYS);
        SharedPreferenceManager.resetValuesExcept(this, protectedKeys);

        SharedPreferenceManager.setBooleanValue(this, "just-signed-up", true);
        mRegistrationPresenter.register(userName, email, password);
    }

    private void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        // Html.fromHtml turns each anchor into a URLSpan. Each one is replaced by a
        // URLSpanNoUnderline with the same URL over the same range.
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            // The range is read before removeSpan, because a span that has been removed no longer
            // has a position in the text.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // The edited copy has to be set back on the view, since changes to the SpannableString do
        // not affect the text already shown.
        textView.setText(s);
    }

    private void registerForPushNotifications(){
        PushManager pushManager = PushManager.getInstance();
        int environmentFlag = SharedPreferenceManager.getIntValue(this, "environment-flag");
        // A flag of 0 starts push with 0; any other stored value, for example 2, starts it with 1.
        if(environmentFlag == 0) {
            pushManager.init(this, 0);
        }else{
            pushManager.init(this, 1);
        }
    }

    @Override
    public void onRegistrationSuccess() {
        // user has signed up, register for push notifications
        registerForPushNotifications();
        handleFormSuccess();
    }

    /**
     * A null or empty message is tracked as "Unknown". Whatever the message, the user sees the
     * account-exists crouton from handleFormFailure.
     */
    @Override
    public void onRegistrationFailed(String message) {

        if(!TextUtils.isEmpty(message)){
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", message));
        }else{
            AnalyticsHelper.getInstance().track("Signup Failed", new Properties().putValue("error", "Unknown"));
        }
        handleFormFailure();
    }

    @Override
    public void createPresenters(){
        mRegistrationPresenter = PresenterRegistry.getRegistrationPresenter();
        mInvitePresenter = PresenterRegistry.getInvitePresenter();
    }

    @Override
    public void attachToPresenters(){
        mRegistrationPresenter.attachView(this);
        mInvitePresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters(){
        mRegistrationPresenter.detachView();
        mInvitePresenter.detachView();
    }

    /**
     * Opens the timeline and finishes this activity, which ends the sign-up path for an invited
     * user.
     */
    @Override
    public void onInviteJoinSuccess() {
        launchNextActivity(true);
    }

    @Override
    public void onInviteJoinFailed() {

    }
}
