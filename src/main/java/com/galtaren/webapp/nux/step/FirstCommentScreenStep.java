/*
 * Builds the first-comment screen step, gated by the start condition "registered-with-invite" and
 * finished by the end condition "first-comment-screen-seen", both expecting true.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.screen.FirstCommentScreen;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class FirstCommentScreenStep {

    public static IStep newInstance() {
        Cabin.log("System::NUX", "Registering Step :: First Comment Step");
        IStep step = new NuxStep.Builder()
                .setComponent(FirstCommentScreen.newInstance())
                .addStartCondition(new BooleanCondition("registered-with-invite", true))
                .addEndCondition(new BooleanCondition("first-comment-screen-seen", true))
                .build();

        return step;
    }
}
