package com.zipow.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor meeting SDK: a chat message; its context menu's items are c, and the static c runs one.
 */
public class IMMessageView extends FrameLayout {
    public c lastAction;

    public IMMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void c(IMMessageView view, c item) {
        view.lastAction = item;
        item.action.run();
    }

    /** A context-menu item: its label and what it does. */
    public static class c {
        public final String label;
        public final Runnable action;

        public c(String label, Runnable action) {
            this.label = label;
            this.action = action;
        }
    }
}
