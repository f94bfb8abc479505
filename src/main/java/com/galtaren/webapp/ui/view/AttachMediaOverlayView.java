/*
 * Shows a photo-access onboarding overlay and reports user actions to analytics. The constructor
 * sets the layout and wires two click paths: "Maybe later" tracks an event and dismisses, while
 * the anchor view routes to this class's onClick, which tracks and then defers to the superclass.
 * Showing the overlay also tracks an event. On stop, a true flag is stored under
 * "add-media-overlay-seen" for the condition manager.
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
import com.galtaren.webapp.util.ViewUtil;

public class AttachMediaOverlayView extends NuxOverlayView implements View.OnClickListener {

    public AttachMediaOverlayView(Context context) {
        super(context);

        // The layout is set first so that the findViewById lookups below can resolve text_later
        // and the other ids.
        setContentView(R.layout.nux_overlay_add_media);

        TextView maybeLater = (TextView) findViewById(R.id.text_later);
        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance().track("NUX signup (with invite): Photo access > Tapped 'Maybe later'");
                AttachMediaOverlayView.this.dismiss();
            }
        });

        // Anchor taps go to onClick below, which records the event before handing over to the
        // superclass.
        getAnchorView().setOnClickListener(this);
    }

    @Override
    protected void updateTextViews() {
        TextView textReassurance = (TextView) findViewById(R.id.text_reassurance);
        ViewUtil.addIconToTextView(getContext(), textReassurance, R.drawable.ic_padlock_grey, 0, 0, 1);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        // The title text is re-parsed as HTML so that markup written into its string is rendered
        // as styling instead of showing as literal tags.
        textTitle.setText(Html.fromHtml(textTitle.getText().toString()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The seen flag is written only after the superclass has finished its stop handling.
        ConditionManager.getInstance().setBoolean(getContext(), "add-media-overlay-seen", true);
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.getInstance().track("NUX signup (with invite): Photo access > Tapped camera icon");
        super.onClick(v);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AnalyticsHelper.getInstance().track("LO NUX signup (with invite): Photo access");
    }
}
