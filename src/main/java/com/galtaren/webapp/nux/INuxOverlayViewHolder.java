/*
 * Overlay view contract; returning true lets NuxPresenter drop its pending component.
 */
package com.galtaren.webapp.nux;

public interface INuxOverlayViewHolder<T> extends INuxComponentViewHolder {

    public boolean displayOverlay(T overlay);
}
