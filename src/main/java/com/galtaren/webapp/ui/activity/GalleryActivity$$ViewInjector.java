/*
 * Binds the gallery screen's views into GalleryActivity fields and wires four of them to the
 * activity's click handlers. inject runs once the layout is set, and reset clears the same nine
 * fields so the activity no longer holds the views.
 */
package com.galtaren.webapp.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.galtaren.webapp.R;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class GalleryActivity$$ViewInjector {
  /**
   * Each step looks up a required view by id in source, casts it to the field's type and stores it
   * on target. The quoted text names the field and the method, so a missing id can be reported by
   * name. A view of a different type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.galtaren.webapp.ui.activity.GalleryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etoolbar, "field 'mExtendedToolbar'");
    target.mExtendedToolbar = (ExtendedToolbar) view;
    view = finder.findRequiredView(source, R.id.crouton_container, "field 'croutonContainer'");
    target.croutonContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.photo_grid, "field 'gridview'");
    target.gridview = (StickyGridHeadersGridView) view;
    view = finder.findRequiredView(source, R.id.fab_photo, "field 'buttonPhoto' and method 'onClickLaunchPhotoIntent'");
    target.buttonPhoto = (FloatingActionButton) view;
    // The listener ignores the clicked view and calls the activity handler, so the handler works
    // with whatever state the activity holds when the tap happens.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickLaunchPhotoIntent();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_video, "field 'buttonVideo' and method 'onClickLaunchVideoIntent'");
    target.buttonVideo = (FloatingActionButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickLaunchVideoIntent();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_overlay, "field 'mFabOverlay' and method 'onClickFabOverlay'");
    target.mFabOverlay = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickFabOverlay();
        }
      });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.fab_trap, "field 'mFabTrap' and method 'onClickFab'");
    target.mFabTrap = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickFab();
        }
      });
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = (FloatingActionsMenu) view;
  }

  /**
   * Nulls exactly the fields that inject set; the click listeners stay attached to the views.
   */
  public static void reset(com.galtaren.webapp.ui.activity.GalleryActivity target) {
    target.mExtendedToolbar = null;
    target.croutonContainer = null;
    target.gridview = null;
    target.buttonPhoto = null;
    target.buttonVideo = null;
    target.mFabOverlay = null;
    target.toolbar = null;
    target.mFabTrap = null;
    target.fab = null;
  }
}
