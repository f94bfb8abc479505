/*
 * A TextView that, once constructed, checks its text for a <b>...</b> pair. If it finds one, it
 * replaces the text with the HTML-parsed version and gives the bold part a foreground color and a
 * medium sans-serif typeface. This is skipped in the layout editor.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PremiumPerkTextView extends TextView {
    static final String BOLD_TOKEN_START = "<b>";
    static final String BOLD_TOKEN_END = "</b>";

    public PremiumPerkTextView(Context context) {
        super(context);

        initView();
    }

    public PremiumPerkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PremiumPerkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        if (!isInEditMode()) {
            String text = this.getText().toString();

            if (!TextUtils.isEmpty(text)) {
                int startIndex;
                int endIndex;

                // Worked example: for the text "Get <b>ads</b> off", startIndex is 4 and "</b>" is
                // at 10, so endIndex is 7. The parsed text "Get ads off" then gets spans from 4 to
                // 7, covering "ads".
                startIndex = text.indexOf(BOLD_TOKEN_START);
                // Offset by the length of the start tag removed by Html.fromHtml
                endIndex = text.indexOf(BOLD_TOKEN_END, startIndex) - 3;

                // Pulls the end back by one when it passes the converted text's length.
                if (endIndex > Html.fromHtml(text).length())
                    endIndex--;

                // Without "<b>", startIndex is -1. Without a closing tag after it, indexOf gives
                // -1 and endIndex becomes -4. In both cases the text stays as set.
                if (startIndex > -1 && endIndex > -1) {
                    setText(Html.fromHtml(text), BufferType.SPANNABLE);

                    // Setting the text with BufferType.SPANNABLE makes getText return a Spannable,
                    // so this cast relies on the line above.
                    Spannable s = (Spannable) getText();
                    s.setSpan(new ForegroundColorSpan(0xDE000000), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new TypefaceSpan("sans-serif-medium"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
