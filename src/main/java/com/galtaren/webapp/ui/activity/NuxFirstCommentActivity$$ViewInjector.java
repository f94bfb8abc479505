/*
 * Binds NuxFirstCommentActivity's comment image, comment text and begin button from a source, and
 * sends clicks on the image and the button to the activity; reset clears all three field
 * references.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class NuxFirstCommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NuxFirstCommentActivity target, Object source) {
    View view;
    // findRequiredView fails with the description if an id is missing from the layout.
    view = finder.findRequiredView(source, R.id.image_comment, "field 'mImageComment' and method 'onClickImageComment'");
    target.mImageComment = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickImageComment();
        }
      });
    // The text view is only stored; it gets no listener.
    view = finder.findRequiredView(source, R.id.text_comment, "field 'mTextComment'");
    target.mTextComment = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_begin, "field 'mButtonBegin' and method 'onClickButtonBegin'");
    target.mButtonBegin = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickButtonBegin();
        }
      });
  }

  public static void reset(NuxFirstCommentActivity target) {
    // Nulls the views so the activity holds no references to them after reset.
    target.mImageComment = null;
    target.mTextComment = null;
    target.mButtonBegin = null;
  }
}
