/*
 * An onboarding overlay that shows the switch-groups layout and lets the user close it through the
 * "later" text. On stop it stores a true switch-group-seen flag through ConditionManager. Showing
 * it sends an analytics event.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.component.overlay.NuxOverlayView;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.util.AnalyticsHelper;

public class SwitchGroupsOverlayView extends NuxOverlayView {

    public SwitchGroupsOverlayView(Context context) {
        super(context);

        setContentView(R.layout.nux_overlay_switch_groups);

        // set up click handler for "maybe later"
        TextView maybeLater = (TextView)findViewById(R.id.text_later);
        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the base overlay's dismiss, which leads to the onStop
                // below.
                dismiss();
            }
        });
    }

    @Override
    protected void updateTextViews() {
        // allow the TextView to be formatted
        TextView textTitle = (TextView)findViewById(R.id.text_title);
        // Reparses the title's own text as HTML so markup in the layout string renders as
        // formatting; the text is read back as a plain string first.
        textTitle.setText(Html.fromHtml(textTitle.getText().toString()));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // set condition if the user has seen our switch groups overlay
        ConditionManager.getInstance().setBoolean(getContext(), "switch-group-seen", true);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AnalyticsHelper.getInstance().track("LO NUX Switch groups");
    }
}
