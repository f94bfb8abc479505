/*
 * Contract for gobs: text given either as a string or as a string resource id, plus optional click
 * and attach-state listeners that a view can install.
 */
package com.galtaren.webapp.nux.component.gob;

import android.view.View;

import com.galtaren.webapp.nux.component.IComponent;

public interface IGob extends IComponent {

    String getText();

    int getStringResId();

    View.OnClickListener getOnClickListener();

    View.OnAttachStateChangeListener getOnAttachStateChangeListener();

    void setText(String text);

    void setStringResId(int resId);

    void setOnClickListener(View.OnClickListener listener);

    void setOnAttachStateChangeListener(View.OnAttachStateChangeListener listener);
}
