/*
 * Click listener for the content browser's panel-type popup. It sets the owner's panelType from
 * the tapped view and shows only the check image for that type. It then reapplies the current
 * filter, refreshes the panel and closes the popup.
 */
package max;

import android.view.View;
import com.cysadex.cp.Columbus.R;

/**
 * On click listener for panel type change
 */
public class PanelTypeClickListener implements View.OnClickListener {
    public final ContentBrowserFragment owner;

    public PanelTypeClickListener(ContentBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Files maps to 2 and images to 1; any other id keeps the current type but still updates
        // the images, refreshes the panel and dismisses the popup.
        int id = v.getId();
        // panelTypeImages or panelTypeFiles
        if (id == R.id.panelTypeFiles) {
            owner.panelType = 2;
        } else if (id == R.id.panelTypeImages) {
            owner.panelType = 1;
        }

        View localView = owner.panelPopup.getContentView();
        localView.findViewById(R.id.imgTypeFiles).setVisibility(owner.panelType == 2 ? View.VISIBLE : View.INVISIBLE);
        localView.findViewById(R.id.imgTypeImages).setVisibility(owner.panelType == 1 ? View.VISIBLE : View.INVISIBLE);

        owner.applyFilter(owner.filter);
        owner.refreshPanel();
        owner.panelPopup.dismiss();

    }
}
