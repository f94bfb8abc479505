package com.galtaren.webapp.api.galtaren.wrapper;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.api.galtaren.model.Family;

/**
 * <pre>
 * com.galtaren.webapp.api.galtaren.wrapper
 * Wrapper Class
 *
 * Holds the "family" object of an API response.
 * </pre>
 */
public class FamilyWrapper {
    @SerializedName("family")
    public Family family;
}
