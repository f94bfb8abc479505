/*
 * Reply to checkEmailExists: whether the call succeeded, whether the address was found, and an
 * email field.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

public class EmailCheckResponse {

  @SerializedName("success")
  public boolean success;

  @SerializedName("found")
  public boolean found;

  @SerializedName("email")
  public String email;

}
