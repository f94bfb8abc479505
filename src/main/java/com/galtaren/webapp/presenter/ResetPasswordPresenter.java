/*
 * Asks the API client to send a password-reset mail for an email address and reports the outcome.
 * Each reply first tracks an analytics event and then notifies the view if one is still attached.
 * The User body of a success reply is not read.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.galtaren.model.User;
import com.galtaren.webapp.ui.IResetPasswordView;
import com.galtaren.webapp.util.AnalyticsHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordPresenter extends BasePresenter<IResetPasswordView> implements IResetPasswordPresenter<IResetPasswordView>, Callback<User> {

    @Override
    public void resetPassword(String email) {
        getApiClient().resetMail(email, this);
    }

    @Override
    public void success(User user, Response response) {
        AnalyticsHelper.getInstance().track("Forgotten password > Reset successfully");
        if(getView() != null) getView().onResetPasswordSuccess();
    }

    @Override
    public void failure(RetrofitError error) {
        // Every failure, whether from the network or the server, is tracked as an incorrect email.
        AnalyticsHelper.getInstance().track("Forgotten password > incorrect email error");
        if(getView() != null) getView().onResetPasswordFailed();
    }
}
