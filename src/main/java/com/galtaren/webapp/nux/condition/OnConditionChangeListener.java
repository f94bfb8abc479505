package com.galtaren.webapp.nux.condition;

/**
 * Interface that receives callbacks when conditions change.
 */

public interface OnConditionChangeListener {
    /**
     * key is the changed preference key that was registered for this listener.
     */
    void onConditionChanged(final String key);
}
