/*
 * Builds a step around the attach-media component, finished by the end condition
 * "post-with-attachments-created" set to true. No start condition is added, so
 * allStartConditionsMet on this step returns true.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.gob.AttachMediaGob;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class AddMediaGobStep {

    public static IStep newInstance() {
        Cabin.log("System::NUX", "Registering Step :: Add Media Gob");
        IStep step = new NuxStep.Builder()
                .setComponent(AttachMediaGob.newInstance())
                .addEndCondition(new BooleanCondition("post-with-attachments-created", true))
                .build();

        return step;
    }
}
