/*
 * Gson model of a join-info reply, nesting the group's name, members and photos under the group
 * key.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FamilyInvite {


  @SerializedName("group")
  public Group group;

  public class Group {
    @SerializedName("name")
    public String name;

    @SerializedName("members")
    public ArrayList<User> members;

    @SerializedName("photos")
    public ArrayList<Image> photos;


  }
}
