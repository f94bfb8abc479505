/*
 * Contract for a row of attachment tiles that exposes its tile views.
 */
package com.galtaren.webapp.ui.view.grid;

import android.view.View;

import java.util.ArrayList;

public interface AttachmentRowLayout {
    public ArrayList<View> getAttachmentViews();
}
