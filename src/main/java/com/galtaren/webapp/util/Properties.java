package com.galtaren.webapp.util;

import java.util.LinkedHashMap;

/**
 * The properties of one analytics event. Insertion order is kept so that the logged event reads in
 * the order the caller put the values.
 */
public class Properties extends LinkedHashMap<String, Object> {

    /**
     * Returns this, so callers can chain the values of an event in one expression.
     */
    public Properties putValue(String key, Object value) {
        put(key, value);
        return this;
    }
}
