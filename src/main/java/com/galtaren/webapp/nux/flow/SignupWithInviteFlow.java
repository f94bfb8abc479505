/*
 * Builds the invite sign-up flow of seven steps and passes an explicit progress for each one.
 * Adjacent steps share a value, 20 and 20, then 60 and 60, so the progress shown stays the same
 * while moving within those pairs.
 */
package com.galtaren.webapp.nux.flow;

import android.content.Context;

import com.galtaren.webapp.nux.step.AddMediaGobStep;
import com.galtaren.webapp.nux.step.AddMediaStep;
import com.galtaren.webapp.nux.step.FirstCommentScreenStep;
import com.galtaren.webapp.nux.step.FirstCommentStep;
import com.galtaren.webapp.nux.step.InviteMissingMembersStep;
import com.galtaren.webapp.nux.step.SetAvatarScreenStep;
import com.galtaren.webapp.nux.step.WelcomeStep;

public class SignupWithInviteFlow {

    public static IFlow newInstance(Context context, NuxFlow.FlowProgressionListener listener){
            IFlow flow = new NuxFlow.Builder(listener)
                    .addStep(FirstCommentScreenStep.newInstance(), 20)
                    .addStep(FirstCommentStep.newInstance(), 20)
                    .addStep(SetAvatarScreenStep.newInstance(40), 40)
                    .addStep(AddMediaStep.newInstance(context), 60)
                    .addStep(AddMediaGobStep.newInstance(), 60)
                    .addStep(InviteMissingMembersStep.newInstance(context), 80)
                    .addStep(WelcomeStep.newInstance(), 100)
                    .build();
            return flow;
    }
}
