package com.galtaren.webapp.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Gives a toolbar's title, navigation, overflow and menu icons one colour, for toolbars drawn on
 * a coloured banner where the theme's icon colour would not show.
 */
public class ToolbarColorizeHelper {

    /**
     * Colours what the toolbar holds now, then once more after the next layout pass: the options
     * menu and the up arrow are usually added after onResume, where this is called.
     *
     * @param activity the activity that owns the toolbar; nothing is done once it is finishing
     */
    public static void colorizeToolbar(final Toolbar toolbar, final int color, final Activity activity) {
        colorize(toolbar, color);
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    colorize(toolbar, color);
                }
            }
        });
    }

    private static void colorize(Toolbar toolbar, int color) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);

        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.mutate().setColorFilter(filter);
        }

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setColorFilter(filter);
        }

        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.getIcon().mutate().setColorFilter(filter);
            }
        }
    }
}
