package com.galtaren.webapp.ui.activity;

import android.widget.EditText;

/**
 * Form contract: handleFormCompletion validates with checkFormIsValid, then calls
 * handleFormSuccess or handleFormFailure.
 */
public interface FormHandling {
    // Validates the requirements for the whole form
    boolean checkFormIsValid();

    // Validates the requirements for a form's field
    boolean checkFormFieldIsValid(EditText field);

    // Called when the form is submitted
    void handleFormCompletion();

    // Called when the form has been validated and holds all the needed
    // presentational/and or network updates to run
    void handleFormSuccess();

    // Called when the form failed the validation and controls
    // the output responses
    void handleFormFailure();

    // Clean up the views for responses such as error messages
    void resetFormErrors();
}
