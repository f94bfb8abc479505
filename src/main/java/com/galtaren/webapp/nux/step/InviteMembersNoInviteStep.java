/*
 * Builds a step around the invite-members component, ended by the "invite-overlay-seen" flag, the
 * same end flag InviteMissingMembersStep uses.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.gob.InviteMembersGob;
import com.galtaren.webapp.nux.condition.BooleanCondition;

public class InviteMembersNoInviteStep {

    public static IStep newInstance() {
        IStep step = new NuxStep.Builder()
                .setComponent(InviteMembersGob.newInstance())
                .addEndCondition(new BooleanCondition("invite-overlay-seen", true))
                .build();

        return step;
    }
}
