/*
 * A small View that shows one emoticon as its background. Built in code with an emoticon constant,
 * it stacks the matching icon over a selection background and records the constant. Built from
 * XML, it is a fixed 40dp square on a badge background with no emoticon recorded. CommentView
 * matches comment text against the same static constants, and parseEmoticonString extracts the
 * name part of one.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galtaren.webapp.R;
import com.galtaren.webapp.util.GraphicsUtil;

public class EmoticonView extends View {

    private String mEmoticonString;

    public static final String EMOTE_LOVE = ":emote:love:";
    public static final String EMOTE_DELIGHTED = ":emote:delighted:";
    public static final String EMOTE_SMILE = ":emote:smiling:";
    public static final String EMOTE_SHOCKED = ":emote:shocked:";
    public static final String EMOTE_SAD = ":emote:sad:";
    public static final String EMOTE_UNIMPRESSED = ":emote:unimpressed:";

    /**
     * Pass in full emoticon string to create. For example, ":emote:love:"
     * @param emoticon - Emoticon String constant to create EmoticonView.
     */
    public EmoticonView(Context context, String emoticon) {
        super(context, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the right margin is set: 8dp converted to pixels.
        lp.setMargins(0, 0, GraphicsUtil.getDpAsPixels(context, 8), 0);
        this.setLayoutParams(lp);

        setEmoticon(emoticon);

        // Layer 0 is drawn first, so the clipped selection background sits behind the icon in
        // layer 1.
        Drawable[] drawableLayers = new Drawable[2];
        drawableLayers[0] = GraphicsUtil.getDrawable(context, R.drawable.selected_background_clipped);

        if (emoticon.equals(EMOTE_LOVE)) {
            drawableLayers[1] = context.getResources().getDrawable(R.drawable.ic_emoticon_heart);
        } else if (emoticon.equals(EMOTE_DELIGHTED)) {
            drawableLayers[1] = context.getResources().getDrawable(R.drawable.ic_emoticon_smile_wide);
        } else if (emoticon.equals(EMOTE_SMILE)) {
            drawableLayers[1] = context.getResources().getDrawable(R.drawable.ic_emoticon_smile);
        } else if (emoticon.equals(EMOTE_SHOCKED)) {
            drawableLayers[1] = context.getResources().getDrawable(R.drawable.ic_emoticon_shock);
        } else if (emoticon.equals(EMOTE_SAD)) {
            drawableLayers[1] = context.getResources().getDrawable(R.drawable.ic_emoticon_sad);
        } else if (emoticon.equals(EMOTE_UNIMPRESSED)) {
            drawableLayers[1] = context.getResources().getDrawable(R.drawable.ic_emoticon_unimpressed);
        }

        LayerDrawable emoticonDrawable = new LayerDrawable(drawableLayers);

        GraphicsUtil.setBackground(this, emoticonDrawable);
    }

    /**
     * On this path mEmoticonString stays null until setEmoticon is called.
     */
    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setBackgroundResource(R.drawable.avatar_badge);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                GraphicsUtil.getDpAsPixels(context, 40),
                GraphicsUtil.getDpAsPixels(context, 40));
        lp.setMargins(0, 0, GraphicsUtil.getDpAsPixels(context, 4), 0);
        this.setLayoutParams(lp);
    }

    public void setEmoticon(String emoticon) {
        mEmoticonString = emoticon;
    }

    public String getEmoticonString() {
        return mEmoticonString;
    }

    /**
     * Example: ":emote:love:" splits into "", "emote", "love", with trailing empty strings
     * dropped, so index 2 gives "love". Input with fewer than three colon-separated pieces, such
     * as "love", throws ArrayIndexOutOfBoundsException.
     */
    public static String parseEmoticonString(String emote) {
        return emote.split(":")[2];
    }
}
