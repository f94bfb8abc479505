/*
 * Wires a StoryLayoutReply's seven view fields from a source view. Each required view is looked up
 * by id, cast and stored, and three of them also get listeners that forward to methods on the
 * target. reset nulls the same seven fields, so the target holds no references to those views
 * until inject runs again.
 */
package com.galtaren.webapp.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class StoryLayoutReply$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StoryLayoutReply target, Object source) {
    View view;
    // Each lookup fails with a message naming the field when the id is absent from source, so
    // every one of these ids must exist in the layout passed in.
    view = finder.findRequiredView(source, R.id.story_emoticon, "field 'mEmoticonLayout'");
    target.mEmoticonLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.container_emoticon, "field 'mEmoticonContainer'");
    target.mEmoticonContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.story_comment, "field 'mCommentView'");
    target.mCommentView = view;
    view = finder.findRequiredView(source, R.id.edit_comment, "field 'mEditTextComment' and method 'onTextChangedCommentToggleSubmitVisibility'");
    target.mEditTextComment = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedCommentToggleSubmitVisibility(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.button_comment, "field 'mButtonComment'");
    target.mButtonComment = (Button) view;
    view = finder.findRequiredView(source, R.id.button_pick_emoticon, "field 'mButtonPickEmoticon' and method 'onClickRevealEmoticons'");
    target.mButtonPickEmoticon = (Button) view;
    // Clicking the picker button swaps the comment row for the emoticon row on the target.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickRevealEmoticons();
        }
      });
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'mButtonCancelPickEmoticon' and method 'onClickHideEmoticons'");
    target.mButtonCancelPickEmoticon = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickHideEmoticons();
        }
      });
  }

  /**
   * Call once the views are no longer used, so the target does not keep them alive.
   */
  public static void reset(StoryLayoutReply target) {
    target.mEmoticonLayout = null;
    target.mEmoticonContainer = null;
    target.mCommentView = null;
    target.mEditTextComment = null;
    target.mButtonComment = null;
    target.mButtonPickEmoticon = null;
    target.mButtonCancelPickEmoticon = null;
  }
}
