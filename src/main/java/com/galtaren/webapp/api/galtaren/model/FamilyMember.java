/*
 * Lightweight member record built from a User or parsed by Gson, with avatar helpers that turn the
 * stored avatar into resized image URLs. Each helper appends a convert path segment and width,
 * height, crop and exif-rotate queries at its own size. Identity for equals and hashCode is the id
 * alone.
 */
package com.galtaren.webapp.api.galtaren.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class FamilyMember {

  @SerializedName("id")
  public String id = "";
  @SerializedName("name")
  public String name = "";
  @SerializedName("avatar")
  public String avatar = "";
  @SerializedName("email")
  public String email = "";

  public String familyId = "";

  public FamilyMember() {
  }

  /**
   * Copies the member's familyId from the User; the two-argument form below replaces it with the
   * given id instead.
   */
  public FamilyMember(User user) {
    this.id = user.id;
    this.avatar = user.avatar;
    this.email = user.email;
    this.familyId = user.familyId;
    this.name = user.name;
  }

  public FamilyMember(User user, String familyId) {
    this.id = user.id;
    this.avatar = user.avatar;
    this.email = user.email;
    this.familyId = familyId;
    this.name = user.name;
  }

  /**
   * Null or empty gives null, and a value without http is returned untouched. Otherwise the URL
   * gains a convert segment and ?w=120&h=120&fit=crop&rotate=exif, appended after any existing
   * path and query.
   */
  public String getAvatar() {
    String uri;
    if (TextUtils.isEmpty(avatar)) {
      uri = null;
    } else if (avatar.contains("http") == false) {
      uri = avatar;
    } else {
      Uri avaUri = Uri.parse(avatar);
      Uri.Builder builder = avaUri.buildUpon();
      builder.appendPath("convert");
      builder.appendQueryParameter("w", "120");
      builder.appendQueryParameter("h", "120");
      builder.appendQueryParameter("fit", "crop");
      builder.appendQueryParameter("rotate", "exif");
      uri = builder.build().toString();
    }
    return uri;
  }

  public void setFamilyId(String family_id) {
    this.familyId = family_id;
  }

  /**
   * Only null yields null here: an empty or non-http avatar still goes through the builder and
   * comes back with the convert segment and 80 by 80 queries.
   */
  public String getSmallAvatar() {
    String uri;
    if (avatar == null) {
      uri = null;
    } else {
      Uri avaUri = Uri.parse(avatar);
      Uri.Builder builder = avaUri.buildUpon();
      builder.appendPath("convert");
      builder.appendQueryParameter("w", "80");
      builder.appendQueryParameter("h", "80");
      builder.appendQueryParameter("fit", "crop");
      builder.appendQueryParameter("rotate", "exif");
      uri = builder.build().toString();
    }
    return uri;

  }

  /**
   * Same rules as getAvatar, but at 160 by 160.
   */
  public String getLargeAvatar() {
    String uri;
    if (TextUtils.isEmpty(avatar)) {
      uri = null;
    } else if (avatar.contains("http") == false) {
      uri = avatar;
    } else {
      Uri avaUri = Uri.parse(avatar);
      Uri.Builder builder = avaUri.buildUpon();
      builder.appendPath("convert");
      builder.appendQueryParameter("w", "160");
      builder.appendQueryParameter("h", "160");
      builder.appendQueryParameter("fit", "crop");
      builder.appendQueryParameter("rotate", "exif");
      uri = builder.build().toString();
    }

    return uri;
  }

  /**
   * Members match by id, both null included, so the same person copied into different families
   * still compares equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FamilyMember user = (FamilyMember) o;

    if (id != null ? !id.equals(user.id) : user.id != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }

  @Override
  public String toString() {
    return String.format("USER :: [id] %s | [name] %s | [email] %s | [avatar] %s ", id, name, email, avatar);
  }
}
