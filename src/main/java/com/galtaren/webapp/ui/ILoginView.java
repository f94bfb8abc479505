package com.galtaren.webapp.ui;

/**
 * Reports the outcome of a login attempt without details.
 */
public interface ILoginView extends IMvpView {
    void onLoginSuccess();

    void onLoginFailed();
}
