/*
 * Marks whether a condition gates a step's start or its end.
 */
package com.galtaren.webapp.nux.condition;

public enum ConditionType {
    StartCondition,
    EndCondition
}
