/*
 * Static factory that hands each screen its presenter behind that screen's interface type. Every
 * getter except getNuxPresenter builds a new instance on each call, so two callers never receive
 * the same object.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.nux.NuxPresenter;

public class PresenterRegistry {

    public static IAccountPresenter getAccountPresenter(){
        return new AccountPresenter();
    }

    public static ICheckEmailPresenter getCheckEmailPresenter(){
        return new CheckEmailPresenter();
    }

    public static ICreateGroupPresenter getCreateGroupPresenter(){
        return new CreateGroupPresenter();
    }

    public static IInviteInfoPresenter getInviteInfoPresenter(){
        return new InviteInfoPresenter();
    }

    public static IInvitePresenter getInvitePresenter(){
        return new InvitePresenter();
    }

    public static ILoginPresenter getLoginPresenter(){
        return new LoginPresenter();
    }

    public static IPremiumAccountPresenter getPremiumAccountPresenter(){
        return new PremiumAccountPresenter();
    }

    public static IRegistrationPresenter getRegistrationPresenter(){
        return new RegistrationPresenter();
    }

    public static IResetPasswordPresenter getResetPasswordPresenter(){
        return new ResetPasswordPresenter();
    }

    public static IAvatarConfigurationPresenter getAvatarConfigurationPresenter() {
        return new AvatarConfigurationPresenter();
    }

    public static INewGroupsPresenter getNewGroupsPresenter(){
        return new NewGroupsPresenter();
    }

    public static NuxPresenter getNuxPresenter() {
        // This one returns whatever NuxPresenter.getInstance() gives, so repeated calls may share
        // one presenter and its state.
        return NuxPresenter.getInstance();
    }
}
