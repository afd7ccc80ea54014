package us.zoom.androidlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Stand-in for the vendor meeting SDK: a checkable text view.
 */
public class ZMCheckedTextView extends CheckedTextView {
    public ZMCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
