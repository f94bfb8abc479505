/*
 * Builds a step around the same invite-members component as InviteMembersNoInviteStep, but ended
 * by the "invite-modal-seen" flag instead of the overlay flag.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.gob.InviteMembersGob;
import com.galtaren.webapp.nux.condition.BooleanCondition;

public class InviteMembersStep {

    public static IStep newInstance() {
        IStep step = new NuxStep.Builder()
                .setComponent(InviteMembersGob.newInstance())
                .addEndCondition(new BooleanCondition("invite-modal-seen", true))
                .build();

        return step;
    }
}
