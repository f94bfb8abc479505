/*
 * NUX overlay that prompts the user to invite missing members, and tracks each step with
 * AnalyticsHelper: showing it, tapping 'Maybe later' and tapping the duplicated invite icon.
 * 'Maybe later' saves the invite-overlay-seen condition before dismissing. A tap on the icon is
 * logged and then handed to NuxOverlayView's own click handling.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.nux.component.overlay.NuxOverlayView;
import com.galtaren.webapp.nux.condition.ConditionManager;
import com.galtaren.webapp.util.AnalyticsHelper;

public class InviteMissingMembersOverlayView extends NuxOverlayView implements View.OnClickListener {

    public InviteMissingMembersOverlayView(Context context) {
        super(context);
        // The content layout must be set before the findViewById lookups below, which search it.
        setContentView(R.layout.nux_overlay_invite_missing_members);


        TextView maybeLater = (TextView) findViewById(R.id.text_later);
        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance().track("NUX invite missing members > Tapped 'Maybe later'");
                // Stored through ConditionManager before the overlay closes.
                ConditionManager.getInstance().setBoolean(getContext(), "invite-overlay-seen", true);
                dismiss();
            }
        });

        // Pass the invite (+) click along to the cloned (+)
        ImageView anchorDuplicate = (ImageView) findViewById(R.id.anchor_view_container);
        anchorDuplicate.setOnClickListener(this);
    }

    /**
     * Re-parses the title's current text as HTML, so markup in the layout string renders as styled
     * text.
     */
    @Override
    protected void updateTextViews() {
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(Html.fromHtml(textTitle.getText().toString()));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.getInstance().track("NUX invite missing members > Tapped invite (+) icon");
        // The event is logged first, then the base class handles the click.
        super.onClick(v);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AnalyticsHelper.getInstance().track("LO NUX invite missing members");
    }

}
