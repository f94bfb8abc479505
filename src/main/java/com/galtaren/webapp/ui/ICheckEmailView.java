package com.galtaren.webapp.ui;

/**
 * Reports whether a lookup found the given email address.
 */
public interface ICheckEmailView extends IMvpView {
    void onEmailFound(String email);

    void onEmailNotFound(String email);
}
