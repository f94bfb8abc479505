/*
 * Binds RegisterActivity's five views by id and wires three of them to activity methods: clicks on
 * the register button, clicks on the already-registered text, and editor actions on the password
 * field. Each listener captures the final target, so events are forwarded to the activity that was
 * injected. reset nulls the fields but leaves those listeners on the views.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class RegisterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.RegisterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_register, "field 'mButtonRegister' and method 'onClickButtonRegister'");
    target.mButtonRegister = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickButtonRegister();
        }
      });
    view = finder.findRequiredView(source, R.id.input_name, "field 'mInputName'");
    target.mInputName = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.input_password, "field 'mInputPassword' and method 'onEditorRegister'");
    target.mInputPassword = (android.widget.EditText) view;
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(
          android.widget.TextView p0, 
          int p1, 
          android.view.KeyEvent p2
        ) {
          // Only the action id and the key event reach the activity. Its boolean is returned so
          // the framework knows whether the action was consumed.
          return target.onEditorRegister(p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.text_terms_and_conditions, "field 'mTextTermsAndConditions'");
    target.mTextTermsAndConditions = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.text_already_registered, "field 'mTextAlreadyRegistered' and method 'onClickTextAlreadyRegistered'");
    target.mTextAlreadyRegistered = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClickTextAlreadyRegistered();
        }
      });
  }

  public static void reset(com.galtaren.webapp.ui.activity.RegisterActivity target) {
    target.mButtonRegister = null;
    target.mInputName = null;
    target.mInputPassword = null;
    target.mTextTermsAndConditions = null;
    target.mTextAlreadyRegistered = null;
  }
}
