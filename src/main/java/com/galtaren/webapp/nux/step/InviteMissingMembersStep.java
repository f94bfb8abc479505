/*
 * Builds a step showing the invite overlay for the given context, ended by "invite-overlay-seen",
 * a condition name it shares with InviteMembersNoInviteStep.
 */
package com.galtaren.webapp.nux.step;

import android.content.Context;

import com.galtaren.webapp.nux.component.overlay.InviteOverlay;
import com.galtaren.webapp.nux.condition.BooleanCondition;
import com.galtaren.webapp.util.logging.Cabin;

public class InviteMissingMembersStep {

    public static IStep newInstance(Context context) {
        Cabin.log("System::NUX", "Registering Step :: Invite Missing Members Overlay");
        IStep step = new NuxStep.Builder()
                .setComponent(InviteOverlay.newInstance(context))
                .addEndCondition(new BooleanCondition("invite-overlay-seen", true))
                .build();

        return step;
    }
}
