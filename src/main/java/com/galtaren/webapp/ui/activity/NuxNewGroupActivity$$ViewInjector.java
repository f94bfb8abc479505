/*
 * Wires NuxNewGroupActivity to its layout. inject looks up each required view in source through
 * the ButterKnife finder, casts it and stores it in the activity's package-visible field, then
 * hooks editor and click listeners that forward to the activity's handler methods. reset clears
 * those fields again.
 */
package com.galtaren.webapp.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class NuxNewGroupActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NuxNewGroupActivity target, Object source) {
    View view;
    // The description string only shows up in the finder's error when the id is absent, so a
    // layout without one of these ids fails here rather than later.
    view = finder.findRequiredView(source, R.id.input_group_one, "field 'mInputGroupOne'");
    target.mInputGroupOne = (EditText) view;
    view = finder.findRequiredView(source, R.id.input_group_two, "field 'mInputGroupTwo' and method 'onEditorCreateGroup'");
    target.mInputGroupTwo = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // Only the action id and key event reach the activity. Its boolean becomes the
          // listener's result, telling the TextView whether the action was consumed.
          return target.onEditorCreateGroup(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.text_later, "field 'mTextLater' and method 'onClickTextLater'");
    target.mTextLater = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickTextLater();
        }
      });
    view = finder.findRequiredView(source, R.id.button_next, "field 'mButtonNext' and method 'onClickButtonNext'");
    target.mButtonNext = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickButtonNext();
        }
      });
  }

  /**
   * Only the view fields are nulled; the listeners set in inject stay on the views.
   */
  public static void reset(NuxNewGroupActivity target) {
    target.mInputGroupOne = null;
    target.mInputGroupTwo = null;
    target.mTextLater = null;
    target.mButtonNext = null;
  }
}
