/*
 * Gson model of an attachment from the API: image or video metadata, URLs, thumbnail sizes and
 * video sources. Every field has a non-null default, so keys missing from the JSON leave empty
 * strings, empty lists, a ratio of 1 and false flags. getType reduces the free-form type string to
 * the shared Attachment.Type enum.
 */
package com.galtaren.webapp.api.galtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiAttachment {

  private static final String TYPE_IMAGE = "image";
  private static final String TYPE_VIDEO = "video";

  @SerializedName("id")
  public String uuid = "";
  @SerializedName("ratio")
  public Float ratio = 1.0F;

  @SerializedName("pending")
  public boolean pending;
  @SerializedName("height")
  public int height;
  @SerializedName("width")
  public int width;
  @SerializedName("size")
  public int size;
  @SerializedName("file_size")
  public int filesize;
  @SerializedName("type")
  public String type = "";
  @SerializedName("thumbnail")
  public String thumbnail = "";
  @SerializedName("sources")
  public ArrayList<VideoSource> sources = new ArrayList<>();

  @SerializedName("url")
  public String url = "";
  @SerializedName("original_url")
  public String originalUrl = "";
  @SerializedName("url_scheme")
  public String urlScheme = "";

  @SerializedName("thumbnails")
  public ArrayList<AttachmentSize> sizes = new ArrayList<>();

  @SerializedName("is_final")
  public boolean isFinal = false;
  @SerializedName("is_full_res")
  public boolean isFullRes = false;

  /**
   * Exact, case-sensitive match: "image" gives IMAGE, "video" gives VIDEO, and anything else, such
   * as "Video", gives UNKNOWN.
   */
  public Attachment.Type getType() {
    return type.equals(TYPE_IMAGE) ? Attachment.Type.IMAGE : type.equals(TYPE_VIDEO) ? Attachment.Type.VIDEO : Attachment.Type.UNKNOWN;
  }

}
