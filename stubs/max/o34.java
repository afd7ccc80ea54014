package max;

import android.content.Context;

/**
 * Stand-in for the vendor meeting SDK: screen measures.
 */
public final class o34 {
    /** dp in pixels. */
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The display's width in pixels. */
    public static int h(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
