/*
 * Builds the sign-up flow for users without an invite: five steps in order, given progress 20, 40,
 * 60, 80 and 100, the same values build() would derive from their positions.
 */
package com.galtaren.webapp.nux.flow;

import android.content.Context;

import com.galtaren.webapp.nux.step.InviteMembersNoInviteStep;
import com.galtaren.webapp.nux.step.NuxGalleryStep;
import com.galtaren.webapp.nux.step.SelectAttachmentsStep;
import com.galtaren.webapp.nux.step.SetAvatarScreenStep;
import com.galtaren.webapp.nux.step.WelcomeStep;

public class SignupWithoutInviteFlow {


    public static IFlow newInstance(Context context, NuxFlow.FlowProgressionListener listener){
        IFlow flow = new NuxFlow.Builder(listener)
                .addStep(SelectAttachmentsStep.newInstance(), 20)
                .addStep(NuxGalleryStep.newInstance(), 40)
                .addStep(InviteMembersNoInviteStep.newInstance(), 60)
                .addStep(SetAvatarScreenStep.newInstance(80), 80)
                .addStep(WelcomeStep.newInstance(), 100)
                .build();
        return flow;
    }
}
