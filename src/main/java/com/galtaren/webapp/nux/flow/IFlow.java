/*
 * Flow contract: an ordered list of steps, the index of the current step, an active flag, and a
 * listener told of progress.
 */
package com.galtaren.webapp.nux.flow;

import com.galtaren.webapp.nux.step.IStep;

import java.util.ArrayList;

public interface IFlow {
    ArrayList<IStep> getSteps();

    void setSteps(ArrayList<IStep> steps);

    boolean isActive();

    int getCurrentStepIndex();

    void setCurrentStepIndex(int currentStep);

    void setActive(boolean isActive);

    void setProgressListener(NuxFlow.FlowProgressionListener listener);
}
