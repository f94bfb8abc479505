/*
 * Registers a new account through the API client and, once a user comes back, replaces the stored
 * session with it. The presenter is its own Retrofit callback, so register() only sends the
 * request. On success it clears preferences except the protected keys, drops family subscriptions,
 * stores the new user and requests the user's families. It then sets the analytics and
 * crash-report identity before calling onRegistrationSuccess. A failure passes the server's error
 * message to the view, or null when there is none to read.
 */
package com.galtaren.webapp.presenter;

import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.galtaren.webapp.api.galtaren.model.GaltarenError;
import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.service.PusherService;
import com.galtaren.webapp.ui.IRegistrationView;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.SharedPreferenceConstants;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationPresenter extends BasePresenter<IRegistrationView> implements IRegistrationPresenter<IRegistrationView>, Callback<User> {

    @Override
    public void register(String name, String email, String password) {
        // A view must be attached here, because its context goes to the API client.
        getApiClient().register(name, email, password, getView().getContext(), this);
    }

    @Override
    public void success(User user, Response response) {
        if(getView() != null && user != null) {
            clearOldUser();
            setNewUser(user);
            // The family fetch is only started here. Its result is not awaited before the view
            // hears of success.
            getGaltarenClient().getUserFamilies(null);
            initAnalyticsIdentity(user.id);
            initBugsnagIdentity(user.id, user.email, user.name);
            if(getView() != null) getView().onRegistrationSuccess();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if(getView() != null){
            String errorMsg = null;
            // Without an HTTP response, as on a network error, there is no body, so the view gets
            // a null message.
            if (error.getResponse() != null) {
                GaltarenError apiError = (GaltarenError) error.getBodyAs(GaltarenError.class);
                if (apiError != null) {
                    errorMsg = apiError.errorMsg;
                }
            }
            if(getView() != null) getView().onRegistrationFailed(errorMsg);
        }
    }

    private void initAnalyticsIdentity(String userId) {
        // Identifies the user through the registration call rather than the login one, so the
        // analytics helper can tell a new account from a returning user.
        AnalyticsHelper.getInstance().identifyOnRegister(userId);
        AnalyticsHelper.getInstance().initMixpanelPush(userId);
    }

    private void initBugsnagIdentity(String id, String email, String name) {
        try {
            Bugsnag.setUser(id, email, name);
        } catch (IllegalArgumentException e) {
            Cabin.log(Log.ERROR, "Exception", "BugSnag not initialised correctly");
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
