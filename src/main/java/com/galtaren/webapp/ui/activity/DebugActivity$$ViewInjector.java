/*
 * Binds a DebugActivity's view fields and click or check handlers to views looked up through a
 * ButterKnife Finder, and can clear those fields again. inject looks up each required view by
 * resource id in source, casts it to the field's declared type and assigns it on the target. For
 * the two switches and three clickable views, inject also attaches listeners that forward to the
 * activity's handler methods. reset nulls the same fields. inject only succeeds once source holds
 * a layout with every listed id.
 */
package com.galtaren.webapp.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

/**
 * The field names and handler names used here must match the members declared in DebugActivity,
 * which are package-private so this class can reach them.
 */
public class DebugActivity$$ViewInjector {
  /**
   * The target is final because the anonymous listeners below capture it. The single view local is
   * reused, so each cast or listener applies to the lookup just before it.
   */
  public static void inject(ButterKnife.Finder finder, final DebugActivity target, Object source) {
    View view;
    // findRequiredView throws if the id is absent and puts the quoted description into the
    // message. A missing view therefore stops injection partway, leaving the remaining fields
    // unset.
    view = finder.findRequiredView(source, R.id.text_android_version, "field 'mTextAndroidVersion'");
    target.mTextAndroidVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_server, "field 'mTextServer'");
    target.mTextServer = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_user_id, "field 'mTextUserId'");
    target.mTextUserId = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_build_type, "field 'mTextBuildType'");
    target.mTextBuildType = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_build_number, "field 'mTextBuildNumber'");
    target.mTextBuildNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_device_token, "field 'mTextDeviceToken'");
    target.mTextDeviceToken = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_push_status, "field 'mTextPushStatus'");
    target.mTextPushStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_pusher_status, "field 'mTextPusherStatus'");
    target.mTextPusherStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_comment_queue_size, "field 'mTextQueueComments'");
    target.mTextQueueComments = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_image_queue_size, "field 'mTextQueueImages'");
    target.mTextQueueImages = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_story_queue_size, "field 'mTextQueueStories'");
    target.mTextQueueStories = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_video_queue_size, "field 'mTextQueueVideos'");
    target.mTextQueueVideos = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_user, "field 'mTextTableUsers'");
    target.mTextTableUsers = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_timeline, "field 'mTextTableTimelines'");
    target.mTextTableTimelines = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_family, "field 'mTextTableFamilies'");
    target.mTextTableFamilies = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_member, "field 'mTextTableFamilyMembers'");
    target.mTextTableFamilyMembers = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_notification, "field 'mTextTableNotifications'");
    target.mTextTableNotifications = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_story, "field 'mTextTableStories'");
    target.mTextTableStories = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_comment, "field 'mTextTableComments'");
    target.mTextTableComments = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_image, "field 'mTextTableImages'");
    target.mTextTableImages = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_table_video, "field 'mTextTableVideos'");
    target.mTextTableVideos = (TextView) view;
    // This description names both the field and the method because the switch is stored and also
    // gets a checked-change listener.
    view = finder.findRequiredView(source, R.id.switch_dspec_overlay, "field 'mSwitchDspecOverlay' and method 'onCheckChangeDspecOverlay'");
    // The view is cast to CompoundButton for the listener because setOnCheckedChangeListener is
    // declared there, and SwitchCompat inherits it.
    target.mSwitchDspecOverlay = (SwitchCompat) view;
    ((CompoundButton)view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // p1 is the new checked state and is passed straight through; the button argument p0 is
          // ignored.
          target.onCheckChangeDspecOverlay(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_precache, "field 'mSwitchPrecache' and method 'onCheckChangePrecache'");
    target.mSwitchPrecache = (SwitchCompat) view;
    ((CompoundButton)view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // This fires for every change of checked state, including ones made in code through
          // setChecked or toggle, not only for taps.
          target.onCheckChangePrecache(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.button_dump_database, "field 'mButtonManageDatabase' and method 'onClickManageDatabase'");
    // The id is button_dump_database, but the view is held as a LinearLayout, so the whole row is
    // the click target.
    target.mButtonManageDatabase = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickManageDatabase();
        }
      });
    // The two container views are not kept in fields; only their clicks are bound, and the
    // handlers toggle the matching switch.
    view = finder.findRequiredView(source, R.id.switch_dspec_overlay_container, "method 'onClickToggleDspecOverlay'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickToggleDspecOverlay();
        }
      });
    view = finder.findRequiredView(source, R.id.switch_precache_container, "method 'onClickTogglePrecache'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickTogglePrecache();
        }
      });
  }

  /**
   * reset clears all 24 fields that inject assigns. It leaves the listeners on the views, so the
   * views still reference the target through them.
   */
  public static void reset(DebugActivity target) {
    target.mTextAndroidVersion = null;
    target.mTextServer = null;
    target.mTextUserId = null;
    target.mTextBuildType = null;
    target.mTextBuildNumber = null;
    target.mTextDeviceToken = null;
    target.mTextPushStatus = null;
    target.mTextPusherStatus = null;
    target.mTextQueueComments = null;
    target.mTextQueueImages = null;
    target.mTextQueueStories = null;
    target.mTextQueueVideos = null;
    target.mTextTableUsers = null;
    target.mTextTableTimelines = null;
    target.mTextTableFamilies = null;
    target.mTextTableFamilyMembers = null;
    target.mTextTableNotifications = null;
    target.mTextTableStories = null;
    target.mTextTableComments = null;
    target.mTextTableImages = null;
    target.mTextTableVideos = null;
    target.mSwitchDspecOverlay = null;
    target.mSwitchPrecache = null;
    target.mButtonManageDatabase = null;
  }
}
