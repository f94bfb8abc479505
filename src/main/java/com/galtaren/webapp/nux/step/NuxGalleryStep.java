/*
 * Builds the gallery screen step with no start conditions, completed when the end condition
 * "nux-gallery-seen" is true.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.screen.NuxGalleryScreen;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class NuxGalleryStep {

    public static IStep newInstance() {
        Cabin.log("System::NUX", "Registering Step :: Nux Gallery Step");
        // The component is created here, when the step is built, not when it is first shown.
        IStep step = new NuxStep.Builder()
                .setComponent(NuxGalleryScreen.newInstance())
                .addEndCondition(new BooleanCondition("nux-gallery-seen", true))
                .build();

        return step;
    }
}
