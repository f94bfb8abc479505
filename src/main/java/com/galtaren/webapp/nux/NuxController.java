/*
 * Builds the three onboarding flows and turns their progress callbacks into calls on the shared
 * NuxPresenter singleton. Each flow gets this controller as its listener. When a flow moves to a
 * new step, any gob is dismissed and the step's component is shown. When a flow ends, its gob is
 * dismissed and the flow is marked inactive. reset replaces the registered flows with fresh ones.
 */
package com.galtaren.webapp.nux;

import android.content.Context;

import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.nux.condition.OnConditionChangeListener;
import com.galtaren.webapp.nux.flow.CreateGroupsFlow;
import com.galtaren.webapp.nux.flow.IFlow;
import com.galtaren.webapp.nux.flow.NuxFlow;
import com.galtaren.webapp.nux.flow.SignupWithInviteFlow;
import com.galtaren.webapp.nux.flow.SignupWithoutInviteFlow;
import com.galtaren.webapp.nux.step.IStep;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;

public class NuxController implements NuxFlow.FlowProgressionListener {

    NuxPresenter presenter;
    ArrayList<IFlow> flows = new ArrayList<>();

    public NuxController(Context ctx) {

        Cabin.log("System::NUX", "Registering flows");

        presenter = NuxPresenter.getInstance();

        registerFlows(ctx);
    }

    private void registerFlows(Context ctx) {

        Cabin.log("System::NUX", "Registering 'Signup with Invite' flow");
        flows.add(SignupWithInviteFlow.newInstance(ctx, this));

        Cabin.log("System::NUX", "Registering 'Signup without Invite");
        flows.add(SignupWithoutInviteFlow.newInstance(ctx, this));

        Cabin.log("System::NUX", "Registering 'Create groups flow");
        flows.add(CreateGroupsFlow.newInstance(ctx, this));
    }

    /**
     * Dismisses first so that a gob from the previous step does not stay on screen next to the new
     * component.
     */
    @Override
    public void onFlowProgressed(IStep newStep) {

        Cabin.log("System::NUX", "Display New Step Component");

        presenter.dismissGob();
        presenter.displayComponent(newStep.getComponent());
    }

    @Override
    public void onFlowEnded(IFlow flow) {

        Cabin.log("System::NUX", "Flow Ended");

        // This only dismisses the gob; the presenter's stored pending component is left as it is.
        presenter.dismissGob();
        flow.setActive(false);
    }

    public void reset(Context ctx) {
        // The old flows would otherwise keep the condition keys of their current steps, and go on
        // showing their components.
        for (IFlow flow : flows) {
            // The cast assumes that every registered flow implements OnConditionChangeListener; a
            // flow that does not would throw ClassCastException here.
            ConditionManager.getInstance().removeListener((OnConditionChangeListener) flow);
        }
        flows.clear();
        registerFlows(ctx);
    }
}
