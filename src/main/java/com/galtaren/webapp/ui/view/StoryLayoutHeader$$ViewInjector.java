/*
 * Binds the story header's child views to the fields of a StoryLayoutHeader and clears them again.
 * inject looks up each view by resource id in the given source, casts it to the field's type and
 * assigns it. reset sets the same eleven fields back to null.
 */
package com.galtaren.webapp.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

/**
 * View injector for {@link StoryLayoutHeader}
 *
 */
public class StoryLayoutHeader$$ViewInjector {
  /**
   * Each lookup is required: findRequiredView is given a description naming the field (and the
   * click method for the actions button) so that a missing id can be reported. The source object
   * is whatever the caller passes, which for StoryLayoutHeader is the recycled list row, not the
   * header itself.
   */
  public static void inject(ButterKnife.Finder finder, final StoryLayoutHeader target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.story_attachments, "field 'attachments'");
    target.attachments = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.story_header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_timestamp, "field 'timestamp'");
    target.timestamp = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_body, "field 'body'");
    target.body = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (AvatarView) view;
    view = finder.findRequiredView(source, R.id.button_story_actions, "field 'buttonStoryActions' and method 'onClickShowStoryActions'");
    target.buttonStoryActions = (ImageView) view;
    // The actions button gets the only click listener bound here; it forwards the clicked view to
    // target.onClickShowStoryActions, which opens the story actions popup.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClickShowStoryActions(view);
        }
      });
    view = finder.findRequiredView(source, R.id.story_body_divider, "field 'bodyDivider'");
    target.bodyDivider = view;
    view = finder.findRequiredView(source, R.id.spinner_posting, "field 'spinnerPosting'");
    target.spinnerPosting = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.post_success_icon, "field 'iconPostSuccess'");
    target.iconPostSuccess = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_error_icon, "field 'iconPostError'");
    target.iconPostError = (ImageView) view;
  }

  /**
   * Clears exactly the eleven fields assigned in inject, so the target no longer holds its bound
   * views.
   */
  public static void reset(StoryLayoutHeader target) {
    target.attachments = null;
    target.header = null;
    target.title = null;
    target.timestamp = null;
    target.body = null;
    target.avatar = null;
    target.buttonStoryActions = null;
    target.bodyDivider = null;
    target.spinnerPosting = null;
    target.iconPostSuccess = null;
    target.iconPostError = null;
  }
}
