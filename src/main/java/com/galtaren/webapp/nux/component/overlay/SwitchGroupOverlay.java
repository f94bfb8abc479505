/*
 * Builds an overlay component whose dialog is a new SwitchGroupsOverlayView for the given context,
 * tagged with INuxOverlayViewHolder; anchor stays null and progress 0.
 */
package com.galtaren.webapp.nux.component.overlay;

import android.content.Context;

import com.galtaren.webapp.nux.INuxOverlayViewHolder;
import com.galtaren.webapp.ui.view.SwitchGroupsOverlayView;

public class SwitchGroupOverlay {

  public static IOverlay newInstance(final Context context) {
    return new NuxOverlayComponent.Builder()
        .setOverlayView(new SwitchGroupsOverlayView(context))
        .setViewHolderInterface(INuxOverlayViewHolder.class)
        .build();
  }

}
