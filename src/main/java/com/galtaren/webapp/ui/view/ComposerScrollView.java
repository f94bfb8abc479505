/*
 * A ScrollView with no behaviour of its own. Each of its three constructors passes its arguments
 * to the matching ScrollView constructor and keeps the Context in a field.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ComposerScrollView extends ScrollView {

    private Context context;

    public ComposerScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public ComposerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ComposerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
}
