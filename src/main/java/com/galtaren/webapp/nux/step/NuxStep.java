/*
 * Holds one onboarding step: the component to display, a progress number and two condition lists,
 * filled through the nested Builder, which tags each condition as start or end as it is added. An
 * empty list counts as met, and setProgress passes the step's new value on to its component.
 */
package com.galtaren.webapp.nux.step;

import com.galtaren.webapp.nux.component.IComponent;
import com.galtaren.webapp.nux.condition.ConditionType;
import com.galtaren.webapp.nux.condition.ICondition;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;

public class NuxStep implements IStep {

    private IComponent component;
    /**
     * Both lists are the Builder's own objects, not copies, so the Builder and the built step
     * share them.
     */
    private ArrayList<ICondition> startConditions, endConditions;
    private int progress;

    /**
     * Leaves every field null or zero; getCondition and both all-met checks iterate the lists, so
     * they throw NullPointerException until both list setters have run.
     */
    protected NuxStep() {}

    public NuxStep(NuxStep.Builder builder) {
        this.component = builder.component;
        // Builder progress is stored directly and, unlike setProgress, is not passed to the
        // component.
        this.progress = builder.progress;
        this.startConditions = builder.startConditions;
        this.endConditions = builder.endConditions;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public ArrayList<ICondition> getStartConditions() {
        return startConditions;
    }

    @Override
    public ArrayList<ICondition> getEndConditions() {
        return endConditions;
    }

    @Override
    public ICondition getCondition(String name) {
        // Start conditions are searched first, so a name in both lists resolves to the start
        // condition; null is returned when neither list has it.
        for (ICondition condition : startConditions) {
            if (condition.getName().equals(name)) {
                return condition;
            }
        }

        for (ICondition condition : endConditions) {
            if (condition.getName().equals(name)) {
                return condition;
            }
        }

        return null;
    }

    @Override
    public boolean allStartConditionsMet() {
        boolean allMet = true;

        for (ICondition condition : startConditions) {
            // met() runs once for the log and again for the test, and the loop does not stop at an
            // unmet condition, so every condition is evaluated.
            Cabin.log("Ssystem::NUX", "Start condition met? [%s:%s]", condition.getName(), condition.met());
            if (!condition.met()) {
                allMet = false;
            }
        }

        return allMet;
    }

    @Override
    public boolean allEndConditionsMet() {
        boolean allMet = true;

        for (ICondition condition : endConditions) {
            if (!condition.met()) {
                allMet = false;
            }
        }

        return allMet;
    }

    @Override
    public void setComponent(IComponent component) {
        this.component = component;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;

        // The component can be null (protected constructor, or a Builder without setComponent), so
        // it only receives the value when present.
        if (this.component != null) {
            this.component.setProgress(progress);
        }
    }

    @Override
    public void setGetStartConditions(ArrayList<ICondition> conditions) {
        this.startConditions = conditions;
    }

    @Override
    public void setEndConditions(ArrayList<ICondition> conditions) {
        this.endConditions = conditions;
    }

    public static class Builder {

        private IComponent component;
        private ArrayList<ICondition> startConditions, endConditions;
        private int progress;

        public Builder() {
            this.progress = 0;
            // Lists start empty, so a step built without conditions passes both all-met checks.
            this.startConditions = new ArrayList<ICondition>();
            this.endConditions = new ArrayList<ICondition>();
        }

        public NuxStep.Builder setComponent(IComponent component) {
            this.component = component;

            return this;
        }

        public NuxStep.Builder setProgress(int progress) {
            this.progress = progress;

            return this;
        }

        public NuxStep.Builder addStartCondition(ICondition condition) {
            // setType changes the passed condition itself, so one instance added to both lists
            // ends up typed by whichever add ran last.
            condition.setType(ConditionType.StartCondition);
            this.startConditions.add(condition);

            return this;
        }

        public NuxStep.Builder addEndCondition(ICondition condition) {
            condition.setType(ConditionType.EndCondition);
            this.endConditions.add(condition);

            return this;
        }

        public NuxStep build() {
            return new NuxStep(this);
        }
    }
}
