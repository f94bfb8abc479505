/*
 * Binds the four view fields of a NUXBarView once its layout is inflated, and routes clicks on the
 * bar container to the view's no-argument onClick; reset clears the same fields. It can write the
 * package-private fields because it shares their package.
 */
package com.galtaren.webapp.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galtaren.webapp.R;

public class NUXBarView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final NUXBarView target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so each of
        // these views must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.container_nux_bar, "field 'mContainerLayout' and method 'onClick'");
        target.mContainerLayout = (LinearLayout) view;
        // The listener ignores the clicked view and calls the target's onClick, which forwards to
        // its registered listener, if there is one.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View view
                    ) {
                        target.onClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.text_title, "field 'mTitleView'");
        target.mTitleView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_percentage, "field 'mPercentageTextView'");
        target.mPercentageTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.image_progress, "field 'mPercentageImageView'");
        target.mPercentageImageView = (ImageView) view;
    }

    /**
     * Nulls every reference that inject set, so the target no longer holds its views.
     */
    public static void reset(NUXBarView target) {
        target.mContainerLayout = null;
        target.mTitleView = null;
        target.mPercentageTextView = null;
        target.mPercentageImageView = null;
    }
}
