package com.galtaren.webapp.nux.component.gob;

import android.view.View;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.util.EventBusHelper;

/**
 * Gob with a plus icon. Tapping it posts a ShowInviteEvent on the UI bus and ends its step.
 */
public class InviteMembersGob {

    public static IComponent newInstance() {

        IComponent gob =  new NuxGobComponent.Builder()
                .setTextResId(R.string.GOB_explore_and_invite)
                .setIconResId(R.drawable.ic_gob_plus_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        EventBusHelper.UI_BUS.post(new EventBusHelper.ShowInviteEvent());
                        // Opening the invite is what the no-invite flow's step waits for.
                        ConditionManager.getInstance().setBoolean(view.getContext(), "invite-overlay-seen", true);
                    }
                }).build();

        return gob;
    }

}
