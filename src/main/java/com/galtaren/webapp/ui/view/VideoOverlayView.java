/*
 * Builds a full-size overlay with a 50 dp bottom gradient shade, a camera icon at the bottom left
 * and a runtime label at the bottom right, all created hidden. setRuntime shows them and prints
 * the duration as minutes and seconds, while hideRuntime and resetViews hide the label or all
 * three again.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.util.GraphicsUtil;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class VideoOverlayView extends RelativeLayout {

    private Context mContext;
    private ImageView videoIconView;
    private View videoShadeView;
    private TextView videoRuntimeView;

    public VideoOverlayView(Context context) {
        super(context);
        mContext = context;

        LayoutParams videoOverlayParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(videoOverlayParams);

        createChildViews();
    }

    private void createChildViews() {
        videoShadeView = new View(mContext);
        LayoutParams videoShadeParams = new LayoutParams(LayoutParams.MATCH_PARENT, GraphicsUtil.getDpAsPixels(mContext, 50));
        videoShadeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
        videoShadeView.setLayoutParams(videoShadeParams);
        // Transparent to half-transparent black
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, 0x80000000 });
        gd.setCornerRadius(0f);
        GraphicsUtil.setBackground(videoShadeView, gd);
        videoShadeView.setVisibility(View.GONE);

        videoIconView = new ImageView(mContext);

        RelativeLayout.LayoutParams videoIconParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        videoIconParams.leftMargin = GraphicsUtil.getDpAsPixels(mContext, 5);
        videoIconParams.bottomMargin = GraphicsUtil.getDpAsPixels(mContext, 5);
        // -1 is the value RelativeLayout uses for TRUE, so these rules pin the icon to the
        // parent's left and bottom edges.
        videoIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        videoIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        videoIconView.setLayoutParams(videoIconParams);
        videoIconView.setImageResource(R.drawable.ic_video_camera_mini);
        videoIconView.setVisibility(View.GONE);

        videoRuntimeView = new TextView(mContext);
        RelativeLayout.LayoutParams videoRuntimeParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        videoRuntimeParams.rightMargin = GraphicsUtil.getDpAsPixels(mContext, 5);
        videoRuntimeParams.bottomMargin = GraphicsUtil.getDpAsPixels(mContext, 1);
        videoRuntimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        videoRuntimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        videoRuntimeView.setLayoutParams(videoRuntimeParams);
        videoRuntimeView.setIncludeFontPadding(false);
        videoRuntimeView.setTextSize(14);
        videoRuntimeView.setTextColor(Color.parseColor("#FFFFFF"));
        videoRuntimeView.setVisibility(View.GONE);

        // The shade is added first, so it is drawn beneath the icon and the label.
        addView(videoShadeView);
        addView(videoIconView);
        addView(videoRuntimeView);

    }

    /**
     * timeDelta is in milliseconds: 75,000 gives a period of 1 min 15 s, printed as "01:15" with
     * two digits per field and zeros kept. The hour field is not printed, so 3,725,000 ms shows
     * "02:05". A zero delta shows the shade and icon but hides the label.
     */
    public void setRuntime(long timeDelta) {
        videoRuntimeView.setVisibility(View.VISIBLE);
        videoIconView.setVisibility(View.VISIBLE);
        videoShadeView.setVisibility(View.VISIBLE);
        Period period = new Period(timeDelta);
        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .minimumPrintedDigits(2)
                .printZeroAlways()
                .appendMinutes()
                .appendSeparator(":")
                .appendSeconds()
                .toFormatter();
        videoRuntimeView.setText(formatter.print(period));

        if(timeDelta == 0) {
            videoRuntimeView.setVisibility(View.GONE);
        }
    }

    public void hideRuntime() {
        videoRuntimeView.setVisibility(View.GONE);
    }

    /**
     * setRuntime(0) sets the label text to "00:00" before all three views are hidden.
     */
    public void resetViews() {
        setRuntime(0);
        videoRuntimeView.setVisibility(View.GONE);
        videoIconView.setVisibility(View.GONE);
        videoShadeView.setVisibility(View.GONE);
    }



}
