/*
 * Contract for asking a presenter to create a group with a name.
 */
package com.galtaren.webapp.presenter;

public interface ICreateGroupPresenter<V> extends IPresenter<V> {
    void createGroup(String groupName);
}
