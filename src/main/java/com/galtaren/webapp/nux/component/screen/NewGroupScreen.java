/*
 * Builds a screen component that targets NuxNewGroupActivity with a fresh
 * NuxNewGroupActivityBundle; progress is left at the builder default of 0.
 */
package com.galtaren.webapp.nux.component.screen;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.routing.bundles.NuxNewGroupActivityBundle;
import com.galtaren.webapp.ui.activity.NuxNewGroupActivity;

public class NewGroupScreen {

  public static IComponent newInstance() {
    return new NuxScreenComponent.Builder()
        .setActivityClass(NuxNewGroupActivity.class)
        .setBundle(new NuxNewGroupActivityBundle())
        .build();
  }

}
