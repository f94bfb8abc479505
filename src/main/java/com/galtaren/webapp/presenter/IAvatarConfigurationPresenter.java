/*
 * Contract for choosing a new avatar: starting a camera capture or a picker, routing activity
 * results through capture, selection and cropping, and saving and restoring session state in a
 * Bundle.
 */
package com.galtaren.webapp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public interface IAvatarConfigurationPresenter<V> extends IPresenter<V> {
    void takePhoto();

    void pickPhoto();

    void handleActivityResults(int requestCode, int resultCode, Intent result);

    void handleCroppedPhoto(Intent result);

    void handleNewPhoto();

    void handlePhotoSelection(Uri selectedPhotoUri);

    void createNewImage();

    void launchCamera();

    void launchPicker();

    void launchCropper(Uri input, Uri output);

    void restoreStateBundle(Bundle savedBundle);

    Bundle getStateBundle();
}
