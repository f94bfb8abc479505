/*
 * Component contract for an overlay: a Dialog to show, an optional anchor and a Class naming the
 * view holder interface, each readable and replaceable.
 */
package com.galtaren.webapp.nux.component.overlay;

import android.app.Dialog;

import com.galtaren.webapp.nux.component.IComponent;

public interface IOverlay extends IComponent {

  IOverlayAnchorView getAnchorView();

  Dialog getOverlayView();

  /**
   * Raw Class, so any type fits; the three overlay factories in this package pass
   * INuxOverlayViewHolder.
   */
  Class getViewHolderInterface();

  void setAnchorView(IOverlayAnchorView anchorView);

  void setOverlayView(Dialog overlayView);

  void setViewHolderInterface(Class viewHolderInterface);

}
