/*
 * Asks the API whether an email address is registered and reports the answer to an
 * ICheckEmailView. The presenter itself is the BooleanCallback: success means the address was
 * found and failure means it was not.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.ui.ICheckEmailView;
import com.galtaren.webapp.util.BooleanCallback;
import com.galtaren.webapp.util.InviteHelper;

/**
 * Checks whether an email address is already registered.
 */
public class CheckEmailPresenter extends BasePresenter<ICheckEmailView>
        implements ICheckEmailPresenter<ICheckEmailView>, BooleanCallback {

    /**
     * The address from the last checkEmail, so the callback can pass it back. A second check made
     * before the first answers overwrites it.
     */
    private String mEmail;

    @Override
    public void checkForInvite() {
        InviteHelper inviteHelper = new InviteHelper();
        // Hands the invite cookie check to InviteHelper, using the view's context.
        inviteHelper.performCookieCheck(getView().getContext());
    }

    @Override
    public void checkEmail(String email) {
        mEmail = email;
        getApiClient().checkEmailExists(email, this);
    }

    @Override
    public void success() {
        if (getView() != null) {
            getView().onEmailFound(mEmail);
        }
    }

    @Override
    public void failure() {
        if (getView() != null) {
            getView().onEmailNotFound(mEmail);
        }
    }
}
