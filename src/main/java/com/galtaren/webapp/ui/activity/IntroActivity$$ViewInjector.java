/*
 * Binds IntroActivity's begin button, walkthrough video and caption text from the layout into its
 * fields, and routes taps on the button to onClickButtonBegin. inject must run after the
 * activity's content view is set, because it looks the views up there; reset clears the same three
 * fields.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

/** Injector for com.galtaren.webapp.ui.activity.IntroActivity */
public class IntroActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.IntroActivity target, Object source) {
    View view;
    // findRequiredView is given a description that names the field and the click method, so that
    // an error raised for a missing button identifies what needed it.
    view = finder.findRequiredView(source, R.id.button_begin, "field 'mButtonContinue' and method 'onClickButtonBegin'");
    target.mButtonContinue = (Button) view;
    // The listener keeps a reference to the final target, so a tap calls the activity's handler
    // directly and ignores the clicked view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickButtonBegin();
        }
      });
    target.mVideoWalkthrough = (VideoView) finder.findRequiredView(source, R.id.video_walkthrough, "field 'mVideoWalkthrough'");
    view = finder.findRequiredView(source, R.id.text_walkthrough_title, "field 'mTextWalkthroughTitle'");
    target.mTextWalkthroughTitle = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject assigned, so the activity no longer holds these views.
   */
  public static void reset(com.galtaren.webapp.ui.activity.IntroActivity target) {
    target.mButtonContinue = null;
    target.mVideoWalkthrough = null;
    target.mTextWalkthroughTitle = null;
  }
}
