/*
 * Builds a step that shows the add-media overlay for the given Android context and is finished
 * once the end condition "add-media-overlay-seen" holds true.
 */
package com.galtaren.webapp.nux.step;

import android.content.Context;

import com.galtaren.webapp.nux.component.overlay.AddMediaOverlay;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class AddMediaStep {

    public static IStep newInstance(Context context) {
        Cabin.log("System::NUX", "Registering Step :: Add Media Overlay");
        // The context goes only to the overlay factory; the step itself stores just the component
        // and conditions.
        IStep step = new NuxStep.Builder()
                .setComponent(AddMediaOverlay.newInstance(context))
                .addEndCondition(new BooleanCondition("add-media-overlay-seen", true))
                .build();

        return step;
    }
}
