package us.zoom.androidlib.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor meeting SDK: a tip bubble pointing at an anchor view.
 */
public class ZMTip extends FrameLayout {
    public final GradientDrawable shape = new GradientDrawable();
    public View anchor;
    public int arrowDirection;

    public ZMTip(Context context) {
        super(context);
        setBackground(shape);
    }

    @Override
    public void setBackgroundColor(int color) {
        shape.setColor(color);
    }

    public void setBorderColor(int color) {
        shape.setStroke(2, color);
    }

    /** Sets the anchor and the side the arrow points to. */
    public void c(View anchor, int arrowDirection) {
        this.anchor = anchor;
        this.arrowDirection = arrowDirection;
    }

    /** Sets the shadow. */
    public void e(float radius, int dx, int dy, int color) {
        shape.setCornerRadius(radius);
        setElevation(radius);
    }
}
