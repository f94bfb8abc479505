/*
 * Binds the settings screen's views to the activity's fields by resource id and wires four of them
 * to click handlers; reset clears those same fields. inject must run after the layout exists,
 * because every lookup is required and a missing id fails the binding.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class GroupSettingsActivity$$ViewInjector {
  /**
   * Each lookup is required, so ButterKnife throws when the id is absent from source, and the
   * quoted text names the field and method in that error. Each cast assumes the layout's view type
   * matches the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.GroupSettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etoolbar, "field 'mExtendedToolbar'");
    target.mExtendedToolbar = (com.galtaren.webapp.ui.view.ExtendedToolbar) view;
    view = finder.findRequiredView(source, R.id.text_button_reset_invite, "field 'resetInviteView' and method 'onClickResetInviteLink'");
    target.resetInviteView = (android.widget.TextView) view;
    // The listener captures the final target, so a click calls straight into the activity's
    // handler; the clicked view argument is ignored.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickResetInviteLink();
        }
      });
    view = finder.findRequiredView(source, R.id.text_button_leave_group, "field 'leaveFamilyView' and method 'onClickLeaveFamily'");
    target.leaveFamilyView = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickLeaveFamily();
        }
      });
    view = finder.findRequiredView(source, R.id.text_button_group_invite, "field 'groupInviteView' and method 'onClickGroupInvite'");
    target.groupInviteView = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickGroupInvite();
        }
      });
    view = finder.findRequiredView(source, R.id.text_family_name, "field 'familyNameView'");
    target.familyNameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.edit_family_name_container, "field 'editFamilyNameView' and method 'onClickEditFamilyName'");
    // No cast is needed because the field is declared as a plain View, so the container may be any
    // view type.
    target.editFamilyNameView = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickEditFamilyName();
        }
      });
    view = finder.findRequiredView(source, R.id.crouton_container, "field 'croutonContainer'");
    target.croutonContainer = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls the seven bound fields; the click listeners set by inject stay attached to their views.
   */
  public static void reset(com.galtaren.webapp.ui.activity.GroupSettingsActivity target) {
    target.mExtendedToolbar = null;
    target.resetInviteView = null;
    target.leaveFamilyView = null;
    target.groupInviteView = null;
    target.familyNameView = null;
    target.editFamilyNameView = null;
    target.croutonContainer = null;
  }
}
