package com.zipow.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor meeting SDK: the IM screen.
 */
public class IMView extends FrameLayout {
    public IMView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
