/*
 * Contract for joining a family through an invite the user received.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.invite.model.Invite;

public interface IInvitePresenter<V> extends IPresenter<V> {
    void joinFamily(Invite invite);
}
