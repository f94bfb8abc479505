/*
 * Contract for checking an email address and a pending invite cookie.
 */
package com.galtaren.webapp.presenter;

public interface ICheckEmailPresenter<V> extends IPresenter<V> {
    void checkForInvite();

    void checkEmail(String email);
}
