package com.galtaren.webapp.ui;

/**
 * Reports success or failure of a password reset request.
 */
public interface IResetPasswordView extends IMvpView {
    void onResetPasswordSuccess();

    void onResetPasswordFailed();
}
