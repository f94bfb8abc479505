/*
 * Contract for one onboarding step: a component to show, a progress value, and start and end
 * condition lists that are checked as a whole or looked up by condition name.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.nux.condition.ICondition;

import java.util.ArrayList;

public interface IStep {

    int getProgress();

    IComponent getComponent();

    ArrayList<ICondition> getEndConditions();

    ArrayList<ICondition> getStartConditions();

    ICondition getCondition(String name);

    boolean allStartConditionsMet();

    boolean allEndConditionsMet();

    void setProgress(int progress);

    void setComponent(IComponent component);

    void setGetStartConditions(ArrayList<ICondition> conditions);

    void setEndConditions(ArrayList<ICondition> conditions);
}
