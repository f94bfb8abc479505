/*
 * Marker type with no members, used as the anchor type that IOverlay stores.
 */
package com.galtaren.webapp.nux.component.overlay;

public interface IOverlayAnchorView {
}
