package com.galtaren.webapp.nux.component;

/**
 * Chooses which NuxPresenter path and which view holder interface handle a component.
 */
public enum ComponentType {
    NuxScreen,      // full screen NUX
    NuxGob,         // gobs that appear on the activity
    NuxOverlay      // auxillary pop-up views
}
