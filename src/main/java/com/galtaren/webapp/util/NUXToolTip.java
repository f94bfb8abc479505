/*
 * Builds and shows a styled supertooltips tooltip pointing at a target view. makeTooltip fixes the
 * colours and turns off the animation. show attaches the tooltip to the ToolTipRelativeLayout,
 * restyles the returned view through customizeTooltipLayout, and sets a touch listener that
 * removes it.
 */
package com.galtaren.webapp.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.galtaren.webapp.R;

public class NUXToolTip {

    private ToolTip tooltip;
    private ToolTipRelativeLayout tooltipLayout;
    private Context context;
    /**
     * Set only by show, and read by the touch listener, so the listener removes the view from the
     * latest show call.
     */
    private ToolTipView tooltipView;

    public NUXToolTip(Context context, ToolTipRelativeLayout layout, ToolTip noteTooltip) {
        tooltip = noteTooltip;
        tooltipLayout = layout;
        this.context = context;
    }

    public static NUXToolTip makeTooltip(Context context, ToolTipRelativeLayout layout, String text) {
        ToolTip noteTooltip =
                new ToolTip()
                        .withText(text)
                        .withColor(context.getResources().getColor(R.color.galtaren_green))
                        .withTextColor(Color.WHITE)
                        .withoutShadow()
                        .withAnimationType(ToolTip.AnimationType.NONE);

        return new NUXToolTip(context, layout, noteTooltip);
    }

    public void show(View target) {
        tooltipView = tooltipLayout
                .showToolTipForView(tooltip, target);

        tooltipView = customizeTooltipLayout(tooltipView);

        // The float animation goes on the whole tooltip layout, not on the single tooltip view.
        tooltipLayout
                .setAnimation(AnimationUtils.loadAnimation(context, R.anim.float_anim));

        tooltipLayout
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        tooltipView.remove();
                        // Returning false leaves the touch unconsumed, so the layout's normal
                        // touch handling still runs.
                        return false;
                    }
                });

    }

    public ToolTipView customizeTooltipLayout(ToolTipView tTV) {
        tTV.findViewById(R.id.tooltip_topframe).setVisibility(View.GONE);
        tTV.findViewById(R.id.tooltip_bottomframe).setVisibility(View.GONE);
        ((TextView) tTV.findViewById(R.id.tooltip_contenttv)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // setPadding takes pixels, so the 15 dp value is converted through
        // GraphicsUtil.getDpAsPixels first.
        int padding = GraphicsUtil.getDpAsPixels(context, 15f);
        tTV.findViewById(R.id.tooltip_contentholder).setPadding(padding, padding, padding, padding);
        View trashTV = tTV.findViewById(R.id.tooltip_contentholder);
        RelativeLayout.LayoutParams trashParams = (RelativeLayout.LayoutParams) trashTV.getLayoutParams();
        // The BELOW rule puts the content holder under the upward pointer view, and
        // setLayoutParams next applies the changed params.
        trashParams.addRule(RelativeLayout.BELOW, R.id.tooltip_pointer_up);
        tTV.findViewById(R.id.tooltip_contentholder).setLayoutParams(trashParams);

        return tTV;
    }
}
