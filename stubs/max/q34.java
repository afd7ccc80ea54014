package max;

import android.content.Context;

/**
 * Stand-in for the vendor meeting SDK: a list item with a label (b builds it), a selection and secondary text (c).
 */
public interface q34 {
    void b(Context context);

    String getLabel();

    boolean isSelected();

    String c();
}
