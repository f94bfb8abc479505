/*
 * Binds NuxSetAvatarActivity's five views through the ButterKnife finder. Each is looked up by id
 * in source, cast to its field type and stored. The add-avatar container and the 'later' text get
 * click listeners that call the activity's handlers. reset nulls all five fields.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;
import com.galtaren.webapp.ui.view.FamilyMemberView;

public class NuxSetAvatarActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NuxSetAvatarActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_add_avatar, "field 'mButtonAddAvatar' and method 'onClickButtonAddAvatar'");
    // The add-avatar control is a LinearLayout, so the whole row takes the click. A layout where
    // this id is another view type fails on the cast.
    target.mButtonAddAvatar = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickButtonAddAvatar();
        }
      });
    view = finder.findRequiredView(source, R.id.image_percentage, "field 'mPercentageImageView'");
    target.mPercentageImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_percentage, "field 'mTextPercentage'");
    target.mTextPercentage = (TextView) view;
    // The member view is a custom FamilyMemberView; the activity fills it with the user's name.
    view = finder.findRequiredView(source, R.id.view_member, "field 'mMemberView'");
    target.mMemberView = (FamilyMemberView) view;
    view = finder.findRequiredView(source, R.id.text_later, "field 'mTextLater' and method 'onClickTextLater'");
    target.mTextLater = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickTextLater();
        }
      });
  }

  public static void reset(NuxSetAvatarActivity target) {
    target.mButtonAddAvatar = null;
    target.mPercentageImageView = null;
    target.mTextPercentage = null;
    target.mMemberView = null;
    target.mTextLater = null;
  }
}
