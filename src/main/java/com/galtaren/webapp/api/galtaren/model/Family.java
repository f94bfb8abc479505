/*
 * Gson model of a family group with its members, former members and notifications, plus a
 * client-only justCreated flag. Equality and hashing go by id alone, and getInviteUrl builds a
 * shareable link from a caller-chosen prefix. merge overwrites this instance in place with
 * another's public fields, so existing references see the new values.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Family {

  public static final String INVITE_URL_PREFIX_DEV = "https://dev.service.example/i/j/";
  public static final String INVITE_URL_PREFIX_PROD = "https://i.service.example/j/";

  @SerializedName("id")
  public String id = "";
  @SerializedName("creator")
  public String creator = "";
  @SerializedName("name")
  public String name = "";
  @SerializedName("invite_token")
  public String inviteToken = "";
  @SerializedName("invite_link")
  public String inviteLink = "";
  @SerializedName("date_joined")
  public String dateJoined = "";
  @SerializedName("notifications")
  public ArrayList<Notification> notifications = new ArrayList<>();
  @SerializedName("members")
  public ArrayList<User> members = new ArrayList<>();
  @SerializedName("historic_members")
  public ArrayList<User> historicMembers = new ArrayList<>();

  public boolean justCreated = false;

  /**
   * A non-null token wins: prefix P and token abc give Pabc. The default empty token gives the
   * bare prefix, and only a null token falls back to inviteLink.
   */
  public String getInviteUrl(String inviteUrlPrefix) {
    return (inviteToken != null) ? inviteUrlPrefix.concat(inviteToken) : inviteLink;
  }

  /**
   * getFields returns every public field, including the two static prefix constants. Setting those
   * final fields throws IllegalAccessException, which the catch logs so the loop carries on.
   * Instance fields are copied by reference, so list fields become shared with o, and nulls and
   * justCreated are copied too.
   */
  public Family merge(Family o) {
    Field[] allFields = Family.class.getFields();

    for (Field field : allFields) {
      try {
        Object objVal = field.get(o);
        field.set(this, objVal);

      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Family family = (Family) o;

    if (id != null ? !id.equals(family.id) : family.id != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }

  @Override
  public String toString() {
    return String.format("FAMILY :: [id] %s | [creator] %s | [name] %s | [inviteToken] %s | [inviteLink] %s | [dateJoined] %s | [notifications] %s | [members] %s | [historicMembers] %s | [justCreated] %s ",
        id, creator, name, inviteToken, inviteLink, dateJoined, notifications, members, historicMembers, justCreated);
  }

}
