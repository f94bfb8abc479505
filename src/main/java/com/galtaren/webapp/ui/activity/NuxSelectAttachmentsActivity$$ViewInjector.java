/*
 * Binds the begin button of NuxSelectAttachmentsActivity. inject fetches it through the
 * ButterKnife finder, stores it in mButtonBegin and makes clicks call onClickButtonBegin. reset
 * nulls the field but leaves the listener on the view.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class NuxSelectAttachmentsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NuxSelectAttachmentsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_begin, "field 'mButtonBegin' and method 'onClickButtonBegin'");
    target.mButtonBegin = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickButtonBegin();
        }
      });
  }

  public static void reset(NuxSelectAttachmentsActivity target) {
    target.mButtonBegin = null;
  }
}
