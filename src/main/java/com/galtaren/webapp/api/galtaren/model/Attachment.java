/*
 * Contract shared by attachment kinds, plus the Type enum that ApiAttachment.getType maps into.
 */
package com.galtaren.webapp.api.galtaren.model;

public interface Attachment<T> {

  public Type getType();
  public T get();
  public int getHeight(int width);
  public String getAttachmentThumbnail(int key);

  public enum Type {
    IMAGE, VIDEO, UNKNOWN
  }
}
