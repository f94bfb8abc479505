/*
 * Binds NewGroupActivity's group-name field and create-group button from a source, and sends the
 * field's editor actions and the button's clicks to the activity; reset clears the stored field.
 */
package com.galtaren.webapp.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class NewGroupActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewGroupActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_group_name, "field 'mInputGroupName' and method 'onEditorCreateGroup'");
    target.mInputGroupName = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // Passes the editor action id as onEditorCreateGroup's first argument and returns its
          // consumed flag to the field.
          return target.onEditorCreateGroup(p1, p2);
        }
      });
    // The create-group button is wired to onClickButtonRegister, which starts registration.
    view = finder.findRequiredView(source, R.id.button_create_group, "method 'onClickButtonRegister'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickButtonRegister();
        }
      });
  }

  public static void reset(NewGroupActivity target) {
    target.mInputGroupName = null;
  }
}
