package com.galtaren.webapp.api.galtaren.wrapper;

import com.google.gson.annotations.SerializedName;
import com.galtaren.webapp.api.galtaren.model.Notification;

/**
 * <pre>
 * com.galtaren.webapp.api.galtaren.wrapper
 * Wrapper Class
 *
 * Holds the "notification" object of an API response.
 * </pre>
 */
public class NotificationWrapper {
    @SerializedName("notification")
    public Notification notification;
}
