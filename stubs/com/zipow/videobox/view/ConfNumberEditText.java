package com.zipow.videobox.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the vendor meeting SDK: the meeting number field, which groups digits by three.
 */
public class ConfNumberEditText extends EditText {
    public ConfNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rewrites the text as digits in groups of three, separated by spaces. */
    public static void a(ConfNumberEditText view, Editable text) {
        String digits = text.toString().replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 3 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        text.replace(0, text.length(), grouped);
    }
}
