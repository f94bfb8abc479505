package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.galtaren.model.Family;
import com.galtaren.webapp.ui.INewGroupsView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates several groups at once and notifies the view after all of them have been created.
 */
public class NewGroupsPresenter extends BasePresenter<INewGroupsView> implements INewGroupsPresenter<INewGroupsView>,Callback<Family> {

    private int mGroupsToCreate = 0;
    private int mGroupsCreated = 0;

    @Override
    public void createGroups(ArrayList<String> groups) {
        // The target is set before any request goes out, so success() compares against this batch
        // size, less the groups that failed.
        mGroupsToCreate = groups.size();
        mGroupsCreated = 0;
        // With no name given there is nothing to wait for.
        if (groups.isEmpty() && getView() != null) {
            getView().onGroupsCreated();
        }
        for (String groupName : groups) {
            getApiClient().createFamily(groupName, this);
        }
    }


    @Override
    public void success(Family family, Response response) {
        mGroupsCreated++;
        getGaltarenClient().insertFamily(family);
        // Only successes are counted; failure() lowers the target instead.
        if(mGroupsCreated==mGroupsToCreate){
            if(getView()!=null){
                getView().onGroupsCreated();
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A group that fails is taken out of the batch, so the view still hears once the rest
        // are made.
        mGroupsToCreate--;
        if (mGroupsCreated == mGroupsToCreate && getView() != null) {
            getView().onGroupsCreated();
        }
    }
}
