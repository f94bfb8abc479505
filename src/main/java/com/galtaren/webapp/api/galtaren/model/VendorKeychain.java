/*
 * Gson-mapped set of per-service client keys plus two settings for naming sync channels; each
 * value is a string read from a JSON object.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds all the client keys for service vendors and app settings.
 */
public class VendorKeychain {
    @SerializedName("appId") public String appId;
    @SerializedName("fbAppId") public String fbAppId;
    @SerializedName("pusherKey") public String pusherKey;
    /**
     * The Java names here and on aptentiveKey differ from their JSON keys; the annotation string,
     * not the field name, must match the payload.
     */
    @SerializedName("filepickerKey") public String filePickerKey;
    @SerializedName("segmentioKey") public String segmentioKey;
    @SerializedName("apptentiveKey") public String aptentiveKey;
    @SerializedName("urbanAirshipKey") public String urbanAirshipKey;
    @SerializedName("urbanAirshipSecret") public String urbanAirshipSecret;
    @SerializedName("syncChannelPrefix") public String syncChannelPrefix;
    @SerializedName("syncChannelTokenDelimiter") public String syncChannelTokenDelimiter;
}
