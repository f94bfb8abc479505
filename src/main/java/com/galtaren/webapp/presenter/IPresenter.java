/*
 * Base contract for every presenter: attaching, detaching and querying its view.
 */
package com.galtaren.webapp.presenter;

public interface IPresenter<V> {
    void attachView(V mvpView);

    void detachView();

    boolean isViewAttached();

    V getView();
}
