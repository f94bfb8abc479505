/*
 * Fetches a family invite's details by its token and shows them in the view, acting as the
 * request's own Retrofit callback.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.galtaren.model.FamilyInvite;
import com.galtaren.webapp.ui.IInviteInfoView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InviteInfoPresenter extends BasePresenter<IInviteInfoView> implements IInviteInfoPresenter<IInviteInfoView>, Callback<FamilyInvite> {
    @Override
    public void getInviteInfo(String familyInviteToken) {
        getApiClient().getFamilyInviteInfo(familyInviteToken, this);
    }

    @Override
    public void success(FamilyInvite familyInvite, Response response) {
        // A response with no body, or one that arrives after the view is gone, changes nothing on
        // screen.
        if (familyInvite != null && getView() != null) {
            getView().displayInvite(familyInvite);
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
