/*
 * Wraps one check box in a clickable row; the label comes from the layout's android:text, and a
 * click anywhere on the row flips the box.
 */
package com.cysadex.settings.frontend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.FrameLayout;

/** A settings row with a check box (android:text); a click on the row toggles it. */
public class CheckboxSettingsView extends FrameLayout {
    public final CheckBox box;

    public CheckboxSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new CheckBox(context);
        // Reads the android:text attribute from the layout XML; the TypedArray is recycled right
        // after use.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        box.setText(attributes.getText(0));
        attributes.recycle();
        // The box ignores clicks itself, so every tap goes to the row's listener and toggles
        // exactly once.
        box.setClickable(false);
        addView(box);
        setOnClickListener(v -> setChecked(!isChecked()));
    }

    public void setChecked(boolean checked) {
        box.setChecked(checked);
    }

    public boolean isChecked() {
        return box.isChecked();
    }
}
