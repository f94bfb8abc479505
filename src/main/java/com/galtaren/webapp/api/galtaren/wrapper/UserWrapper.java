package com.galtaren.webapp.api.galtaren.wrapper;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.api.galtaren.model.User;

/**
 * <pre>
 * com.galtaren.webapp.api.galtaren.wrapper
 * Wrapper Class
 *
 * Holds the "user" object of an API response.
 * </pre>
 */

public class UserWrapper {
    @SerializedName("user")
    public User user;
}
