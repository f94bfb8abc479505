/*
 * Carries the success flag that uploadFile parses from the attachment upload reply.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

public class AlekPickerResponse {

  @SerializedName("success")
  public boolean success;

}
