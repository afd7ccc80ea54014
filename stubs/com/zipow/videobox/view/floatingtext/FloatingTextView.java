package com.zipow.videobox.view.floatingtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the vendor meeting SDK: a text that floats up over the meeting.
 */
public class FloatingTextView extends TextView {
    public FloatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
