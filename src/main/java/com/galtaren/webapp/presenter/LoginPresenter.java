/*
 * Signs a user in through the API client and, on a good reply, swaps the stored session for the
 * new user before telling the view. The presenter is its own Retrofit callback, so login() only
 * starts the request and success() or failure() finish it. On success the steps run in this order:
 * reset preferences except the protected keys and drop family subscriptions, store the user as
 * current and insert it, then tag analytics and crash reports with the user's id, and last call
 * onLoginSuccess. A detached view or a null body makes success() do nothing.
 */
package com.galtaren.webapp.presenter;

import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.ui.ILoginView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.SharedPreferenceConstants;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginPresenter extends BasePresenter<ILoginView> implements ILoginPresenter<ILoginView>, Callback<User> {

    @Override
    public void login(String email, String password) {
        // A view must be attached here, because its context goes to the API client.
        getApiClient().login(email, password, getView().getContext(), this);
    }

    @Override
    public void success(User user, Response response) {
        if(getView() != null && user != null) {
            // Old session data is removed before the new user is stored, so nothing from a
            // previous account is kept alongside it.
            clearOldUser();
            setNewUser(user);
            initAnalyticsIdentity(user.id);
            initBugsnagIdentity(user.id, user.email, user.name);
            if(getView() != null) getView().onLoginSuccess();
        }
    }

    /**
     * An IllegalArgumentException from Bugsnag.setUser is only logged, so a crash-reporter setup
     * problem does not stop the login from finishing.
     */
    private void initBugsnagIdentity(String id, String email, String name) {
        try {
            Bugsnag.setUser(id, email, name);
        } catch (IllegalArgumentException e) {
            Cabin.log(Log.ERROR, "Exception", "BugSnag not initialised correctly");
        }
    }

    private void initAnalyticsIdentity(String userId) {
        AnalyticsHelper.getInstance().identifyOnLogin(userId);
        AnalyticsHelper.getInstance().initMixpanelPush(userId);
    }

    @Override
    public void failure(RetrofitError error) {
        if(getView() != null){
            if(getView() != null) getView().onLoginFailed();
        }
    }

    private void clearOldUser(){
        SharedPreferenceManager.resetValuesExcept(getView().getContext(), Arrays.asList(SharedPreferenceConstants.PROTECTED_KEYS));
        PusherService.getInstance().unSubscribeAllFamily();
    }

    private void setNewUser(User user){
        getGaltarenClient().setCurrentUser(user);
        getGaltarenClient().insertNewUser(user);
    }
}
