/*
 * Binds the views of one family-member list row to the fields of
 * FamilyMemberArrayAdapter.ViewHolder, and sends clicks on the remove button to that holder's
 * removeFamilyMember. ButterKnife.inject, called in the holder's constructor with the row view,
 * leads here. reset clears the same six fields.
 */
package com.galtaren.webapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;
import com.galtaren.webapp.ui.view.AvatarView;

public class FamilyMemberArrayAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FamilyMemberArrayAdapter.ViewHolder target, Object source) {
    View view;
    // Each lookup requires the view to be present. The string names the field and method to report
    // if the id is missing from the row layout.
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.text_family_member_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_family_member_role, "field 'role'");
    target.role = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_family_member_email, "field 'email'");
    target.email = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (AvatarView) view;
    view = finder.findRequiredView(source, R.id.button_family_member_remove, "field 'buttonRemoveFamilyMember' and method 'removeFamilyMember'");
    target.buttonRemoveFamilyMember = (ImageView) view;
    // The listener captures the final target, so a click acts on this holder, which reads its
    // current mPosition at click time.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.removeFamilyMember();
        }
      });
  }

  public static void reset(FamilyMemberArrayAdapter.ViewHolder target) {
    // Only the fields that inject set are cleared. The click listener stays attached to the view.
    target.divider = null;
    target.name = null;
    target.role = null;
    target.email = null;
    target.avatar = null;
    target.buttonRemoveFamilyMember = null;
  }
}
