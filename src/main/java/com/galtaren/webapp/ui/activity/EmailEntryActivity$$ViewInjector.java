/*
 * Binds the email-entry screen's views to fields on EmailEntryActivity and routes their events to
 * its handler methods. inject must run after the activity's layout is in place so every lookup
 * finds its view, and reset clears the same four fields so the views are no longer referenced once
 * the activity is done with them.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class EmailEntryActivity$$ViewInjector {
  /**
   * Each view is looked up as required, so a layout missing any of the four ids fails here rather
   * than leaving a null field.
   */
  public static void inject(final ButterKnife.Finder finder, final EmailEntryActivity target, Object source) {
    View view;
    // The description string only names the field and method in the error raised when the view is
    // absent.
    view = finder.findRequiredView(source, R.id.button_check_email, "field 'mButtonCheckEmail' and method 'onClickButtonCheckEmail'");
    target.mButtonCheckEmail = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickButtonCheckEmail();
        }
      });
    // The editor listener passes on only the action id and key event, and its return value tells
    // the widget whether the action was consumed.
    view = finder.findRequiredView(source, R.id.input_email, "field 'mInputEmail' and method 'onEditorLogin'");
    target.mInputEmail = (AutoCompleteTextView) view;
    ((TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener()  {
        @Override
        public boolean onEditorAction(
          android.widget.TextView p0,
          int p1,
          android.view.KeyEvent p2
        ) {
          return target.onEditorLogin(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.text_followed_invite, "field 'mTextFollowedInvite' and method 'onClickTextFollowedInvite'");
    target.mTextFollowedInvite = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickTextFollowedInvite();
        }
      });
    // mTextSafe is bound as a field only, with no listener.
    view = finder.findRequiredView(source, R.id.text_safe, "field 'mTextSafe'");
    target.mTextSafe = (TextView) view;
  }

  /**
   * Clears exactly the fields inject assigned.
   */
  public static void reset(EmailEntryActivity target) {
    target.mButtonCheckEmail = null;
    target.mInputEmail = null;
    target.mTextFollowedInvite = null;
    target.mTextSafe = null;
  }
}
