/*
 * Binds the views of the account screen to AccountActivity fields and routes their click and
 * checked-change events to its handler methods. inject looks up each view by id in source through
 * the Finder, casts it to the field's type and stores it on target. For interactive rows it also
 * attaches a listener that only forwards to a no-argument handler on target. The two switch
 * listeners discard isChecked, so the handlers read the switch state themselves. reset nulls the
 * stored references but leaves the listeners attached.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class AccountActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so each id here must exist in the layout that source
   * holds. The text argument names the field and method the view was meant for and describes the
   * view when the lookup fails. The casts assume the layout's widget types match; for example,
   * container_avatar must be a LinearLayout, or a ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.AccountActivity target, Object source) {
    View view;
    // The one view variable is reused for every lookup; each listener captures target rather than
    // view, so reassigning view does not change listeners already attached.
    view = finder.findRequiredView(source, R.id.edit_name_container, "field 'mLayoutContainerName' and method 'onClickName'");
    target.mLayoutContainerName = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickName();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_email_container, "field 'mLayoutContainerEmail' and method 'onClickEmail'");
    target.mLayoutContainerEmail = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickEmail();
        }
      });
    // The avatar container gets no listener here; the activity attaches its own click handling to
    // the AvatarView it adds inside this container.
    view = finder.findRequiredView(source, R.id.container_avatar, "field 'mLayoutContainerAvatar'");
    target.mLayoutContainerAvatar = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.edit_notifications_mobile_container, "field 'mLayoutContainerNotificationsMobile' and method 'onClickToggleMobileNotifications'");
    target.mLayoutContainerNotificationsMobile = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickToggleMobileNotifications();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_notifications_email_container, "field 'mLayoutContainerNotificationsEmail' and method 'onClickToggleEmailNotifications'");
    target.mLayoutContainerNotificationsEmail = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickToggleEmailNotifications();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_highres_upload_container, "field 'mLayoutContainerHighresUploads' and method 'onClickToggleHighResUploads'");
    target.mLayoutContainerHighresUploads = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickToggleHighResUploads();
        }
      });
    view = finder.findRequiredView(source, R.id.logout_container, "field 'mLayoutContainerLogout' and method 'onClickLogout'");
    target.mLayoutContainerLogout = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickLogout();
        }
      });
    view = finder.findRequiredView(source, R.id.delete_container, "field 'mLayoutContainerDelete' and method 'onClickDeleteAccount'");
    target.mLayoutContainerDelete = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickDeleteAccount();
        }
      });
    // Both crouton containers are stored only as hosts for messages, with no handlers bound. The
    // top one is passed to setCroutonContainer, and the bottom one is used for the email-change
    // confirmation.
    view = finder.findRequiredView(source, R.id.crouton_container, "field 'mCroutonContainerTop'");
    target.mCroutonContainerTop = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.crouton_container_bottom, "field 'mCroutonContainerBottom'");
    target.mCroutonContainerBottom = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.premium_banner, "field 'mPremiumBanner'");
    target.mPremiumBanner = (com.galtaren.webapp.ui.view.PremiumBanner) view;
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.text_email, "field 'mTextEmail'");
    target.mTextEmail = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.switch_notifications_mobile, "field 'mSwitchNotificationMobile' and method 'onToggleNotificationsMobile'");
    // The listener fires on every change of checked state, including changes made from code by
    // toggle or setChecked, so onToggleNotificationsMobile runs for user taps and programmatic
    // updates alike.
    target.mSwitchNotificationMobile = (android.support.v7.widget.SwitchCompat) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          target.onToggleNotificationsMobile();
        }
      });
    view = finder.findRequiredView(source, R.id.switch_notifications_email, "field 'mSwitchNotificationEmail' and method 'onToggleNotificationsEmail'");
    target.mSwitchNotificationEmail = (android.support.v7.widget.SwitchCompat) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          target.onToggleNotificationsEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.highres_upload_option, "field 'mTextHighResOption'");
    target.mTextHighResOption = (android.widget.TextView) view;
    // export_data_container and reset_password_container are bound only to methods and kept in no
    // field, which is why reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.export_data_container, "method 'onClickExportData'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickExportData();
        }
      });
    view = finder.findRequiredView(source, R.id.reset_password_container, "method 'onClickResetPassword'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickResetPassword();
        }
      });
  }
  /**
   * Clears the same sixteen fields inject assigned, so the activity no longer holds the views;
   * listeners set by inject stay on the views and still reference target.
   */
  public static void reset(com.galtaren.webapp.ui.activity.AccountActivity target) {
    target.mLayoutContainerName = null;
    target.mLayoutContainerEmail = null;
    target.mLayoutContainerAvatar = null;
    target.mLayoutContainerNotificationsMobile = null;
    target.mLayoutContainerNotificationsEmail = null;
    target.mLayoutContainerHighresUploads = null;
    target.mLayoutContainerLogout = null;
    target.mLayoutContainerDelete = null;
    target.mCroutonContainerTop = null;
    target.mCroutonContainerBottom = null;
    target.mPremiumBanner = null;
    target.mTextName = null;
    target.mTextEmail = null;
    target.mSwitchNotificationMobile = null;
    target.mSwitchNotificationEmail = null;
    target.mTextHighResOption = null;
  }
}
