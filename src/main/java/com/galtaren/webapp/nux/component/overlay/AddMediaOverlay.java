/*
 * Builds an overlay component around a new AttachMediaOverlayView dialog for the given context,
 * tagged with INuxOverlayViewHolder; the anchor stays null and progress stays 0.
 */
package com.galtaren.webapp.nux.component.overlay;

import android.content.Context;

import com.galtaren.webapp.nux.INuxOverlayViewHolder;
import com.galtaren.webapp.ui.view.AttachMediaOverlayView;

public class AddMediaOverlay {

  public static IOverlay newInstance(final Context context) {
    return new NuxOverlayComponent.Builder()
        .setOverlayView(new AttachMediaOverlayView(context))
        .setViewHolderInterface(INuxOverlayViewHolder.class)
        .build();
  }

}
