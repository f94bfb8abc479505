/*
 * Builds the step wrapping the first-comment component, completed once the end condition
 * "content-created" is true; it has no start conditions.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.gob.FirstCommentGob;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class FirstCommentStep {

    public static IStep newInstance() {
        // Each call to newInstance logs under the System::NUX tag before the step is built.
        Cabin.log("System::NUX", "Registering Step :: First Comment Gob");
        IStep step = new NuxStep.Builder()
                .setComponent(FirstCommentGob.newInstance())
                .addEndCondition(new BooleanCondition("content-created", true))
                .build();

        return step;
    }
}
