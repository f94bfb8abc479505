package com.galtaren.webapp.ui;

import com.galtaren.webapp.api.galtaren.model.User;

/**
 * Callbacks for an account screen: choosing and showing the avatar, user details and flags, email
 * and password results, account deletion, logout, the premium upgrade path, and editing the
 * display name. As an IMvpView it also carries the presenter lifecycle hooks and a Context.
 */
public interface IAccountView extends IMvpView {

  void onClickAvatar();

  void launchNewImageIntent();

  void launchImagePickIntent();

  void toggleUploadSetting(boolean premiumAllowed);

  void displayAvatar(String url);

  void displayFlags(boolean permanent_filter, boolean error_messages, boolean premium);

  void displayUserDetails(String name, String email);

  void displayEmailUpdateSuccess();

  void displayEmailInvalid(String email);

  void displayPasswordIncorrect(String message);

  void onResetPasswordSuccess();

  void onResetPasswordFailed();

  void launchPremiumAccountIntent();

  void displayDeleteConfirmation();

  void showDeleteProgressDialog();

  void hideDeleteProgressDialog();

  void onDeleteSuccess();

  void onDeleteFailure();

  void displayLogoutConfirmation();

  void onLogoutSuccess();

  void displayPremiumBanner(User user);

  /**
   * Overload of displayAvatar(String) that also receives initials.
   */
  void displayAvatar(String url, String initials);

  void displayNameEditor(String name);

  void displayNameEditError(String message);

  void displayHighResDialog();

  void dismissNameEditor();
}
