package com.galtaren.webapp.ui;

import com.galtaren.webapp.api.galtaren.model.FamilyInvite;

/**
 * View that shows the details of one FamilyInvite.
 */
public interface IInviteInfoView extends IMvpView {

  void displayInvite(FamilyInvite invite);
}
