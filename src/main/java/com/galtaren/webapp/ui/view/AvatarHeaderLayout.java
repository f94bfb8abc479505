/*
 * A LinearLayout that inflates a header holding a horizontally scrolling bar, then hands both the
 * scroll view and the bar inside it to callers, who add and scroll the avatars themselves.
 */
package com.galtaren.webapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galtaren.webapp.R;

public class AvatarHeaderLayout extends LinearLayout {

    private LinearLayout mAvatarBar;
    private HorizontalScrollView mAvatarScrollView;

    public AvatarHeaderLayout(Context context) {
        super(context);

        // Only this constructor inflates avatar_header_layout and looks up the two views. An
        // instance made through any of the other three constructors, including the two-argument
        // one used when inflating from XML, returns null from both getters.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.avatar_header_layout, this, true);

        mAvatarBar = (LinearLayout) findViewById(R.id.avatar_container);
        mAvatarScrollView = (HorizontalScrollView) findViewById(R.id.avatar_scroll_view);
    }

    public AvatarHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AvatarHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HorizontalScrollView getAvatarScrollView() {
        return mAvatarScrollView;
    }

    public LinearLayout getAvatarBar() {
        return mAvatarBar;
    }
}
