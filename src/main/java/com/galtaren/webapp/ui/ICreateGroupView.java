package com.galtaren.webapp.ui;

import com.galtaren.webapp.api.galtaren.model.Family;

/**
 * Reports group creation, passing the created Family on success.
 */
public interface ICreateGroupView extends IMvpView {

    void onCreateGroupSuccess(Family family);

    void onCreateGroupFailed();
}
