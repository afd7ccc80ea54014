/*
 * Base for call manager pages: subclasses supply only a string resource, and this class builds a
 * padded vertical layout holding that text in code, without a layout file.
 */
package max;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** A call manager's page: what it is (its text). */
public abstract class CallManagerPage extends Fragment {
    public abstract int textId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp, so its size on screen varies with the screen's
        // density.
        page.setPadding(48, 48, 48, 48);
        page.setBackgroundColor(0xFFFAFAFA);
        TextView text = new TextView(requireContext());
        text.setText(textId());
        page.addView(text);
        return page;
    }
}
