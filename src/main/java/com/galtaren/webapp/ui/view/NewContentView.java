/*
 * A full-width bar with a button announcing how many new items are available, placed at the top or
 * bottom of a LinearLayout. The attribute constructor reads a position attribute, inflates the
 * layout, picks gravity and an arrow icon from that position, and starts hidden.
 * setNewContentCount later sets the button text and shows or hides the bar. The one-argument
 * constructor only inflates, and updateButton is assigned only through initViews.
 */
package com.galtaren.webapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;

public class NewContentView extends LinearLayout {
    /**
     * Default used when the styled attribute is absent; only "bottom" and "top" change the gravity
     * and the icon.
     */
    private String position = "bottom";
    private View arrowView;
    public TextView updateButton;
    private Context mContext;

    public NewContentView(Context context) {
        super(context);

        mContext = context;

        LayoutInflater.from(context)
                .inflate(R.layout.new_content_view, this);
    }

    public NewContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initViews(context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NewContentView,
                0, 0);

        try {
            // Keep the default position when the attribute is not set
            String value = a.getString(0);
            if (value != null)
                position = value;
        } finally {
            a.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.new_content_view, this);

        updateButton = (TextView) findViewById(R.id.button_new_content);

        // These params are set on this view itself, so its LinearLayout parent gives it full
        // width, its own content height and weight 1.
        LinearLayout.LayoutParams p = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Any position value other than these two leaves the gravity unset and the button without
        // an arrow icon.
        if (position.equals("bottom")) {
            p.gravity = Gravity.BOTTOM;
            Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_more_white_24dp);
            updateButton.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null, null);
        } else if (position.equals("top")) {
            p.gravity = Gravity.TOP;
            Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_less_white_24dp);
            updateButton.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null, null);
        }

        p.weight = 1.0f;
        this.setLayoutParams(p);

        // The bar stays hidden until setNewContentCount receives a non-zero count.
        this.setVisibility(View.GONE);
    }

    /**
     * Example: count 0 hides the bar, count 1 uses the single-update string, and count 5 formats
     * the multiple-updates string with 5. Negative counts fall into the else branch and show the
     * bar.
     */
    public void setNewContentCount(int count) {
        if (count == 0) {
            updateButton.setText(mContext.getString(R.string.ian_button_no_updates));
            this.setVisibility(View.GONE);
        } else if (count == 1) {
            this.setVisibility(View.VISIBLE);
            updateButton.setText(String.format(mContext.getString(R.string.ian_button_single_update_text), count));
        } else {
            this.setVisibility(View.VISIBLE);
            updateButton.setText(String.format(mContext.getString(R.string.ian_button_multiple_updates_text), count));
        }
    }
}
