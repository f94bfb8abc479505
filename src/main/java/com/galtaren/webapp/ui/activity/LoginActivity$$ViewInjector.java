/*
 * Binds LoginActivity's password field and its login and forgotten-password buttons from a source,
 * and sends each view's events to the activity's handler methods; reset clears the one stored
 * field reference.
 */
package com.galtaren.webapp.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so the layout must
    // contain all three views.
    view = finder.findRequiredView(source, R.id.input_password, "field 'mInputPassword' and method 'onEditorLogin'");
    target.mInputPassword = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // The editor action id, not a view id, goes into onEditorLogin's first parameter, and
          // the returned flag tells the field whether the action was consumed.
          return target.onEditorLogin(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.button_login, "method 'onClickButtonLogin'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickButtonLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.button_forgotten_password, "method 'onClickForgotPassword'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickForgotPassword();
        }
      });
  }

  public static void reset(LoginActivity target) {
    target.mInputPassword = null;
  }
}
