/*
 * Contract for requesting a password reset for an email address.
 */
package com.galtaren.webapp.presenter;

public interface IResetPasswordPresenter<V> extends IPresenter<V> {
    void resetPassword(String email);
}
