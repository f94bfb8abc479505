/*
 * Builds a two-step flow, the new-groups screen then the switch-group step, without explicit
 * progress; build() assigns 50 and 100 to steps that still report zero.
 */
package com.galtaren.webapp.nux.flow;

import android.content.Context;

import com.galtaren.webapp.nux.step.NewGroupScreenStep;
import com.galtaren.webapp.nux.step.SwitchGroupStep;

public class CreateGroupsFlow {

    public static IFlow newInstance(Context context, NuxFlow.FlowProgressionListener listener){
        IFlow flow = new NuxFlow.Builder(listener)
                .addStep(NewGroupScreenStep.newInstance())
                .addStep(SwitchGroupStep.newInstance(context))
                .build();
        return flow;
    }
}
