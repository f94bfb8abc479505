/*
 * Contract for creating an account from a name, an email address and a password.
 */
package com.galtaren.webapp.presenter;

public interface IRegistrationPresenter<V> extends IPresenter<V> {
    void register(String name, String email, String password);
}
