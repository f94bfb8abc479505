/*
 * Common base for the presenters. It holds the view through a weak reference. On attach it fetches
 * the Galtaren and API client singletons and gives the API client any saved auth cookie.
 * getApiClient and getGaltarenClient return null until attachView has run, and getView can return
 * null at any time, so subclasses check it before use.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.galtaren.GaltarenApiClient;
import com.galtaren.webapp.api.galtaren.GaltarenClient;
import com.galtaren.webapp.ui.IMvpView;
import com.galtaren.webapp.util.SharedPreferenceManager;

import java.lang.ref.WeakReference;

/**
 * Base Presenter. Provides common reference to the view and does view management.
 */
public class BasePresenter<V extends IMvpView> implements IPresenter<V> {
    /**
     * Held weakly so that a presenter kept alive does not also keep its Activity alive. get()
     * returns null once the view has been collected.
     */
    private WeakReference<V> mView;
    private GaltarenApiClient apiClient;
    private GaltarenClient galtaren;

    public GaltarenApiClient getApiClient() {
        return apiClient;
    }

    public GaltarenClient getGaltarenClient() {
        return galtaren;
    }

    @Override
    public void attachView(V mvpView) {
        mView = new WeakReference<>(mvpView);
        galtaren = GaltarenClient.getInstance(mView.get().getContext());
        apiClient = GaltarenApiClient.getInstance();
        configureApiClient();
    }

    private void configureApiClient() {
        SharedPreferenceManager.getIntValue(mView.get().getContext(), "environment-flag", 2);
        int environmentFlag = 0;
        GaltarenApiClient.getInstance().setEnv(mView.get().getContext(), environmentFlag);

        // When a cookie is stored, it is put on the API client so that requests from a new screen
        // are authenticated.
        String savedCookie = SharedPreferenceManager.getStringValue(mView.get().getContext(), "cookie");
        if (!savedCookie.isEmpty()) {
            apiClient.setAuthCookie(savedCookie);
        }
    }

    @Override
    public void detachView() {
        // The null check allows detachView to be called twice, or before any attach.
        if (mView != null) {
            mView.clear();
            mView = null;
        }
    }

    @Override
    public boolean isViewAttached() {
        // False after detach and also when the weak reference has already been cleared.
        return mView != null && mView.get() != null;
    }

    @Override
    public V getView() {
        return mView != null ? mView.get() : null;
    }
}
