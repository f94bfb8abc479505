/*
 * Finds the email field, reset button and progress layout of the reset-password screen by resource
 * id and stores them in the activity's fields, wiring the button's click to onClickReset. reset
 * sets the same three fields back to null.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class ResetPasswordActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.ResetPasswordActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_email_reset, "field 'resetPasswordEmail'");
    target.resetPasswordEmail = (AutoCompleteTextView) view;
    // The button is stored and also given a click listener. The listener calls back through
    // target, which is why that parameter is final.
    view = finder.findRequiredView(source, R.id.button_password_reset, "field 'passwordReset' and method 'onClickReset'");
    target.passwordReset = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onClickReset();
        }
      });
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'");
    target.progressLayout = (LinearLayout) view;
  }

  public static void reset(com.galtaren.webapp.ui.activity.ResetPasswordActivity target) {
    target.resetPasswordEmail = null;
    target.passwordReset = null;
    target.progressLayout = null;
  }
}
