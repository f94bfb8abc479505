/*
 * Binds the invite screen's views to fields of an InviteActivity and wires three clicks and one
 * editor action to its handler methods. Each view is looked up by resource id through the given
 * Finder from the source object. inject needs the layout holding every one of these ids to be in
 * place, since each lookup is required. reset later clears the same fields.
 */
package com.galtaren.webapp.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

import org.apmem.tools.layouts.FlowLayout;

// Generated code from Butter Knife. Do not modify!
public class InviteActivity$$ViewInjector {
  /**
   * Each view is found, cast to the field's declared type and stored on target. A view of another
   * type fails the cast. An absent id fails findRequiredView, whose text names the field and
   * method for its error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.InviteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_check_email, "field 'mButtonCheckEmail' and method 'onClickButtonCheckEmail'");
    target.mButtonCheckEmail = (Button) view;
    // The listener ignores the clicked view and calls the handler with no arguments, so the
    // handler cannot tell which view fired it.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickButtonCheckEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.button_join_invite, "field 'mButtonJoinGroup' and method 'onClickButtonJoinInvite'");
    target.mButtonJoinGroup = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickButtonJoinInvite();
        }
      });
    view = finder.findRequiredView(source, R.id.input_email, "field 'mInputEmail' and method 'onEditorLogin'");
    target.mInputEmail = (AutoCompleteTextView) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          // Only the action id and key event reach onEditorLogin. Its boolean is returned
          // unchanged, so the editor treats the action as consumed only when the activity returns
          // true.
          return target.onEditorLogin(p1, p2);
        }
      });
    // From here on the views only get fields and no listener, except text_no_thanks, which gets a
    // click handler.
    view = finder.findRequiredView(source, R.id.layout_family_members, "field 'mLayoutFamilyMembers'");
    target.mLayoutFamilyMembers = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.layout_progress, "field 'mLayoutProgress'");
    target.mLayoutProgress = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_photo_collage, "field 'mLayoutPhotoCollage'");
    target.mLayoutPhotoCollage = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.image_family_photo_a, "field 'mImagePhotoA'");
    target.mImagePhotoA = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_family_photo_b, "field 'mImagePhotoB'");
    target.mImagePhotoB = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_family_photo_c, "field 'mImagePhotoC'");
    target.mImagePhotoC = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_invite_message, "field 'mTextInviteMessage'");
    target.mTextInviteMessage = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_no_thanks, "field 'mTextNoThanks' and method 'onClickTextNoThanks'");
    target.mTextNoThanks = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickTextNoThanks();
        }
      });
    view = finder.findRequiredView(source, R.id.text_safe, "field 'mTextSafe'");
    target.mTextSafe = (TextView) view;
  }

  /**
   * Sets all twelve injected fields to null so the activity stops holding the views. Listeners set
   * by inject stay attached to the views.
   */
  public static void reset(com.galtaren.webapp.ui.activity.InviteActivity target) {
    target.mButtonCheckEmail = null;
    target.mButtonJoinGroup = null;
    target.mInputEmail = null;
    target.mLayoutFamilyMembers = null;
    target.mLayoutProgress = null;
    target.mLayoutPhotoCollage = null;
    target.mImagePhotoA = null;
    target.mImagePhotoB = null;
    target.mImagePhotoC = null;
    target.mTextInviteMessage = null;
    target.mTextNoThanks = null;
    target.mTextSafe = null;
  }
}
