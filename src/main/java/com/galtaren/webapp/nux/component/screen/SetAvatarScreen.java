/*
 * Builds a screen component for NuxSetAvatarActivity; the given progress goes only into the
 * NuxSetAvatarActivityBundle, beside a null argument, while the component's own progress stays 0.
 */
package com.galtaren.webapp.nux.component.screen;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.routing.bundles.NuxSetAvatarActivityBundle;
import com.galtaren.webapp.ui.activity.NuxSetAvatarActivity;

public class SetAvatarScreen {

  public static IComponent newInstance(final int progress) {
    return new NuxScreenComponent.Builder()
        .setActivityClass(NuxSetAvatarActivity.class)
        .setBundle(new NuxSetAvatarActivityBundle(null, progress))
        .build();
  }

}
