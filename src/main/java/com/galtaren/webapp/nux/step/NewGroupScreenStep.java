/*
 * Builds the new-group screen step, gated by a CountCondition on "post-count" with the value 10
 * and ended by the "new-groups-screen-seen" flag.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.screen.NewGroupScreen;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.nux.condition.CountCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class NewGroupScreenStep {

    public static IStep newInstance() {
        Cabin.log("System::NUX", "Registering Step :: New Group Screen");
        IStep step = new NuxStep.Builder()
                .setComponent(NewGroupScreen.newInstance())
                .addStartCondition(new CountCondition("post-count", 10))
                .addEndCondition(new BooleanCondition("new-groups-screen-seen", true))
                .build();

        return step;
    }
}
