/*
 * Sends a request to create a family and, as that request's Retrofit callback, stores the returned
 * Family in the Galtaren client before telling the view the group was created.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.ui.ICreateGroupView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Presenter for creating a new group.
 */
public class CreateGroupPresenter extends BasePresenter<ICreateGroupView>
        implements ICreateGroupPresenter<ICreateGroupView>, Callback<Family> {

    private String mEmail;

    @Override
    public void createGroup(String groupName) {
        getApiClient().createFamily(groupName, this);
    }

    @Override
    public void success(Family family, Response response) {
        // A success with no body is handled as a failure, so the view never receives a null
        // family.
        if (family == null) {
            if (getView() != null) {
                getView().onCreateGroupFailed();
            }
            return;
        }

        // The family is inserted before the view is notified, so it is already in the client when
        // the view acts on it.
        getGaltarenClient().insertFamily(family);

        if (getView() != null) {
            getView().onCreateGroupSuccess(family);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (getView() != null) {
            getView().onCreateGroupFailed();
        }
    }
}
