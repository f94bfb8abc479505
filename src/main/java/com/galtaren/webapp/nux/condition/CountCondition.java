/*
 * Tracks one integer preference against a target count, in the same way as the boolean condition.
 * The constructor registers for preference changes through ConditionManager and caches the stored
 * count, and met() re-reads the count before comparing.
 */
package com.galtaren.webapp.nux.condition;

import android.content.SharedPreferences;

public class CountCondition implements ICondition<Integer>, SharedPreferences.OnSharedPreferenceChangeListener{

    private String name;
    private int targetValue;
    private int value;
    private ConditionType type;
    private final ConditionManager conditionManager;

    public CountCondition(String name, int targetValue){
        this.name = name;
        this.targetValue = targetValue;
        conditionManager = ConditionManager.getInstance();
        conditionManager.addListener(this);
        this.value = conditionManager.getIntValue(name);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }

    @Override
    public Integer getTargetValue() {
        return this.targetValue;
    }

    @Override
    public ConditionType getType() {
        return this.type;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public void setTargetValue(Integer value) {
        this.targetValue = value;
    }

    @Override
    public void setType(ConditionType type) {
        this.type = type;
    }

    @Override
    public boolean met() {
        this.value = conditionManager.getIntValue(name);
        // This is equality, not a threshold: with a target of 3, a stored count of 3 is met, but
        // after an increment to 4 met() returns false again.
        return value == targetValue;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the key equal to this condition's name refreshes the cache; all other keys are
        // ignored.
        if(key.equals(name)){
            this.value = conditionManager.getIntValue(key);
        }
    }
}
