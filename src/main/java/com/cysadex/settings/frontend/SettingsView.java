/*
 * A vertical row with a title above a value text; the title comes from the layout's android:text,
 * and setEnabledState controls visibility, clickability and dimming together.
 */
package com.cysadex.settings.frontend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A settings row: its title (android:text) above its value. */
public class SettingsView extends LinearLayout {
    public final TextView title;
    public final TextView value;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Padding values are raw pixels, not dp.
        setPadding(0, 12, 0, 12);
        title = new TextView(context);
        value = new TextView(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        title.setText(attributes.getText(0));
        attributes.recycle();
        // setTextSize(float) takes sp units.
        title.setTextSize(16);
        addView(title);
        addView(value);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    public String getValue() {
        return value.getText().toString();
    }

    /** A disabled row is greyed out and takes no clicks. */
    public void setEnabledState(boolean visible, boolean enabled) {
        // GONE also frees the row's layout space, unlike INVISIBLE.
        setVisibility(visible ? VISIBLE : GONE);
        setEnabled(enabled);
        // Disabled rows are drawn at 40% opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
