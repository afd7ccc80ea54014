package max;

import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the vendor meeting SDK: the content browser; panelType 1 shows images, 2 files, chosen in panelPopup.
 */
public class ContentBrowserFragment extends Fragment {
    public int panelType = 2;
    public PopupWindow panelPopup;
    public String filter = "";
    public String appliedFilter;
    public int refreshes;

    public void applyFilter(String filter) {
        appliedFilter = (panelType == 1 ? "images:" : "files:") + filter;
    }

    public void refreshPanel() {
        refreshes++;
    }
}
