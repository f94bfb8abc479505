/*
 * Builds a screen component that targets NuxSelectAttachmentsActivity with a fresh
 * NuxSelectAttachmentsActivityBundle; progress is left at the builder default of 0.
 */
package com.galtaren.webapp.nux.component.screen;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.routing.bundles.NuxSelectAttachmentsActivityBundle;
import com.galtaren.webapp.ui.activity.NuxSelectAttachmentsActivity;

public class SelectAttachmentsScreen {

  public static IComponent newInstance() {
    return new NuxScreenComponent.Builder()
        .setActivityClass(NuxSelectAttachmentsActivity.class)
        .setBundle(new NuxSelectAttachmentsActivityBundle())
        .build();
  }

}
