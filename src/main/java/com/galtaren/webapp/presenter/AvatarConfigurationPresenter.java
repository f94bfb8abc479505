package com.galtaren.webapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import com.soundcloud.android.crop.Crop;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.data.GaltarenDataClient;
import com.galtaren.webapp.ui.IAvatarView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.CameraHandler;

import java.io.File;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Presenter for the Avatar Configuration activity / creation of the avatar for a new user
 */
public class AvatarConfigurationPresenter extends BasePresenter<IAvatarView>
        implements IAvatarConfigurationPresenter<IAvatarView>, Callback<User> {

    /**
     * Bundle keys shared by getStateBundle and restoreStateBundle. Both methods must use the same
     * keys.
     */
    public static final String STATE_OUTPUT_FILE_PATH = "output-file-path";
    public static final String STATE_AVATAR_URI = "avatar-uri";

    /** Request code used when launching the camera. */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;

    /** Local avatar file to write to. */
    private File mOutputFile;
    /**
     * EXIF of a captured photo, held from capture until its crop. It is cleared after every crop.
     */
    private ExifInterface mOutputFileExif;
    /**
     * Cropped image. It survives activity recreation through the state bundle.
     */
    private Uri mAvatarUri;

    /**
     * Starts a new image capture.
     */
    @Override
    public void takePhoto() {
        // launchCamera hands mOutputFile to the photo intent, so the file is created first.
        createNewImage();
        if (mOutputFile != null) {
            launchCamera();
        }
    }

    /**
     * Creates a new image file to pull a photo into.
     */
    @Override
    public void createNewImage() {
        try {
            // If creation fails, mOutputFile keeps its previous value, which is null on first use.
            mOutputFile = CameraHandler.createExternalImageFile();
        } catch (IOException e) {
            // TODO. proper error handling.
            e.printStackTrace();
        }
    }

    /**
     * Launches a picker to select a new image for the avatar.
     */
    @Override
    public void pickPhoto() {
        // The picker flow also needs the file, as the target of the crop.
        createNewImage();
        if (mOutputFile != null) {
            launchPicker();
        }
    }

    /**
     * Callback for results returned from an activity.
     *
     * @param requestCode The {@link Activity#startActivityForResult} request code for this result.
     * @param resultCode  {@link Activity#RESULT_OK} indicates success.
     * @param result      The intent containing the data payload.
     */
    @Override
    public void handleActivityResults(int requestCode, int resultCode, Intent result) {
        // Check if this is a photo capture
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Each branch acts only on RESULT_OK. Cancelled results are ignored.
            handleNewPhoto();
        }

        // Check if this is a photo selection
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            handlePhotoSelection(result.getData());
        }

        // Check if this is a successful cropping action
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCroppedPhoto(result);
        }
    }

    /**
     * Handles messages from the photo selection intent.
     */
    @Override
    public void handlePhotoSelection(Uri selectedPhotoUri) {
        // The picked image is cropped into mOutputFile, and the source image is left as it is.
        mOutputFileExif = null;
        Uri outputUri = Uri.fromFile(mOutputFile);
        launchCropper(selectedPhotoUri, outputUri);
    }

    /**
     * Handles a captured photo during the avatar capture process.
     */
    @Override
    public void handleNewPhoto() {
        if (mOutputFile != null) {
            // Update the gallery by invoking the media scanner.
            CameraHandler.updateAndroidGallery(getView().getContext(), mOutputFile.getPath());

            // Keep the EXIF data so it can be restored after cropping
            mOutputFileExif = CameraHandler.getExifInterface(mOutputFile);

            // Launch cropper
            Uri outputUri = Uri.fromFile(mOutputFile);
            // A captured photo is cropped in place, with input and output the same file.
            launchCropper(outputUri, outputUri);
        }
    }

    /**
     * Handles a cropped photo that was returned from {@link com.soundcloud.android.crop.CropImageActivity}.
     */
    @Override
    public void handleCroppedPhoto(Intent result) {
        mAvatarUri = Crop.getOutput(result);

        if (mOutputFileExif != null) {
            // Only captured photos have saved EXIF. Picked photos skip this restore.
            CameraHandler.setExifInterface(mOutputFileExif, new File(mAvatarUri.getPath()));
        }

        // Cleared so a later picked photo never receives EXIF from an earlier capture.
        mOutputFileExif = null;

        // The upload starts first. success() later stores the server's user over the local edit
        // below.
        uploadAvatar(mAvatarUri);

        // update user model with new avatar
        User user = getGaltarenClient().getCurrentUser();
        // Until the server responds, the avatar holds a local file path.
        user.avatar = mAvatarUri.getPath();

        // store the updated user
        updateLocalAvatar(user);

        // update local data
        getGaltarenClient().setCurrentUser(user);
        for (Family family : getGaltarenClient().getUserFamilies()) {
            GaltarenDataClient.getInstance(getView().getContext()).insertMember(user, family.id);
        }

        if (getView() != null) {
            getView().setAvatarUri(mAvatarUri);
        }
    }

    /**
     * Uploads a new avatar to the API server.
     */
    private void uploadAvatar(Uri avatarUri) {
        User user = getGaltarenClient().getCurrentUser();
        AnalyticsHelper.getInstance().track("Uploaded avatar");

        // This presenter receives the upload result.
        getApiClient().updateUserAvatar(user, new File(avatarUri.getPath()), this);
    }

    /**
     * Launches the device camera app if available on this device.
     */
    @Override
    public void launchCamera() {
        Intent intent = CameraHandler.getPhotoIntent(getView().getContext(), mOutputFile);

        if (intent != null) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            ((Activity) getView().getContext()).startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }

    }

    /**
     * Launches an intent for a third party app to handle picking a photo.
     */
    @Override
    public void launchPicker() {
        Crop.pickImage((Activity) getView().getContext());
    }

    /**
     * Launches a cropper activity for this image.
     */
    @Override
    public void launchCropper(Uri input, Uri output) {
        // asSquare fixes the crop to a square.
        Crop.of(input,output).asSquare().start((Activity) getView().getContext());
    }

    /**
     * Restores state for a given activity.
     */
    @Override
    public void restoreStateBundle(Bundle savedBundle) {
        // A null bundle means a fresh start. Keys that are absent or hold null leave the fields
        // unchanged.
        if (savedBundle != null) {
            if (savedBundle.containsKey(STATE_OUTPUT_FILE_PATH)
                    && savedBundle.getString(STATE_OUTPUT_FILE_PATH) != null) {
                mOutputFile = new File(savedBundle.getString(STATE_OUTPUT_FILE_PATH));
            }

            if (savedBundle.containsKey(STATE_AVATAR_URI)
                    && savedBundle.getParcelable(STATE_AVATAR_URI) != null) {
                mAvatarUri = savedBundle.getParcelable(STATE_AVATAR_URI);
            }
        }
    }

    /* Get state values from the presenter for the current avatar configuration session. */
    @Override
    public Bundle getStateBundle() {
        // Only non-null fields are written, matching the null checks in restoreStateBundle.
        Bundle bundle = new Bundle();
        if(mOutputFile != null) {
            bundle.putString(STATE_OUTPUT_FILE_PATH, mOutputFile.getAbsolutePath());
        }

        if(mAvatarUri != null) {
            bundle.putParcelable(STATE_AVATAR_URI, mAvatarUri);
        }

        return bundle;
    }

    /**
     * Called when a new user avatar is made, and so the User Model gets updated in the API
     */
    @Override
    public void success(User user, Response response) {
        // The user returned by the server replaces the locally edited one.
        updateLocalAvatar(user);
    }

    /**
     * Called when Retrofit failed to update the avatar in the API
     */
    @Override
    public void failure(RetrofitError error) {
        // TODO: error handling
    }

    private void updateLocalAvatar(User user) {
        // update local data
        getGaltarenClient().setCurrentUser(user);
    }
}
