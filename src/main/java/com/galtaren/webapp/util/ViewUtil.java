/*
 * Prefixes a TextView's current text with an inline drawable surrounded by space padding.
 */
package com.galtaren.webapp.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class ViewUtil {
    public static void addIconToTextView(Context context, TextView textView,
                                         @DrawableRes int resId, int imgIndex, int paddingLeft, int paddingRight) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < paddingLeft; i++) {
            builder.append(" ");
        }
        builder.append("x");
        for (int i = 0; i < paddingRight; i++) {
            builder.append(" ");
        }
        // The span covers one character at imgIndex, so imgIndex must equal paddingLeft to cover
        // the "x"; with paddingLeft 2, that is index 2. The text is appended only afterwards, so
        // an imgIndex past paddingLeft + paddingRight throws.
        builder.setSpan(new ImageSpan(context, resId), imgIndex, imgIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(textView.getText());
        textView.setText(builder);
    }



}
