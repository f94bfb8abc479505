/*
 * Contract shared by boolean and count conditions: a named value, a target, a start or end type,
 * and met().
 */
package com.galtaren.webapp.nux.condition;

public interface ICondition<T> {
    String getName();
    T getValue();
    T getTargetValue();
    ConditionType getType();
    void setName(String name);
    void setValue(T value);
    void setTargetValue(T value);
    void setType(ConditionType type);
    boolean met();
}
