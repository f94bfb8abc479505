/*
 * Binds the four views of a family dropdown row holder by resource id and later clears them. Each
 * lookup uses findRequiredView, so a row layout lacking any of these ids fails at inject time. The
 * description string names the field in that failure message.
 */
package com.galtaren.webapp.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class FamilySelectorDropdownAdapter$ViewHolder$$ViewInjector {
  /**
   * Each found view is cast to its field's exact widget type.
   */
  public static void inject(ButterKnife.Finder finder, final FamilySelectorDropdownAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'containerLayout'");
    target.containerLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.avatar_container, "field 'avatarContainerLayout'");
    target.avatarContainerLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.text_family_name, "field 'familyNameView'");
    target.familyNameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.notification_badge, "field 'notificationBadgeView'");
    target.notificationBadgeView = (android.widget.TextView) view;
  }

  /**
   * Nulls each bound view so the holder stops referencing them.
   */
  public static void reset(FamilySelectorDropdownAdapter.ViewHolder target) {
    target.containerLayout = null;
    target.avatarContainerLayout = null;
    target.familyNameView = null;
    target.notificationBadgeView = null;
  }
}
