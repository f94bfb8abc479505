/*
 * Builds the welcome component step, which has no start conditions and is completed by the
 * "welcome-seen" end condition.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.gob.WelcomeGob;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class WelcomeStep {

    public static IStep newInstance() {
        Cabin.log("System::NUX", "Registering Step :: Welcome Gob");
        // Each call creates a new condition object, so steps from separate calls share no
        // condition state.
        IStep step = new NuxStep.Builder()
                .setComponent(WelcomeGob.newInstance())
                .addEndCondition(new BooleanCondition("welcome-seen", true))
                .build();

        return step;
    }
}
