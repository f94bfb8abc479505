/*
 * Contract for loading a family invite's details from its token.
 */
package com.galtaren.webapp.presenter;

public interface IInviteInfoPresenter<V> extends IPresenter<V> {
    void getInviteInfo(String familyInviteToken);
}
