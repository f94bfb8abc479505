/*
 * Tracks one boolean preference against a target value. The constructor registers this condition
 * with ConditionManager for preference changes and caches the stored value. met() re-reads the
 * stored value on each call before comparing it with the target, so its result never depends on
 * the cached copy. ConditionManager.init must already have run, because registration and reads use
 * the context it stored.
 */
package com.galtaren.webapp.nux.condition;

import android.content.SharedPreferences;

public class BooleanCondition implements ICondition<Boolean>, SharedPreferences.OnSharedPreferenceChangeListener {

    private String name;
    private boolean targetValue;
    private boolean value;
    private ConditionType type;
    private final ConditionManager conditionManager;

    public BooleanCondition(String name, boolean targetValue) {
        this.name = name;
        this.targetValue = targetValue;
        conditionManager = ConditionManager.getInstance();
        conditionManager.addListener(this);
        this.value = conditionManager.getBooleanValue(name);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Boolean getValue() {
        return this.value;
    }

    @Override
    public ConditionType getType() {
        return this.type;
    }

    @Override
    public boolean met() {
        // Refreshing the cache here means getValue shows the result of the last met() call or
        // matching preference change; setValue only lasts until one of those.
        value = conditionManager.getBooleanValue(name);
        return value == targetValue;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setValue(Boolean value) {
        this.value = value;
    }

    @Override
    public void setTargetValue(Boolean value) {
        this.targetValue = value;
    }

    @Override
    public void setType(ConditionType type) {
        this.type = type;
    }

    @Override
    public Boolean getTargetValue() {
        return this.targetValue;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals(name)){
            value = conditionManager.getBooleanValue(key);
        }
    }
}
