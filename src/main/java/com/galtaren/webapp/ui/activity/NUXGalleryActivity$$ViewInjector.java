/*
 * Looks up each required view of a NUXGalleryActivity in the given source and stores it in the
 * matching field of the target. It also wires click listeners that forward to four target methods:
 * onClickFabOverlay, onClickLaunchPhotoIntent, onClickLaunchVideoIntent and onClickFab. reset
 * clears the same eight fields so the views can be released.
 */
package com.galtaren.webapp.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.galtaren.webapp.R;
import com.galtaren.webapp.ui.view.ExtendedToolbar;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class NUXGalleryActivity$$ViewInjector {
  /**
   * The quoted descriptions only label the field and method if a view lookup fails. Each view is
   * cast to the field's declared type, so a layout element of another class fails here rather than
   * later.
   */
  public static void inject(ButterKnife.Finder finder, final NUXGalleryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crouton_container, "field 'croutonContainer'");
    target.croutonContainer = (LinearLayout) view;
    // The overlay is both stored and made clickable, and its taps go to onClickFabOverlay, which
    // hides it again.
    view = finder.findRequiredView(source, R.id.fab_overlay, "field 'mFabOverlay' and method 'onClickFabOverlay'");
    target.mFabOverlay = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClickFabOverlay();
        }
      });
    target.gridview = (StickyGridHeadersGridView) finder.findRequiredView(source, R.id.photo_grid, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.fab_photo, "field 'buttonPhoto' and method 'onClickLaunchPhotoIntent'");
    target.buttonPhoto = (FloatingActionButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClickLaunchPhotoIntent();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_video, "field 'buttonVideo' and method 'onClickLaunchVideoIntent'");
    target.buttonVideo = (FloatingActionButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClickLaunchVideoIntent();
        }
      });
    target.mExtendedToolbar = (ExtendedToolbar) finder.findRequiredView(source, R.id.etoolbar, "field 'mExtendedToolbar'");
    // The transparent trap layout around the menu button receives taps and forwards them to
    // onClickFab.
    view = finder.findRequiredView(source, R.id.fab_trap, "field 'mFabTrap' and method 'onClickFab'");
    target.mFabTrap = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.onClickFab();
        }
      });
    target.fab = (FloatingActionsMenu) finder.findRequiredView(source, R.id.fab, "field 'fab'");
  }

  /**
   * Nulls exactly the fields that inject assigns, so the target holds no stale view references
   * after reset.
   */
  public static void reset(NUXGalleryActivity target) {
    target.croutonContainer = null;
    target.mFabOverlay = null;
    target.gridview = null;
    target.buttonPhoto = null;
    target.buttonVideo = null;
    target.mExtendedToolbar = null;
    target.mFabTrap = null;
    target.fab = null;
  }
}
