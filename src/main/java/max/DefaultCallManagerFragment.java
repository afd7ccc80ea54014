package max;

import com.cysadex.cp.Columbus.R;

/** The page of the default call manager. */
public class DefaultCallManagerFragment extends CallManagerPage {
    @Override
    public int textId() {
        // The text CallManagerPage shows on this page.
        return R.string.call_manager_default;
    }
}
