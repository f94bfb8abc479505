/*
 * Narrows the generic overlay view holder to AttachMediaOverlayView and adds no members of its
 * own.
 */
package com.galtaren.webapp.nux.component.overlay;

import com.galtaren.webapp.nux.INuxOverlayViewHolder;
import com.galtaren.webapp.ui.view.AttachMediaOverlayView;

public interface IGalleryOverlayViewHolder extends INuxOverlayViewHolder<AttachMediaOverlayView> {
}
