/*
 * Contract for a holder that supplies the view a gallery overlay anchors to.
 */
package com.galtaren.webapp.nux.component.overlay;

import android.view.View;

public interface IGalleryOverlayAnchorViewHolder {
  View getGalleryAnchorView();
}
