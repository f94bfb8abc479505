/*
 * Builds the select-attachments screen step, gated by the start condition
 * "registered-without-invite" and ended by "select-attachments-screen-seen";
 * FirstCommentScreenStep gates on "registered-with-invite" instead.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.screen.SelectAttachmentsScreen;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class SelectAttachmentsStep {

    public static IStep newInstance() {
        Cabin.log("System::NUX", "Registering Step :: Select Attachments Screen");
        IStep step = new NuxStep.Builder()
                .setComponent(SelectAttachmentsScreen.newInstance())
                .addStartCondition(new BooleanCondition("registered-without-invite", true))
                .addEndCondition(new BooleanCondition("select-attachments-screen-seen", true))
                .build();

        return step;
    }
}
