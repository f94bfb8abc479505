/*
 * Builds a step showing the switch-group overlay for the given context, with no start conditions
 * and one end condition, "switch-group-seen" set to true.
 */
package com.galtaren.webapp.nux.step;

import android.content.Context;

import com.galtaren.webapp.nux.component.overlay.SwitchGroupOverlay;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class SwitchGroupStep {

    public static IStep newInstance(Context context) {
        Cabin.log("System::NUX", "Registering Step :: Switch Group Overlay");
        IStep step = new NuxStep.Builder()
                .setComponent(SwitchGroupOverlay.newInstance(context))
                .addEndCondition(new BooleanCondition("switch-group-seen", true))
                .build();

        return step;
    }
}
