/*
 * Builds a screen component that targets NuxFirstCommentActivity with a
 * NuxFirstCommentActivityBundle made from a null argument; progress is left at the builder default
 * of 0.
 */
package com.galtaren.webapp.nux.component.screen;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.routing.bundles.NuxFirstCommentActivityBundle;
import com.galtaren.webapp.ui.activity.NuxFirstCommentActivity;

public class FirstCommentScreen {

  public static IComponent newInstance() {
    return new NuxScreenComponent.Builder()
        .setActivityClass(NuxFirstCommentActivity.class)
        .setBundle(new NuxFirstCommentActivityBundle(null))
        .build();
  }

}
