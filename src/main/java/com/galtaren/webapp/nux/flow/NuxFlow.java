/*
 * Runs an ordered list of NUX steps driven by preference-backed conditions. Construction evaluates
 * the current step and registers this flow with ConditionManager for that step's start and end
 * conditions, and ConditionManager then calls onConditionChanged for each changed name. Start
 * conditions only announce the current step to the FlowProgressionListener, while end conditions
 * move the flow on through progress(). progress() skips steps that are already complete and ends
 * the flow after the last one. The Builder collects the steps and fills in missing progress
 * percentages.
 */
package com.galtaren.webapp.nux.flow;

import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.nux.condition.ConditionType;
import com.galtaren.webapp.nux.condition.ICondition;
import com.galtaren.webapp.nux.condition.OnConditionChangeListener;
import com.galtaren.webapp.nux.step.IStep;
import com.galtaren.webapp.util.logging.Cabin;

import java.util.ArrayList;

public class NuxFlow implements IFlow, OnConditionChangeListener {

    private ArrayList<IStep> steps;
    private FlowProgressionListener progressListener;
    private ConditionManager conditionManager;
    private int currentStepIndex;
    private boolean isActive;

    protected NuxFlow() {
    }

    /**
     * Runs inside build(), so the builder's listener can get onFlowProgressed or onFlowEnded
     * before the flow is returned. The step list must be non-empty and currentStep in range,
     * because getCurrentStep indexes the list directly.
     */
    protected NuxFlow(Builder builder){
        this.isActive = builder.isActive;
        this.currentStepIndex = builder.currentStep;
        this.steps = builder.steps;
        this.progressListener = builder.listener;
        this.conditionManager = ConditionManager.getInstance();
        this.isActive = true;
        Cabin.log("System::NUX", "Checking First Step");
        // End conditions are checked first, so a step that is already complete is skipped through
        // progress() and never announced.
        if(getCurrentStep().allEndConditionsMet()){
            Cabin.log("System::NUX", "All End Conditions Met :: Progress");
            progress();
        } else if(getCurrentStep().allStartConditionsMet()){
            Cabin.log("System::NUX", "All Start Conditions Met Flow Activated :: Step 0");
            if(progressListener != null) {
                progressListener.onFlowProgressed(getCurrentStep());
            }
        } else {
            Cabin.log("System::NUX", "No Conditions Met");
        }

        // This is false only when progress() above ran past the last step, so a flow that has
        // ended never registers.
        if(isActive) {
            Cabin.log("System::NUX", "Add Condition Listener");
            addConditionsListener();
        }
    }

    @Override
    public void onConditionChanged(String conditionName){
        Cabin.log("System::NUX", "Condition changed: %s", conditionName);
        ICondition condition = getCurrentStep().getCondition(conditionName);
        // A condition with neither type, such as one whose setType was never called, falls through
        // both branches and is ignored.
        if(condition.getType() == ConditionType.StartCondition){
            Cabin.log("System::NUX", "Condition was Start Condition");
            // Start conditions never change the index; they only announce the current step again.
            if(isActive && getCurrentStep().allStartConditionsMet()){
                Cabin.log("System::NUX", "All Start Conditions now met");
                if(progressListener != null){
                    Cabin.log("System::NUX", "Notify Progress Listener");
                    progressListener.onFlowProgressed(getCurrentStep());
                }
            }
        } else if(condition.getType() == ConditionType.EndCondition){
            Cabin.log("System::NUX", "Condition was End Condition");
            if(isActive) {
                Cabin.log("System::NUX", "Check if all End Conditions now met");
                if(getCurrentStep().allEndConditionsMet()){
                    Cabin.log("System::NUX", "All End Conditions now met");
                    progress();
                }
            }
        }
    }

    /**
     * Recurses while each next step's end conditions already hold. For example, with four steps at
     * index 1 where steps 2 and 3 are complete, the index goes to 2, then 3, then 4, which equals
     * the size, so the flow ends and the listener sees only onFlowEnded.
     */
    public void progress(){
        Cabin.log("System::NUX", "Progressing");
        currentStepIndex++;
        Cabin.log("System::NUX", "Flow Progress [%s/%s]", currentStepIndex, steps.size());
        // Past the last step the flow goes inactive and stops listening. onFlowEnded happens
        // only when a progress listener is set.
        if(currentStepIndex >= steps.size()){
            Cabin.log("System::NUX", "Flow Ended");
            isActive = false;
            removeConditionsListener();
            if(progressListener != null) {
                Cabin.log("System::NUX", "Notify Ended Listener");
                progressListener.onFlowEnded(this);
            }
        } else {
            Cabin.log("System::NUX", "Flow Progressed :: Step %s", currentStepIndex);
            if(getCurrentStep().allEndConditionsMet()){
                Cabin.log("System::NUX", "All conditions met: Progress");
                progress();
            } else {
                Cabin.log("System::NUX", "All Conditions Met? [%s/%s]", currentStepIndex, steps.size());
                // The flow stays active so later condition changes for the new step are handled.
                // The listener gets onFlowProgressed whether or not its start conditions hold yet.
                isActive = true;
                Cabin.log("System::NUX", "Flow Step Is Active :: %s", isActive);
                if(progressListener != null) {
                    Cabin.log("System::NUX", "Notify Progress Listener");
                    progressListener.onFlowProgressed(getCurrentStep());
                }
                // ConditionManager keys listeners by condition name, so removing first stops
                // changes to the previous step's names from reaching this flow, and adding then
                // registers the new step's names.
                removeConditionsListener();
                addConditionsListener();
            }
        }
    }

    private void addConditionsListener(){
        ArrayList<ICondition> combinedConditions = new ArrayList<>();
        // Both kinds are registered so that either one can trigger onConditionChanged.
        combinedConditions.addAll(getCurrentStep().getStartConditions());
        combinedConditions.addAll(getCurrentStep().getEndConditions());
        for(ICondition condition : combinedConditions){
            Cabin.log("System::NUX", "Listen for changes to condition: %s", condition.getName());
        }
        conditionManager.addListener(this, combinedConditions);
    }

    private void removeConditionsListener(){
        conditionManager.removeListener(this);
    }

    public boolean isActive() {
        return this.isActive;
    }

    public int getCurrentStepIndex() {
        return this.currentStepIndex;
    }

    private IStep getCurrentStep(){
        return this.steps.get(currentStepIndex);
    }

    public ArrayList<IStep> getSteps() {
        return this.steps;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * Only sets the index; conditions for the new step are neither re-evaluated nor registered.
     */
    public void setCurrentStepIndex(int currentStepIndex) {
        this.currentStepIndex = currentStepIndex;
    }

    public void setSteps(ArrayList<IStep> steps) {
        this.steps = steps;
    }

    public void setProgressListener(FlowProgressionListener listener){
        Cabin.log("System::NUX", "Set Progress Listener");
        progressListener = listener;
    }

    /**
     * onFlowProgressed receives the step that is now current; onFlowEnded receives the finished
     * flow.
     */
    public interface FlowProgressionListener {
        void onFlowProgressed(IStep step);
        void onFlowEnded(IFlow flow);
    }

    /**
     * The fields are package-private because the NuxFlow constructor reads them directly.
     */
    public static class Builder {

        FlowProgressionListener listener;
        ArrayList<IStep> steps = new ArrayList<>();
        boolean isActive = false;
        int currentStep = 0;
        private int progress;

        public Builder(FlowProgressionListener listener) {
            this.listener = listener;
            this.progress = 0;
        }

        public Builder setIsActive(boolean isActive){
            this.isActive = isActive;
            return this;
        }

        public Builder setCurrentStep(int currentStep){
            this.currentStep = currentStep;
            return this;
        }

        public Builder setProgress(int progress){
            this.progress = progress;
            return this;
        }

        /**
         * Sets progress on the step at once; a non-zero value survives build(), while zero is
         * replaced by the computed share.
         */
        public Builder addStep(IStep step, int progress){
            step.setProgress(progress);
            this.steps.add(step);
            return this;
        }

        public Builder addStep(IStep step){
            this.steps.add(step);
            return this;
        }

        public NuxFlow build(){
            calculateStepProgress();
            return new NuxFlow(this);
        }

        private void calculateStepProgress(){
            for(int i = 0; i < steps.size(); i++){
                // Share of the step's position in the list: with three steps, i = 0 gives 33.33,
                // which the cast truncates to 33, i = 1 gives 66, and i = 2 gives 100.
                float progress = ((float)(i + 1) / steps.size()) * 100;
                IStep step = steps.get(i);

                if(step.getProgress() == 0){
                    step.setProgress((int)progress);
                }
            }
        }
    }
}
