/*
 * Builds a screen component for NUXGalleryActivity whose bundle is a NuxGalleryActivityBundle
 * constructed with 40; progress stays 0.
 */
package com.galtaren.webapp.nux.component.screen;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.routing.bundles.NuxGalleryActivityBundle;
import com.galtaren.webapp.ui.activity.NUXGalleryActivity;

public class NuxGalleryScreen {

  public static IComponent newInstance() {
    return new NuxScreenComponent.Builder()
        .setActivityClass(NUXGalleryActivity.class)
        .setBundle(new NuxGalleryActivityBundle(40))
        .build();
  }

}
