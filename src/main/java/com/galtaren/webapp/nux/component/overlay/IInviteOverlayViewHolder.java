/*
 * Overlay view holder that also hands out the view the invite overlay is placed against.
 */
package com.galtaren.webapp.nux.component.overlay;

import android.view.View;

import com.galtaren.webapp.nux.INuxOverlayViewHolder;

public interface IInviteOverlayViewHolder extends INuxOverlayViewHolder {
  View getInviteAnchorView();
}
