package com.galtaren.webapp.ui;

/**
 * Reports registration outcome, passing a message only on failure.
 */
public interface IRegistrationView extends IMvpView {
    void onRegistrationSuccess();

    void onRegistrationFailed(String message);
}
