/*
 * Joins the user to a family through an invite. It sends the invite token to the API and marks the
 * invite completed through InviteHelper. As the Retrofit callback, it stores the joined family and
 * tells the view.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.ui.IInviteView;
import com.galtaren.webapp.util.InviteHelper;
import com.galtaren.webapp.util.SharedPreferenceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InvitePresenter extends BasePresenter<IInviteView>
        implements IInvitePresenter<IInviteView>, Callback<Family> {

    @Override
    public void joinFamily(Invite invite) {
        // The invite is marked complete right after the request is sent, without waiting for the
        // join result. An invite with no id is never marked.
        getApiClient().joinFamily(invite.inviteToken, this);

        if (invite.id != null) {
            markInviteComplete(invite.id);
        }
    }

    private void markInviteComplete(String inviteId) {
        InviteHelper inviteHelper = new InviteHelper();
        inviteHelper.markInviteCompleted(inviteId);
    }

    public void deleteInvite(String inviteId) {

    }

    @Override
    public void success(Family family, Response response) {
        // Runs only when a view is attached and the family is non-null, because the context comes
        // from the view. The family id is saved as previous-family-id and the family is inserted
        // into the client before the view is told of success.
        if (getView() != null && family != null) {
            SharedPreferenceManager.setStringValue(
                    getView().getContext(), "previous-family-id", family.id);
            getGaltarenClient().insertFamily(family);

            if (getView() != null) {
                getView().onInviteJoinSuccess();
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (getView() != null) {
            getView().onInviteJoinFailed();
        }
    }
}
