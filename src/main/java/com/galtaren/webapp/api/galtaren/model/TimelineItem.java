/*
 * Pairs any object with an int tag meant to hold one of the five TYPE_ constants; the constructor
 * stores both without checking that they agree.
 */
package com.galtaren.webapp.api.galtaren.model;

public class TimelineItem {
    public static final int TYPE_STORY = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_ATTACHMENT = 3;
    public static final int TYPE_ANNOUNCEMENT = 4;
    
    public int type;
    public Object item;

    public TimelineItem(int type, Object item) {
        this.type = type;
        this.item = item;
    }
}
