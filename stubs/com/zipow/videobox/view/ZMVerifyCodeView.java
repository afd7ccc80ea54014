package com.zipow.videobox.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor meeting SDK: the SMS code entry; d is its Resend button, e the countdown before it and h the timer
 * counting down.
 */
public class ZMVerifyCodeView extends LinearLayout {
    public TextView d;
    public TextView e;
    public CountDownTimer h;

    public ZMVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        d = new TextView(context);
        e = new TextView(context);
        addView(d);
        addView(e);
    }

    /** Resend can be pressed once no countdown runs. */
    public void c() {
        d.setEnabled(h == null || d.getVisibility() == VISIBLE);
    }
}
