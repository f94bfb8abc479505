/*
 * Contract for signing in with an email address and a password.
 */
package com.galtaren.webapp.presenter;

public interface ILoginPresenter<V> extends IPresenter<V> {
    void login(String email, String password);
}
