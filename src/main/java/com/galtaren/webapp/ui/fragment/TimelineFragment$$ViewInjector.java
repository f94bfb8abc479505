/*
 * Finds twenty-four views of the timeline screen in source by resource id and stores each one in a
 * field of the TimelineFragment target. It also attaches four click listeners and one text watcher
 * that forward to methods on the target. reset later sets every one of those fields back to null.
 * Each lookup is a required one, so a view missing from the layout makes inject fail at that
 * point. Fields assigned before the failing lookup keep their views.
 */
package com.galtaren.webapp.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.galtaren.webapp.ui.view.NewContentView;

public class TimelineFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.fragment.TimelineFragment target, Object source) {
    View view;
    // This list uses the platform id android.R.id.list, not an app id. The view is cast to
    // TimelineListView, so the layout must hold that type under this id or the cast throws.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (com.galtaren.webapp.ui.view.TimelineListView) view;
    // From here on, app ids are written with their full R class path because R is not imported in
    // this file.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.fab, "field 'mFabButton'");
    target.mFabButton = (com.melnykov.fab.FloatingActionButton) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.timeline_progress, "field 'mLayoutTimelineProgress'");
    target.mLayoutTimelineProgress = (LinearLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.timeline_progress_message, "field 'mTextViewProgress'");
    target.mTextViewProgress = (TextView) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.sliding_layout_post_ideas, "field 'slidingPostIdeasPanel'");
    target.slidingPostIdeasPanel = (com.sothree.slidinguppanel.SlidingUpPanelLayout) view;
    // The cancel button is stored and wired to onClickCancelPost. Each listener captures target,
    // which is why the parameter is final.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.button_cancel, "field 'cancelButton' and method 'onClickCancelPost'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onClickCancelPost();
        }
      });
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.list_container, "field 'listContainerLayout'");
    target.listContainerLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.submit_layout, "field 'submitLayout'");
    target.submitLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.composer_panel, "field 'composePanel'");
    target.composePanel = (LinearLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.crouton_container, "field 'croutonContainer'");
    target.croutonContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.selected_photos_layout, "field 'selectedPhotosLayout'");
    target.selectedPhotosLayout = (LinearLayout) view;
    // The horizontal scroll view under selected_photos_container is stored in the field hsv.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.selected_photos_container, "field 'hsv'");
    target.hsv = (HorizontalScrollView) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.button_attachment, "field 'attachmentButton' and method 'onClickLaunchGallery'");
    target.attachmentButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onClickLaunchGallery();
        }
      });
    // The view with id button_submit goes into postToButton, and its click calls
    // onClickRevealPostPanel, not a submit method.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.button_submit, "field 'postToButton' and method 'onClickRevealPostPanel'");
    target.postToButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onClickRevealPostPanel();
        }
      });
    // The post editor is stored as an EditText, and its text changes are forwarded to
    // onTextChangedPostEditText.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.edit_new_post, "field 'newPostEditText' and method 'onTextChangedPostEditText'");
    target.newPostEditText = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void onTextChanged(
          CharSequence p0, 
          int p1, 
          int p2, 
          int p3) {
          // Only onTextChanged forwards, once per change. The CharSequence is cast to Editable
          // before the call, and beforeTextChanged and afterTextChanged do nothing.
          target.onTextChangedPostEditText((Editable) p0);
        }
        @Override public void beforeTextChanged(
          CharSequence p0, 
          int p1, 
          int p2, 
          int p3) {
        }
        @Override public void afterTextChanged(
          Editable p0) {
        }
      });
    // Two separate NewContentView instances, one for the top and one for the bottom, each go into
    // its own field.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.new_content_top, "field 'newContentViewTop'");
    target.newContentViewTop = (NewContentView) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.new_content_bottom, "field 'newContentViewBottom'");
    target.newContentViewBottom = (NewContentView) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.tooltip, "field 'tooltipView'");
    target.tooltipView = (ToolTipRelativeLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.family_bar_container, "field 'familyBarContainer'");
    target.familyBarContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.post_ideas_list, "field 'postIdeasList'");
    target.postIdeasList = (ListView) view;
    // The button_post view goes into btnPostStory, and its click calls onClickPostStory. This is
    // the fourth and last click listener bound here.
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.button_post, "field 'btnPostStory' and method 'onClickPostStory'");
    target.btnPostStory = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onClickPostStory();
        }
      });
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.empty_list_container, "field 'emptyListContainer'");
    target.emptyListContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.composer_panel_overlay, "field 'layoutPanelOverlay'");
    target.layoutPanelOverlay = (LinearLayout) view;
    view = finder.findRequiredView(source, com.galtaren.webapp.R.id.composer_panel_overlay_ideas, "field 'layoutPanelIdeasOverlay'");
    target.layoutPanelIdeasOverlay = (LinearLayout) view;
  }

  /**
   * Clears the same twenty-four fields that inject set, in the same order. The listeners and the
   * text watcher added by inject are not removed; only the target's references to the views are
   * dropped.
   */
  public static void reset(com.galtaren.webapp.ui.fragment.TimelineFragment target) {
    target.mListView = null;
    target.mFabButton = null;
    target.mLayoutTimelineProgress = null;
    target.mTextViewProgress = null;
    target.slidingPostIdeasPanel = null;
    target.cancelButton = null;
    target.listContainerLayout = null;
    target.submitLayout = null;
    target.composePanel = null;
    target.croutonContainer = null;
    target.selectedPhotosLayout = null;
    target.hsv = null;
    target.attachmentButton = null;
    target.postToButton = null;
    target.newPostEditText = null;
    target.newContentViewTop = null;
    target.newContentViewBottom = null;
    target.tooltipView = null;
    target.familyBarContainer = null;
    target.postIdeasList = null;
    target.btnPostStory = null;
    target.emptyListContainer = null;
    target.layoutPanelOverlay = null;
    target.layoutPanelIdeasOverlay = null;
  }
}
