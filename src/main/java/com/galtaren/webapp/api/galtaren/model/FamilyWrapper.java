/*
 * Gson envelope whose package-private family field receives the reply's family object.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

public class FamilyWrapper {

  @SerializedName("family")
  Family family;

}
