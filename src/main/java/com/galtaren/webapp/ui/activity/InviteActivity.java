/*
 * Runs the screen where a user accepts or declines an invite to a family group, with separate
 * layouts for signed-in and signed-out users, chosen from a stored cookie. onCreate picks the
 * layout, takes the invite token from the intent's data URI and asks the invite-info presenter for
 * group details, which return through displayInvite. Join, check-email and the email field's
 * editor action all funnel into handleFormCompletion. A signed-in user joins directly; a
 * signed-out user's email is checked, and the answer routes to login or registration. Declining
 * asks for confirmation, deletes the invite and leaves.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.api.galtaren.model.FamilyInvite;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.presenter.ICheckEmailPresenter;
import com.galtaren.webapp.presenter.IInviteInfoPresenter;
import com.galtaren.webapp.presenter.IInvitePresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.EmailEntryActivityBundle;
import com.galtaren.webapp.routing.bundles.InviteActivityBundle;
import com.galtaren.webapp.routing.bundles.LoginActivityBundle;
import com.galtaren.webapp.routing.bundles.RegisterActivityBundle;
import com.galtaren.webapp.routing.bundles.TimelineActivityBundle;
import com.galtaren.webapp.ui.ICheckEmailView;
import com.galtaren.webapp.ui.IInviteInfoView;
import com.galtaren.webapp.ui.IInviteView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.view.FamilyMemberView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.InviteHelper;
import com.galtaren.webapp.util.NetworkUtil;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class InviteActivity extends FormActivity<InviteActivityBundle> implements FormHandling, IInviteInfoView, ICheckEmailView, IInviteView {

    @InjectView(R.id.button_check_email)
    Button mButtonCheckEmail;

    @InjectView(R.id.button_join_invite)
    Button mButtonJoinGroup;

    @InjectView(R.id.input_email)
    AutoCompleteTextView mInputEmail;

    @InjectView(R.id.layout_family_members)
    FlowLayout mLayoutFamilyMembers;

    @InjectView(R.id.layout_progress)
    LinearLayout mLayoutProgress;

    @InjectView(R.id.layout_photo_collage)
    ScrollView mLayoutPhotoCollage;

    @InjectView(R.id.image_family_photo_a)
    ImageView mImagePhotoA;

    @InjectView(R.id.image_family_photo_b)
    ImageView mImagePhotoB;

    @InjectView(R.id.image_family_photo_c)
    ImageView mImagePhotoC;

    @InjectView(R.id.text_invite_message)
    TextView mTextInviteMessage;

    @InjectView(R.id.text_no_thanks)
    TextView mTextNoThanks;

    @InjectView(R.id.text_safe)
    TextView mTextSafe;


    /**
     * The invite being acted on. It is set from the intent's data URI or from the routing bundle,
     * and it may carry only a token.
     */
    private Invite mInvite;
    public static final String EXTRA_INVITE = "invite";
    public static final String EXTRA_EMAIL = "email";

    private IInviteInfoPresenter mInviteInfoPresenter;
    private IInvitePresenter mInvitePresenter;
    private ICheckEmailPresenter mCheckEmailPresenter;

    /**
     * Computed once in onCreate. It decides the layout, whether the email must be valid, which
     * analytics labels are sent and where each action navigates.
     */
    private boolean mUserLoggedIn;

    /**
     * At most this many members get their own view in the member row. The rest collapse into one
     * "more..." entry.
     */
    final static private int MAX_MEMBERS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because setLayout and every later branch read this flag.
        mUserLoggedIn = isUserLoggedIn();

        setLayout(mUserLoggedIn);

        // Runs before initUIData, because that method fetches invite info using mInvite's token.
        handleInviteUriIntent(getIntent());

        initUIValues();
        initUIData();

        if (mUserLoggedIn) {
            AnalyticsHelper.getInstance().track("LO Logged in join group");
        } else {
            AnalyticsHelper.getInstance().track("Authenticate: LO Logged out join group");
        }
    }

    /**
     * The two layouts differ, but the injector looks up all of its ids in either one, so both must
     * contain every bound view.
     */
    private void setLayout(boolean userLoggedIn) {
        if (userLoggedIn) {
            setContentView(R.layout.activity_invite_logged_in);
        } else {
            setContentView(R.layout.activity_invite_logged_out);
        }
    }

    private boolean isUserLoggedIn() {
        String cookie = SharedPreferenceManager.getStringValue(this, "cookie");
        // Signed in means the stored "cookie" string is non-empty. An empty string counts as
        // signed out.
        return !cookie.isEmpty();
    }

    private void handleInviteUriIntent(Intent intent) {
        if (intent != null) {
            if (intent.getData() != null) {
                // The last path segment becomes the token. For example, a URI ending in
                // /invite/abc123 gives token "abc123". This replaces any earlier mInvite with a
                // new, token-only Invite.
                String inviteToken = intent.getData().getLastPathSegment();
                mInvite = new Invite();
                mInvite.inviteToken = inviteToken;
            }
        }
    }

    @Override
    void initUIData() {
        populateAutoCompleteEmail();

        // The spinner is hidden only in displayInvite, so when mInvite is null it stays visible.
        mLayoutProgress.setVisibility(View.VISIBLE);

        if (mInvite != null) {
            // mInviteInfoPresenter must already be set here, and the result arrives later through
            // displayInvite.
            mInviteInfoPresenter.getInviteInfo(mInvite.inviteToken);
        }
    }

    @Override
    void initUIValues() {
        super.hideToolbar();
        resetFormErrors();
        constructLoadingPrompt("");

        // Returning true consumes every touch on the collage, so the user cannot scroll it.
        mLayoutPhotoCollage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewUtil.addIconToTextView(this, mTextSafe, R.drawable.ic_padlock_grey, 0, 0, 1);
    }

    @Override
    void onHandleIntentParcelable(InviteActivityBundle data) {
        if (data != null) {
            // A full Invite from the bundle is preferred. Otherwise a token-only Invite is built
            // from the bundle's token. When data is null, mInvite is left unchanged.
            if (data.getInvite() != null) {
                mInvite = data.getInvite();
            } else {
                mInvite = new Invite();
                mInvite.inviteToken = data.getInviteToken();
            }
        }
    }

    private void displayFamilyWelcome(String name) {
        mTextInviteMessage.setText(String.format(getString(R.string.authenticate_join_group_title), name));
    }

    /**
     * Fills the three image slots in order from the first three photos, loading each url with
     * "/convert" appended. With two photos, only A and B are loaded and C keeps whatever it
     * showed. Any photos after the third are ignored.
     */
    private void displayPhotos(ArrayList<Image> photos) {
        if (photos.size() > 0) {
            Picasso.with(this)
                    .load(photos.get(0).url + "/convert")
                    .into(mImagePhotoA);
        }
        if (photos.size() > 1) {
            Picasso.with(this)
                    .load(photos.get(1).url + "/convert")
                    .into(mImagePhotoB);
        }
        if (photos.size() > 2) {
            Picasso.with(this)
                    .load(photos.get(2).url + "/convert")
                    .into(mImagePhotoC);
        }
    }

    /**
     * Rotations are in degrees and give the three stacked photos a scattered look.
     */
    private void setPhotoRotations() {
        mImagePhotoA.setRotation(-6);
        mImagePhotoB.setRotation(2);
        mImagePhotoC.setRotation(10);
    }

    /**
     * Views are appended to whatever the layout already holds, without clearing it first. For
     * example, 6 members give 4 member views plus one "more..." view carrying 2, while 3 members
     * give just 3 views.
     */
    private void displayFamilyMembers(ArrayList<User> members) {
        for (int i = 0; i < MAX_MEMBERS && i < members.size() ; i++) {
            User member = members.get(i);
            FamilyMemberView viewFamilyMember = new FamilyMemberView(this);
            viewFamilyMember.setMemberDetails(member.name, member.getAvatar());
            mLayoutFamilyMembers.addView(viewFamilyMember);
        }

        if (members.size() > MAX_MEMBERS) {
            int extraMemberCount = members.size() - MAX_MEMBERS;
            FamilyMemberView viewFamilyMember = new FamilyMemberView(this);
            viewFamilyMember.setMemberDetails("more...", extraMemberCount);
            mLayoutFamilyMembers.addView(viewFamilyMember);
        }
    }


    // region FormHandling implementation

    @Override
    public boolean checkFormIsValid() {
        // A signed-in user has no email to enter, so the form always passes for them.
        return mUserLoggedIn || checkFormFieldIsValid(mInputEmail);
    }

    @Override
    public boolean checkFormFieldIsValid(EditText field) {
        String email = field.getText().toString();

        boolean isEmpty = TextUtils.isEmpty(email);
        boolean isValid = isValidEmail(email);

        // A non-empty string is still rejected unless it matches the platform's email address
        // pattern.
        return !isEmpty && isValid;
    }

    @Override
    public void handleFormCompletion() {
        if (mUserLoggedIn) {
            AnalyticsHelper.getInstance().track("Logged in join group > Tapped 'Join'");
        } else {
            AnalyticsHelper.getInstance().track("Authenticate: Logged out join group > Tapped 'Next'");
        }

        // Clears old croutons before validating, so only the outcome of this attempt is shown.
        resetFormErrors();
        boolean formIsValid = checkFormIsValid();
        if (formIsValid) {
            handleFormSuccess();
        } else {
            handleFormFailure();
        }
    }

    // endregion


    // region FormActivity implementation

    @Override
    public void handleFormSuccess() {
        if (mUserLoggedIn) {
            // Joining reports back through onInviteJoinSuccess or onInviteJoinFailed.
            mInvitePresenter.joinFamily(mInvite);
        } else {
            // The spinner turned on here is turned off in showNextActivity once the email check
            // answers through onEmailFound or onEmailNotFound.
            showProcessing(true);
            String email = mInputEmail.getText().toString();
            mCheckEmailPresenter.checkEmail(email);
        }

    }

    @Override
    public void handleFormFailure() {
        displayCrouton(R.string.email_input_invalid_error, Style.ALERT);
        mInputEmail.requestFocus();
    }

    @Override
    public void resetFormErrors() {
        super.clearCroutons();
    }

    // endregion


    // region onClick method implementations

    @OnClick(R.id.text_no_thanks)
    void onClickTextNoThanks() {
        if (mUserLoggedIn) {
            AnalyticsHelper.getInstance().track("Logged in join group > Tapped 'No thanks'");
        } else {
            AnalyticsHelper.getInstance().track("Authenticate: Logged out join group > Tapped 'No thanks'");
        }

        showConfirmationDialog();
    }

    private void showConfirmationDialog() {
        MaterialDialog confirmationDialog = DialogHelper.makeDeclineInviteDialog(this, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // The invite is deleted by its id before the activity is left.
                deleteInvite(mInvite.id);

                if (mUserLoggedIn) {
                    showTimelineActivity();
                } else {
                    // The email typed so far carries over to the email entry screen, even if it is
                    // blank or invalid.
                    showEmailActivity(mInputEmail.getText().toString());
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });

        confirmationDialog.show();
    }

    private void deleteInvite(String inviteId) {
        // A new InviteHelper is made for each deletion, so no helper state is kept between calls.
        InviteHelper inviteHelper = new InviteHelper();
        inviteHelper.deleteInvite(inviteId);
    }

    @OnClick(R.id.button_join_invite)
    void onClickButtonJoinInvite() {
        // With no connection, only a warning dialog is shown and the form is neither validated nor
        // submitted.
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            handleFormCompletion();
        }
    }

    @OnClick(R.id.button_check_email)
    void onClickButtonCheckEmail() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();
        } else {
            handleFormCompletion();
        }
    }

    @OnEditorAction(R.id.input_email)
    public boolean onEditorLogin(int id, KeyEvent keyEvent) {
        boolean handled = false;

        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {

            DialogHelper.makeConfirmationDialog(this, getString(R.string.no_internet_connection_warning_text), null).show();

        } else {

            // The form is submitted only for the layout's check-email action id or IME_NULL, which
            // comes from the Enter key. Any other action id falls through unhandled.
            if ((id == getResources().getInteger(R.integer.ime_action_check_email)) || (id == EditorInfo.IME_NULL)) {
                handleFormCompletion();
                handled = true;
            }

        }
        // Returns false when offline or for other action ids, so the editor goes on with its
        // default handling.
        return handled;
    }
    // endregion


    private void showNextActivity(String email, Invite invite, boolean userIsRegistered) {
        // Both routes hand the email and invite to the next screen and finish this one, so Back
        // does not return here.
        showProcessing(false);

        if (userIsRegistered) {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_LOGIN, new LoginActivityBundle(email, invite));
            finish();
        } else {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_REGISTER, new RegisterActivityBundle(email, invite));
            finish();
        }
    }

    private void showEmailActivity(String email) {
        RouteMaster.startActivity(this, RouteMaster.ACTIVITY_EMAIL_ENTRY, new EmailEntryActivityBundle(email));
        finish();
    }

    private void showTimelineActivity() {
        RouteMaster.startActivity(this, RouteMaster.ACTIVITY_TIMELINE, new TimelineActivityBundle());
        finish();
    }


    private void populateAutoCompleteEmail() {
        ArrayAdapter<String> emailAdaptor = getEmailAddressAdapter(this);
        mInputEmail.setAdapter(emailAdaptor);
        // With exactly one account, its name is prefilled in the field. With zero or several
        // accounts, the field stays empty and offers the names as suggestions.
        if (emailAdaptor.getCount() == 1) {
            mInputEmail.setText(emailAdaptor.getItem(0));
        }
    }

    private ArrayAdapter<String> getEmailAddressAdapter(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // Account names of the "com.google" type are taken as email addresses. This call may
        // return an empty array, which gives an empty adapter.
        Account [] accounts = accountManager.getAccountsByType("com.google");

        String[] addresses = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            addresses[i] = accounts[i].name;
        }

        return new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, addresses);
    }


    private boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // region MVP presenter control methods

    @Override
    public void createPresenters() {
        // Presenters come from the shared registry, and attachToPresenters needs these fields set
        // before it runs.
        mInvitePresenter = PresenterRegistry.getInvitePresenter();
        mInviteInfoPresenter = PresenterRegistry.getInviteInfoPresenter();
        mCheckEmailPresenter = PresenterRegistry.getCheckEmailPresenter();
    }

    @Override
    public void attachToPresenters() {
        mInvitePresenter.attachView(this);
        mInviteInfoPresenter.attachView(this);
        mCheckEmailPresenter.attachView(this);
    }

    @Override
    public void detachFromPresenters() {
        // Detaching from all three presenters stops callbacks from reaching this activity after it
        // is gone.
        mInvitePresenter.detachView();
        mInviteInfoPresenter.detachView();
        mCheckEmailPresenter.detachView();
    }

    // endregion


    // region IInviteInfoView implementation

    @Override
    public void displayInvite(FamilyInvite invite) {
        mLayoutProgress.setVisibility(View.GONE);

        setPhotoRotations();
        // Reads members, photos and name from invite.group, so a missing group would fail here.
        displayFamilyMembers(invite.group.members);
        displayPhotos(invite.group.photos);
        displayFamilyWelcome(invite.group.name);
    }

    // endregion


    // region ICheckEmailView implementation

    @Override
    public void onEmailFound(String email) {
        showNextActivity(email, mInvite, true);
    }

    @Override
    public void onEmailNotFound(String email) {
        showNextActivity(email, mInvite, false);
    }

    // endregion


    // region IInviteView implementation

    @Override
    public void onInviteJoinSuccess() {
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, leaving the timeline
        // as the only screen after joining.
        RouteMaster.startActivity(this, RouteMaster.ACTIVITY_TIMELINE, new TimelineActivityBundle(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public void onInviteJoinFailed() {
    }

    // endregion

}
