/*
 * A call manager page that adds one button under the base page's content; the button opens the
 * ring-mode dialog.
 */
package max;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysadex.cp.Columbus.R;

/** The page of the account's call manager, where its ring mode is chosen. */
public class AccountCallManagerFragment extends CallManagerPage {
    @Override
    public int textId() {
        // The string resource the CallManagerPage base uses as this page's label.
        return R.string.call_manager_account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the base page's view to a LinearLayout so the button can be appended below its
        // content.
        LinearLayout page = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Button mode = new Button(requireContext());
        mode.setId(R.id.call_manager_mode);
        mode.setText(R.string.call_manager_mode);
        // Opens the mode dialog on the parent fragment manager, tagged "mode".
        mode.setOnClickListener(v -> new CallManagerModeDialog().show(getParentFragmentManager(), "mode"));
        page.addView(mode);
        return page;
    }
}
