package com.galtaren.webapp.ui;

/**
 * Reports success or failure of joining through an invite.
 */
public interface IInviteView extends IMvpView {
    void onInviteJoinSuccess();

    void onInviteJoinFailed();
}
