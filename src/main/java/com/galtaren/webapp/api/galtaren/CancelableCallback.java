package com.galtaren.webapp.api.galtaren;

import com.galtaren.webapp.api.galtaren.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Passes a user reply on to its callback until cancel() is called, and drops it after that. A
 * screen cancels in onDetach or onDestroy so that a late reply does not touch its views.
 */
public class CancelableCallback implements Callback<User> {

    private Callback<User> mCallback;
    private volatile boolean mCanceled = false;

    public CancelableCallback(Callback<User> callback) {
        mCallback = callback;
    }

    /**
     * The wrapped callback is released too, so a cancelled screen is not kept alive by a pending
     * request.
     */
    public void cancel() {
        mCanceled = true;
        mCallback = null;
    }

    @Override
    public void success(User user, Response response) {
        Callback<User> callback = mCallback;
        if (!mCanceled && callback != null) {
            callback.success(user, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Callback<User> callback = mCallback;
        if (!mCanceled && callback != null) {
            callback.failure(error);
        }
    }
}
