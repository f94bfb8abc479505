/*
 * Builds the set-avatar screen step, ended by "set-avatar-screen-seen"; the given progress goes
 * only to the screen component, while the step's own progress stays at the Builder default of 0.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.screen.SetAvatarScreen;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class SetAvatarScreenStep {

    public static IStep newInstance(int progress) {
        Cabin.log("System::NUX", "Registering Step :: Set Avatar Screen");
        IStep step = new NuxStep.Builder()
                .setComponent(SetAvatarScreen.newInstance(progress))
                .addEndCondition(new BooleanCondition("set-avatar-screen-seen", true))
                .build();

        return step;
    }
}
