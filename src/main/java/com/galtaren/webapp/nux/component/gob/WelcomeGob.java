/*
 * Factory for the welcome gob. It sets the "welcome-seen" condition to true in ConditionManager
 * either when the gob is tapped or when its view leaves the window, so the condition is set even
 * if the user never taps it.
 */
package com.galtaren.webapp.nux.component.gob;

import android.view.View;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.nux.condition.ConditionManager;

public class WelcomeGob {

    public static IComponent newInstance() {

        IComponent gob =  new NuxGobComponent.Builder()
                .setTextResId(R.string.GOB_welcome_group)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConditionManager.getInstance().setBoolean(view.getContext(), "welcome-seen", true);
                    }
                })
                .setOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) { }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        // Fires on any detach, including when the hosting screen is torn down, so
                        // leaving the screen counts as having seen the welcome.
                        ConditionManager.getInstance().setBoolean(view.getContext(), "welcome-seen", true);
                    }
                })
                .build();

        return gob;
    }
}
