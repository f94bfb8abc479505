/*
 * Runs the account settings screen as the view half of a presenter pair. User actions go to
 * IAccountPresenter: editing name or email, toggling notification switches, choosing upload
 * resolution, exporting data, resetting the password, changing the avatar, logging out and
 * deleting the account. The presenter answers through the IAccountView methods, which fill in
 * details, flags, avatar and banner or report success and failure. Dialogs built by DialogHelper
 * collect most input, and their callbacks hold the next step of each multi-step flow. The avatar
 * flow chains camera or gallery into a square crop through onActivityResult, keyed by request
 * code. The hasNameUpdated flag records whether something changed and decides the result handed
 * back when the user navigates home.
 */
package com.galtaren.webapp.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.soundcloud.android.crop.Crop;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.Image;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.presenter.IAccountPresenter;
import com.galtaren.webapp.presenter.PresenterRegistry;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.AccountActivityBundle;
import com.galtaren.webapp.routing.bundles.PremiumActivityBundle;
import com.galtaren.webapp.ui.IAccountView;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.ui.dialog.MultiInputMaterialDialogBuilder;
import com.galtaren.webapp.ui.view.AvatarView;
import com.galtaren.webapp.ui.view.PremiumBanner;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CameraHandler;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * AccountActivityBundle is the intent payload type, delivered through onHandleIntentParcelable.
 */
public class AccountActivity extends BaseActivity<AccountActivityBundle> implements IAccountView {
    @InjectView(R.id.edit_name_container) LinearLayout mLayoutContainerName;
    @InjectView(R.id.edit_email_container) LinearLayout mLayoutContainerEmail;
    @InjectView(R.id.container_avatar) LinearLayout mLayoutContainerAvatar;
    @InjectView(R.id.edit_notifications_mobile_container) LinearLayout
            mLayoutContainerNotificationsMobile;
    @InjectView(R.id.edit_notifications_email_container) LinearLayout
            mLayoutContainerNotificationsEmail;
    @InjectView(R.id.edit_highres_upload_container) LinearLayout mLayoutContainerHighresUploads;
    @InjectView(R.id.logout_container) LinearLayout mLayoutContainerLogout;
    @InjectView(R.id.delete_container) LinearLayout mLayoutContainerDelete;
    @InjectView(R.id.crouton_container) LinearLayout mCroutonContainerTop;
    @InjectView(R.id.crouton_container_bottom) LinearLayout mCroutonContainerBottom;
    @InjectView(R.id.premium_banner) PremiumBanner mPremiumBanner;

    /**
     * Built in code in onCreate rather than bound from the layout, then added inside
     * mLayoutContainerAvatar.
     */
    AvatarView mAvatarView;

    /**
     * Request code for the camera capture; the gallery and crop steps use Crop's own request
     * codes, and onActivityResult tells the three apart by these values.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @InjectView(R.id.text_name) TextView mTextName;
    @InjectView(R.id.text_email) TextView mTextEmail;
    @InjectView(R.id.switch_notifications_mobile) SwitchCompat mSwitchNotificationMobile;
    @InjectView(R.id.switch_notifications_email) SwitchCompat mSwitchNotificationEmail;
    @InjectView(R.id.highres_upload_option) TextView mTextHighResOption;

    /**
     * Set in createPresenters; onCreate's initial loads and every user action go through it, so it
     * must be set before onCreate reaches those calls.
     */
    private IAccountPresenter mAccountPresenter;

    private Boolean mEmailNotifications;

    private Activity mActivity;
    private Context mContext;

    /**
     * Holds the camera output file between launchPhotoIntent and the REQUEST_IMAGE_CAPTURE result;
     * its path is also saved to and rebuilt from the instance state.
     */
    private Image mPhoto; // image file
    /**
     * EXIF data read from the camera photo before cropping and written onto the cropped file
     * afterwards; it is null for gallery picks, so no metadata is copied then.
     */
    private ExifInterface exifSource;

    /**
     * Despite its name, set by a name change, an avatar crop and an email-notification toggle.
     * Once true, the home button returns result code 200 with the family id instead of
     * RESULT_CANCELED.
     */
    private boolean hasNameUpdated;
    /**
     * Family id taken from the intent bundle and sent back only in the result intent of the home
     * button.
     */
    private String currentFamilyId;
    /**
     * mProgressDialog serves the email change and is filled by showProgressDialog; mLoadingDialog
     * covers account deletion; mLogoutProgressDialog stays up while a logout request runs.
     */
    private MaterialDialog mProgressDialog;
    private MaterialDialog mLoadingDialog;
    private MaterialDialog mLogoutProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_account);
        // The bound fields are dereferenced right after setContentView, so the views must already
        // be bound when it returns; crouton messages appear in the top container unless another
        // one is passed.
        setCroutonContainer(mCroutonContainerTop);

        // Indeterminate progress dialog with no text yet; showProgressDialog sets its title and
        // body before each show.
        mProgressDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .build();
        mContext = this;
        mActivity = this;
        // The change flag starts false when the screen is created.
        hasNameUpdated = false;
        mAvatarView = new AvatarView(this, 110);
        mLayoutContainerAvatar.addView(mAvatarView);

        // Built once with an empty message and reused for every delete request.
        mLoadingDialog = DialogHelper.makeLoadingPrompt(this, "");
        mLogoutProgressDialog = DialogHelper.makeLoadingPrompt(mContext,
                getString(R.string.progress_dialog_logging_out));
        // The avatar view itself, not its container, receives the tap that opens the camera and
        // gallery menu.
        mAvatarView.setOnClickListener(mAvatarClickListener);

        // Four independent requests with no return values; their results arrive later through the
        // display methods of this view.
        mAccountPresenter.getUserDetails();
        mAccountPresenter.getUserAvatar();
        mAccountPresenter.getSettingFlags();
        mAccountPresenter.getUserSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Only the camera path is saved. Without it, a recreated activity would have no mPhoto
        // when the capture result arrives, and onActivityResult dereferences mPhoto.file for that
        // request.
        if (mPhoto != null && mPhoto.file != null) {
            bundle.putString("outputFilepath", mPhoto.file.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Upload a photo from path
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Camera result: the photo is registered with the gallery, its EXIF is read, and it is
            // cropped square with the same Uri as input and output, so the crop overwrites the
            // captured file.
            CameraHandler.updateAndroidGallery(mActivity, mPhoto.file.getPath());
            exifSource = CameraHandler
                    .getExifInterface(mPhoto.file); // lets grab the exif data before and after we save
            Uri outputUri = Uri.fromFile(mPhoto.file);
            Crop.of(outputUri, outputUri).asSquare().start(this);
        }

        // Upload a photo from gallery
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {

            // Gallery result: no EXIF is carried over, and the crop writes to a fresh external
            // file. If that file cannot be created, the pick is dropped with only a printed stack
            // trace.
            exifSource = null;
            File f = null;
            try {
                f = CameraHandler.createExternalImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (f != null) {
                Uri outputUri = Uri.fromFile(f);
                Crop.of(result.getData(), outputUri).asSquare().start(this);
            }
        }

        // after the image is clipped
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

            // Crop result, reached from either branch above: EXIF from a camera photo is written
            // onto the cropped file, then the cropped path goes to the presenter as the new
            // avatar.
            Uri avatarUri = Crop.getOutput(result);

            if (exifSource != null) {
                CameraHandler.setExifInterface(exifSource, new File(avatarUri.getPath()));
            }

            exifSource = null; // memory clean up

            hasNameUpdated = true;  // report the change to the caller when leaving
            mAccountPresenter.updateAvatar(Crop.getOutput(result).getPath());
        }
    }

    @Override
    protected void onHandleSavedInstanceState(Bundle savedInstanceState) {
        super.onHandleSavedInstanceState(savedInstanceState);
        // Restores the path written in onSaveInstanceState; the rebuilt Image gets a fresh UUID,
        // so only the file path carries over, not the earlier identifier.
        String savedOutFile = savedInstanceState.getString("outputFilepath");
        if (savedOutFile != null) {
            mPhoto = new Image();  // we are rebuilding the mImage prototype
            mPhoto.generateUUID();
            mPhoto.file = new File(savedOutFile);  // with the local file path
        }
    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {

    }

    @Override void onHandleIntentParcelable(AccountActivityBundle data) {
        // A null bundle leaves currentFamilyId null, and that null is what the result intent then
        // carries.
        if (data != null) {
            currentFamilyId = data.getFamilyId();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the only item handled in onOptionsItemSelected is
        // Home/Up.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home && !hasNameUpdated) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == android.R.id.home && hasNameUpdated) {
            Intent resultIntent = new Intent();

            resultIntent.putExtra("family_id", currentFamilyId);
            setResult(200, resultIntent);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @OnClick(R.id.logout_container)
    public void onClickLogout() {
        // Only shows the prompt; the logout request is sent from mLogoutConfirmationCallback once
        // the user confirms.
        displayLogoutConfirmation();
    }

    @OnClick(R.id.edit_email_container)
    public void onClickEmail() {
        // Opens the two-field dialog whose inputs reach mEmailDialogCallback.
        DialogHelper.makeChangeEmailDialog(this, mEmailDialogCallback).show();
    }

    /**
     * Fills and shows the shared mProgressDialog; hideProgressDialog dismisses it and blanks both
     * texts so no stale title or body is left for the next use.
     */
    private void showProgressDialog(@StringRes int title, @StringRes int body) {
        mProgressDialog.setTitle(getString(title));
        mProgressDialog.setContent(getString(body));
        mProgressDialog.show();
    }

    @OnClick(R.id.delete_container)
    public void onClickDeleteAccount() {
        displayDeleteConfirmation();
    }

    @OnClick(R.id.export_data_container)
    public void onClickExportData() {
        displayExportConfirmation();
    }

    private void displayExportConfirmation() {
        // The export request is sent first, and the dialog that follows is only a notice, shown at
        // once without waiting for the request to finish.
        mAccountPresenter.exportData();
        MaterialDialog dialog = DialogHelper.makeNotificationDialog(mContext,
                R.string.export_data_confirmation_dialog_title,
                R.string.email_sent_alert_warning_if_dont_receive);
        dialog.show();
    }

    @Override
    public void displayDeleteConfirmation() {
        // First of three delete steps: this prompt leads to showPasswordConfirmationDialog through
        // mDeleteConfirmationCallback, and the password typed there goes to deleteAccount through
        // mDeletePasswordEntryCallback.
        MaterialDialog dialog = DialogHelper.makePrompt(mContext,
                getString(R.string.delete_account_confirmation_dialog_title),
                getString(R.string.delete_account_confirmation_dialog_body),
                getString(R.string.delete_account_dialog_submit_button),
                getString(R.string.cancel_title), mDeleteConfirmationCallback);
        dialog.show();
    }

    @OnClick(R.id.edit_name_container)
    public void onClickName() {
        AnalyticsHelper.getInstance().track("Edit name");

        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                EditText editInput = (EditText) dialog.getCustomView()
                        .findViewById(R.id.edit_input);
                // An empty field sets an error and leaves the dialog open so the user can correct
                // it; whitespace alone is not empty and is sent as the new name.
                if (editInput.getText().toString().isEmpty()) {
                    editInput.setError(getString(R.string.first_name_input_empty_error));
                } else {
                    dialog.dismiss();

                    // Set before the request is sent, so the home result reports a change whatever
                    // the presenter later does with the name.
                    hasNameUpdated = true;

                    String newName = editInput.getText().toString();
                    mAccountPresenter.updateName(newName);
                }
            }
        };

        String inputHint = getString(R.string.signup_first_name_input_hint_text);
        // The dialog is prefilled with the name currently shown on screen.
        String inputValue = mTextName.getText().toString();
        MaterialDialog dialog = DialogHelper
                .makeTextInputDialog(mActivity, inputValue, inputHint, callback);
        dialog.show();
    }

    @OnCheckedChanged(R.id.switch_notifications_mobile)
    public void onToggleNotificationsMobile() {
        // Reads the switch state at call time, since the listener passes no argument. This also
        // runs when displayFlags calls setChecked, sending the loaded value back to the presenter.
        boolean enabled = mSwitchNotificationMobile.isChecked();
        mAccountPresenter.toggleNotificationsMobile(enabled);
    }

    @OnCheckedChanged(R.id.switch_notifications_email)
    public void onToggleNotificationsEmail() {
        boolean enabled = mSwitchNotificationEmail.isChecked();
        mAccountPresenter.toggleNotificationsEmail(enabled);

        // Only the email toggle sets the change flag; the mobile toggle does not.
        hasNameUpdated = true;
    }

    @OnClick(R.id.edit_highres_upload_container)
    public void onClickToggleHighResUploads() {
        Dialog dialog = DialogHelper
                .makeHighResSettingDialog(this, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override public boolean onSelection(MaterialDialog materialDialog, View view,
                            int which, CharSequence charSequence) {
                        // Index 0 of the list is treated as full resolution and any other index as
                        // not; for example, which = 1 sends false. Returning true lets the
                        // single-choice dialog accept the selection.
                        boolean fullRes = which == 0;
                        mAccountPresenter.toggleHighResUploads(fullRes);
                        return true;
                    }
                });
        dialog.show();
    }

    @OnClick(R.id.reset_password_container)
    public void onClickResetPassword() {
            // Sends the reset request directly; success is reported through
            // onResetPasswordSuccess.
            mAccountPresenter.resetPassword();
    }

    @OnClick(R.id.edit_notifications_mobile_container)
    public void onClickToggleMobileNotifications() {
        // Tapping the row flips the switch, which fires its checked-change listener and so reaches
        // onToggleNotificationsMobile; the row never calls the presenter itself.
        mSwitchNotificationMobile.toggle();
    }

    @OnClick(R.id.edit_notifications_email_container)
    public void onClickToggleEmailNotifications() {
        mSwitchNotificationEmail.toggle();
    }

    /**
     * Opens a popup anchored on the tapped avatar, with the choices from avatar_actions.
     */
    View.OnClickListener mAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsHelper.getInstance().track("Settings > tap change avatar");
            PopupMenu popup = new PopupMenu(mContext, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.avatar_actions, popup.getMenu());
            popup.setOnMenuItemClickListener(mAvatarPopupClickListener);
            popup.show();
        }
    };

    PopupMenu.OnMenuItemClickListener mAvatarPopupClickListener =
            new PopupMenu.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem menuItem) {
                    // Camera calls launchPhotoIntent, whose result comes back as
                    // REQUEST_IMAGE_CAPTURE; gallery starts Crop's picker, whose result comes back
                    // as Crop.REQUEST_PICK. Only the gallery case returns true; the camera case
                    // and unknown items return false.
                    switch (menuItem.getItemId()) {
                        case R.id.action_camera:
                            AnalyticsHelper.getInstance()
                                    .track("Settings > Change avatar > Tap 'Take photo'");
                            launchPhotoIntent();
                            break;
                        case R.id.action_gallery:
                            AnalyticsHelper.getInstance()
                                    .track("Settings > Change avatar > Tap 'Choose photo'");
                            Crop.pickImage(mActivity);
                            return true;
                    }
                    return false;
                }
            };

    private void launchPhotoIntent() {
        // If creating the file throws, mPhoto keeps its previous value and a null file is passed
        // to getPhotoIntent; the camera starts only when an intent is returned.
        File originalOutputFile = null;
        try {
            originalOutputFile = CameraHandler.createExternalImageFile();

            mPhoto = new Image(); // we are rebuilding the mImage prototype
            mPhoto.generateUUID();
            mPhoto.file = originalOutputFile; // with the local file path
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = CameraHandler.getPhotoIntent(mActivity, originalOutputFile);

        if (intent != null) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);  // front facing camera
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private MaterialDialog.ButtonCallback mLogoutConfirmationCallback =
            new MaterialDialog.ButtonCallback() {
                // Shows the logout progress first; onLogoutSuccess later dismisses it, sets
                // RESULT_OK and finishes.
                @Override
                public void onPositive(MaterialDialog dialog) {
                    mLogoutProgressDialog.show();
                    mAccountPresenter.logout();
                }
            };

    private MaterialDialog.InputCallback mDeletePasswordEntryCallback =
            new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog materialDialog,
                        CharSequence charSequence) {
                    // The typed password is the only argument deleteAccount receives; the outcome
                    // comes back through onDeleteSuccess or onDeleteFailure.
                    mAccountPresenter.deleteAccount(String.valueOf(charSequence));
                }
            };

    private MaterialDialog.ButtonCallback mDeleteConfirmationCallback =
            new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    showPasswordConfirmationDialog();
                }
            };

    /**
     * Failure dialog choices: positive reopens the password prompt for another try, neutral sends
     * a password reset, and negative only closes the dialog.
     */
    private MaterialDialog.ButtonCallback mDeleteFailureCallback =
            new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    showPasswordConfirmationDialog();
                }

                @Override public void onNeutral(MaterialDialog dialog) {
                    super.onNeutral(dialog);
                    mAccountPresenter.resetPassword();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            };

    MultiInputMaterialDialogBuilder.InputsCallback mEmailDialogCallback =
            new MultiInputMaterialDialogBuilder.InputsCallback() {
                @Override
                public void onInputs(MaterialDialog dialog, List<CharSequence> inputs,
                        boolean allInputsValidated) {
                    // Nothing is sent unless every field passed validation. Input 0 and input 1 go
                    // to updateEmail in that order, and the progress dialog stays up until
                    // displayEmailUpdateSuccess, displayEmailInvalid or displayPasswordIncorrect
                    // hides it.
                    if (allInputsValidated) {
                        mAccountPresenter.updateEmail(String.valueOf(inputs.get(0)),
                                String.valueOf(inputs.get(1)));

                        showProgressDialog(R.string.change_email_title,
                                R.string.loading____text);
                    }
                }
            };

    private void showPasswordConfirmationDialog() {
        String title = getString(R.string.delete_account_password_dialog_title);
        String positiveLabel = getString(R.string.delete_account_dialog_submit_button);
        String negativeLabel = getString(R.string.cancel_title);
        String inputHint = getString(R.string.login_password_input_text);
        String inputValue = "";
        boolean emptyAllowed = false;
        // The password variation combined with the text class makes the field mask what is typed;
        // the prompt starts empty.
        int inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;

        MaterialDialog dialog = DialogHelper
                .makeTextInputDialog(mActivity, title, positiveLabel, negativeLabel, inputHint,
                        inputValue, emptyAllowed, inputType, mDeletePasswordEntryCallback);
        dialog.show();
    }


    /***********************************************************
     ********************* Views ************************
     *******************************************************/

    @Override public void createPresenters() {
        // Must run before onCreate's presenter calls; attachToPresenters and detachFromPresenters
        // then bind and unbind this view on the instance the registry supplies.
        mAccountPresenter = PresenterRegistry.getAccountPresenter();
    }

    @Override public void attachToPresenters() {
        mAccountPresenter.attachView(this);
    }

    @Override public void detachFromPresenters() {
        mAccountPresenter.detachView();
    }

    @Override
    public void displayUserDetails(String name, String email) {
        mTextName.setText(name);
        mTextEmail.setText(email);
    }

    @Override
    public void displayPremiumBanner(User user) {
        // The banner is shown and wired only for premium users; otherwise it is GONE and takes no
        // layout space.
        if (user.hasPremium) {
            mPremiumBanner.setVisibility(View.VISIBLE);
            mPremiumBanner.setSubscription(user);
            mPremiumBanner.setOnBannerClickListener(new PremiumBanner.OnBannerClickListener() {
                @Override public void onClick() {
                    AnalyticsHelper.getInstance().track("Settings: Tapped premium banner");
                    RouteMaster.startActivity(mContext, RouteMaster.ACTIVITY_PREMIUM, new
                            PremiumActivityBundle());
                }
            });
            mPremiumBanner.setLeftInnerPadding((int) getResources().getDimension(R.dimen.banner_left_padding));
        } else {
            mPremiumBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayFlags(boolean notificationsEnabled, boolean emailEnabled,
            boolean wifiOnlyUploads) {
        // setChecked is called only when the value differs, because a real change fires the switch
        // listener and with it a toggle request to the presenter.
        if (notificationsEnabled != mSwitchNotificationMobile.isChecked()) {
            mSwitchNotificationMobile.setChecked(notificationsEnabled);
        }
        if (emailEnabled != mSwitchNotificationEmail.isChecked()) {
            mSwitchNotificationEmail.setChecked(emailEnabled);
        }
        // wifiOnlyUploads picks between the two labels; toggleUploadSetting applies the same
        // mapping after a change.
        if (wifiOnlyUploads) {
            mTextHighResOption.setText(getString(R.string.full_res_uploads_option_wifi_only));
        } else {
            mTextHighResOption.setText(getString(R.string.full_res_uploads_option_wifi_and_cellular));
        }
    }

    @Override
    public void displayAvatar(String avatarUri) {
        mAvatarView.setImage(mContext, avatarUri);
    }

    @Override
    public void displayAvatar(String name, String email) {
        // Second avatar form, built from name and email instead of an image, with its text set to
        // 56sp.
        mAvatarView.setName(mContext, name, email);
        mAvatarView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
    }

    @Override
    public void displayNameEditor(String name) {

    }

    @Override
    public void dismissNameEditor() {

    }

    @Override
    public void displayNameEditError(String error) {

    }

    @Override
    public void displayHighResDialog() {

    }

    @Override
    public void onClickAvatar() {

    }

    @Override
    public void displayLogoutConfirmation() {
        MaterialDialog dialog = DialogHelper
                .makeMessagePrompt(mContext, getString(R.string.are_you_sure_dialog_title_text),
                        getString(R.string.logout_title_text), getString(R.string.cancel_title),
                        mLogoutConfirmationCallback);
        dialog.show();
    }

    @Override
    public void onLogoutSuccess() {
        if (mLogoutProgressDialog != null) {
            mLogoutProgressDialog.dismiss();
        }
        // RESULT_OK with an empty intent is the result after logout, distinct from the 200 and
        // RESULT_CANCELED results of the home button.
        setResult(Activity.RESULT_OK, new Intent());

        finish();
    }

    @Override
    public void onDeleteSuccess() {
        // After deletion succeeds, the user acknowledges a notice, and only then is logout
        // started, using the same progress dialog and presenter call as the logout button.
        DialogHelper.makeConfirmationDialog(this,
                getString(R.string.delete_account_please_wait_dialog_title),
                new MaterialDialog.ButtonCallback() {
                    @Override public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        mLogoutProgressDialog.show();
                        mAccountPresenter.logout();
                    }
                }).show();
    }

    @Override
    public void onDeleteFailure() {
        DialogHelper.makeDeleteAccountFailureDialog(this, mDeleteFailureCallback).show();
    }

    @Override
    public void launchPremiumAccountIntent() {

    }

    @Override
    public void launchNewImageIntent() {

    }

    @Override
    public void launchImagePickIntent() {

    }

    @Override
    public void toggleUploadSetting(boolean wifiOnly) {
        if (wifiOnly) {
            mTextHighResOption.setText(getString(R.string.full_res_uploads_option_wifi_only));
        } else {
            mTextHighResOption.setText(getString(R.string.full_res_uploads_option_wifi_and_cellular));
        }
    }

    @Override public void showDeleteProgressDialog() {
        // Both delete progress methods use mLoadingDialog, built once in onCreate with an empty
        // message.
        mLoadingDialog.show();
    }

    @Override public void hideDeleteProgressDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onResetPasswordSuccess() {
        DialogHelper.makeNotificationDialog(this, R.string.change_password_alert_title,
                R.string.email_sent_alert_warning_if_dont_receive).show();
    }

    @Override
    public void onResetPasswordFailed() {

    }

    @Override public void displayEmailUpdateSuccess() {
        hideProgressDialog();
        // A crouton lasting 3000 ms, fading in and out on a green background, confirms the change
        // in the bottom container rather than the default top one.
        int holoGreenLight = 0xFF99CC00;
        final Configuration DEFINATE_CONF =
                new Configuration.Builder().setDuration(3000).setInAnimation(android.R.anim.fade_in)
                        .setOutAnimation(android.R.anim.fade_out).build();
        final Style REGAINED_CONNECTION =
                new Style.Builder().setBackgroundColorValue(holoGreenLight)
                        .setConfiguration(DEFINATE_CONF).build();
        displayCrouton(mCroutonContainerBottom, R.string.email_changed_success_title,
                REGAINED_CONNECTION);
    }

    @Override public void displayEmailInvalid(String email) {
        hideProgressDialog();
        // Reopens the email dialog with the address kept, an error resource in the first slot and
        // -1 in the second; displayPasswordIncorrect swaps which slot holds the error.
        DialogHelper.makeChangeEmailDialog(this,
                R.string.email_already_being_used_error_text, -1,
                email, mEmailDialogCallback).show();
    }

    private void hideProgressDialog() {
        mProgressDialog.dismiss();
        mProgressDialog.setTitle("");
        mProgressDialog.setContent("");
    }

    @Override public void displayPasswordIncorrect(String email) {
        hideProgressDialog();
        DialogHelper.makeChangeEmailDialog(this,
                -1, R.string.login_error_incorrect_password,
                email, mEmailDialogCallback).show();
    }

}
