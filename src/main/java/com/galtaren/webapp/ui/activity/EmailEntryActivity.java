/*
 * Collects an email address, validates it, and asks the check-email presenter whether an account
 * exists for it. The field is prefilled from the device's Google accounts or from an email passed
 * in the launch bundle. Submission comes from the Next button or the keyboard action, each blocked
 * with a dialog when offline. The presenter answers through onEmailFound or onEmailNotFound, which
 * close the loading prompt and route to login or registration with the email carried in a bundle.
 */
package com.galtaren.webapp.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.galtaren.webapp.R;
import com.galtaren.webapp.presenter.ICheckEmailPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.EmailEntryActivityBundle;
import com.galtaren.webapp.routing.bundles.LoginActivityBundle;
import com.galtaren.webapp.routing.bundles.RegisterActivityBundle;
import com.galtaren.webapp.ui.ICheckEmailView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Style;

public class EmailEntryActivity extends FormActivity<EmailEntryActivityBundle>
        implements FormHandling, ICheckEmailView {
    @InjectView(R.id.button_check_email)
    Button mButtonCheckEmail;
    @InjectView(R.id.input_email)
    AutoCompleteTextView mInputEmail;
    @InjectView(R.id.text_followed_invite)
    TextView mTextFollowedInvite;
    @InjectView(R.id.text_safe)
    TextView mTextSafe;

    /**
     * Set from the launch bundle; it only reaches the field if it is set before initUIData runs.
     */
    private String mExtraEmail;

    /**
     * Obtained in createPresenters; the click and submit paths call it, so it must exist before
     * any user input is handled.
     */
    private ICheckEmailPresenter mCheckEmailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_entry);
        // Values come before data so the prompt and icon exist before the field is filled.
        initUIValues();
        initUIData();
        AnalyticsHelper.getInstance().track("Authenticate: LO Enter email (no invite)");
    }

    @Override
    void initUIData() {
        populateAutoCompleteEmail();

        // Runs after the autocomplete prefill, so a bundle email wins: with one Google account "a"
        // and a bundle email "b", the field ends up showing "b".
        if (mExtraEmail != null) {
            mInputEmail.setText(mExtraEmail);
        }
    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        resetFormErrors();
        // Builds the loading dialog that handleFormSuccess shows and showNextActivity dismisses.
        constructLoadingPrompt("");
        ViewUtil.addIconToTextView(this, mTextSafe, R.drawable.ic_padlock_grey,
                0, 0, 1);
    }

    @Override
    void onHandleIntentParcelable(EmailEntryActivityBundle bundle) {
        if (bundle != null) {
            // A null bundle leaves mExtraEmail unchanged, so no prefill comes from it.
            mExtraEmail = bundle.getEmail();
        }
    }

    @Override
    public boolean checkFormIsValid() {
        return checkFormFieldIsValid(mInputEmail);
    }

    @Override
    public boolean checkFormFieldIsValid(EditText field) {
        String fieldText = field.getText().toString();
        boolean isEmpty = TextUtils.isEmpty(fieldText);
        boolean isValid = isValidEmail(fieldText);

        return !isEmpty && isValid;
    }

    @Override
    public void handleFormCompletion() {
        // Clears croutons first so an earlier invalid-email alert does not linger over the new
        // result.
        resetFormErrors();

        boolean formIsValid = checkFormIsValid();

        if (formIsValid) {
            handleFormSuccess();
        } else {
            handleFormFailure();
        }
    }

    @Override
    public void handleFormSuccess() {
        // Hides the keyboard and shows the prompt; in this class it is dismissed only when the
        // presenter reports back through showNextActivity.
        showProcessing(true);
        String email = mInputEmail.getText().toString();
        checkUserAccountExists(email);
    }

    @Override
    public void handleFormFailure() {
        // Returning focus to the field lets the user correct the address at once.
        displayCrouton(R.string.email_input_invalid_error, Style.ALERT);
        mInputEmail.requestFocus();
    }

    @Override
    public void resetFormErrors() {
        super.clearCroutons();
    }

    @OnClick(R.id.text_followed_invite)
    void onClickTextFollowedInvite() {
        // Accepting an invite skips email validation and goes straight to the presenter once a
        // connection is present.
        if (NetworkUtil.getConnectivityStatus(this)
                == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this,
                    getString(R.string.no_internet_connection_warning_text),
                    null).show();
            return;
        }
        AnalyticsHelper.getInstance().track(
                "Authenticate: Enter email (no invite) > Tapped to accept a group invite");
        mCheckEmailPresenter.checkForInvite();
    }

    @OnClick(R.id.button_check_email)
    void onClickButtonCheckEmail() {
        if (NetworkUtil.getConnectivityStatus(this)
                == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this,
                    getString(R.string.no_internet_connection_warning_text),
                    null).show();
            return;
        }
        AnalyticsHelper.getInstance().track(
                "Authenticate: Enter email (no invite) > Tapped Next");
        handleFormCompletion();
    }

    @OnEditorAction(R.id.input_email)
    public boolean onEditorLogin(int actionId, KeyEvent keyEvent) {
        // The action id the layout assigns to this field's keyboard button is read from resources
        // rather than fixed here.
        int imeActionCheckEmail = getResources()
                .getInteger(R.integer.ime_action_check_email);
        boolean isCompleted = false;

        // When offline the method returns false, so the action is not consumed.
        if (NetworkUtil.getConnectivityStatus(this)
                == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this,
                    getString(R.string.no_internet_connection_warning_text),
                    null).show();
            return isCompleted;
        }
        // 0 is the action id reported for a plain Enter key, so a hardware Enter submits as well
        // as the keyboard button.
        if (actionId == imeActionCheckEmail || actionId == 0) {
            // A soft-keyboard action has no key event, while Enter sends a down and an up;
            // submitting only on null or down means one press submits once.
            if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                handleFormCompletion();
            }
            // The action counts as consumed even on the key-up event, so the widget does not act
            // on it again.
            isCompleted = true;
        }

        return isCompleted;
    }

    private void showNextActivity(String email, boolean isRegistered) {
        Intent intent = new Intent();
        // The prompt is closed before the next screen starts so it is not left open behind it.
        showProcessing(false);

        // A found email goes to login and an unknown one to registration, both carrying the same
        // address.
        if (isRegistered) {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_LOGIN,
                    new LoginActivityBundle(email));
        } else {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_REGISTER,
                    new RegisterActivityBundle(email));
        }
    }

    private void checkUserAccountExists(String email) {
        mCheckEmailPresenter.checkEmail(email);
    }

    private void populateAutoCompleteEmail() {
        ArrayAdapter<String> emailAddresses =
                getEmailAddressAdapter(EmailEntryActivity.this);
        mInputEmail.setAdapter(emailAddresses);

        // Prefills only when the choice is unambiguous; with zero or several accounts the field
        // stays empty and the dropdown offers the options.
        if (emailAddresses.getCount() == 1) {
            mInputEmail.setText(emailAddresses.getItem(0));
        }
    }

    private ArrayAdapter<String> getEmailAddressAdapter(Context context) {
        // Account names of this type are used as the suggested addresses; with no such accounts
        // the adapter is empty.
        Account[] accounts = AccountManager.get(context)
                .getAccountsByType("com.google");
        String[] accountEmails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            accountEmails[i] = accounts[i].name;
        }

        return new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, accountEmails);
    }

    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void createPresenters() {
        // The presenter comes from a shared registry, not built per activity.
        mCheckEmailPresenter = PresenterRegistry.getCheckEmailPresenter();
    }

    @Override
    public void attachToPresenters() {
        // Attaching lets the presenter deliver onEmailFound or onEmailNotFound to this view;
        // detaching stops it.
        mCheckEmailPresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        mCheckEmailPresenter.detachView();
    }

    @Override
    public void onEmailFound(String email) {
        showNextActivity(email, true);
    }

    @Override
    public void onEmailNotFound(String email) {
        showNextActivity(email, false);
    }
}
