/*
 * Gson-mapped error response: the message comes from the "error" key and the status code from
 * "http_status_code".
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

public class GaltarenError {
    @SerializedName("error")
    public String errorMsg = "";

    @SerializedName("http_status_code")
    public int statusCode;
}
