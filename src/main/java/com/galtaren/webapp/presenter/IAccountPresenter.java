/*
 * Contract between the account settings view and its presenter. The getters push current user data
 * to the view, the update and toggle methods change it, and the rest run account actions such as
 * logout, deletion, password reset and data export.
 */
package com.galtaren.webapp.presenter;

import com.galtaren.webapp.api.galtaren.model.User;

public interface IAccountPresenter<V> extends IPresenter<V> {
    User getUser();

    void getUserDetails();

    void getUserAvatar();

    void getSettingFlags();

    void getUserSubscription();

    void updateUser(User user);

    void updateAvatar(String avatarUri);

    void updateEmail(String email, String password);

    void updateName(String name);

    void toggleNotificationsMobile(boolean value);

    void toggleNotificationsEmail(boolean value);

    void toggleHighResUploads(boolean wifiOnly);

    void logout();

    void deleteAccount(String password);

    void resetPassword();

    void exportData();
}
