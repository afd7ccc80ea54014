/*
 * Builds a display label from its k72 info when b runs, and exposes that label and a selected flag
 * through q34; c always returns null.
 */
package max;

import android.content.Context;

import androidx.annotation.Nullable;
import com.cysadex.cp.Columbus.R;

public class IdentityLabel implements q34 {
    public String label;
    public k72 info;
    public boolean selected;

    public IdentityLabel(k72 info) {
        this.info = info;
    }

    @Override
    public void b(Context context) {
        k72 current = this.info;
        // When info.b is -1 the label is the resource string formatted with info.a; otherwise it
        // is info.a alone. Label and selected reflect info only as of the last b call, and
        // getLabel gives null before the first one.
        if (current.b == -1) {
            this.label = context.getResources().getString(R.string.zm_pbx_you_100064, current.a);
        } else {
            this.label = current.a;
        }
        this.selected = this.info.c;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    @Nullable
    public String c() {
        return null;
    }
}
