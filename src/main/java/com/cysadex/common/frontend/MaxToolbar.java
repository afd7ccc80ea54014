package com.cysadex.common.frontend;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** The app's toolbar. */
public class MaxToolbar extends Toolbar {
    public enum NavigationButton {
        CLOSE,
        BACK
    }

    public MaxToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the toolbar the activity's action bar, with the title and a navigation button that
     * closes the activity; a transparent toolbar has no background. A set bit 8 of the mask means
     * the default (not transparent).
     */
    public static void setUpWithDefaults(MaxToolbar toolbar, AppCompatActivity activity, int titleId,
            NavigationButton button, boolean transparent, int mask) {
        activity.setSupportActionBar(toolbar);
        activity.setTitle(titleId);
        // CLOSE gets the platform close icon and BACK the revert icon. Both finish the activity.
        toolbar.setNavigationIcon(button == NavigationButton.CLOSE ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_revert);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        // Bit 8 set keeps the default background whatever transparent says. For example, mask 8
        // with transparent true leaves the background unchanged.
        if ((mask & 8) == 0 && transparent) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
