/*
 * On click, resolves the contact item's target to a URI through the host's link resolver, then
 * opens it with the host's link handler.
 */
package max;

import android.net.Uri;
import android.view.View;

public final class UriClickListener implements View.OnClickListener {
    public final ContactItem item;

    public final HostActivity host;

    public UriClickListener(HostActivity hostActivity, ContactItem contactItem) {
        this.host = hostActivity;
        this.item = contactItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HostActivity host = this.host;
        ContactItem item = this.item;
        Uri uri = host.getLinkResolver().uriFor(item.target);
        // A target that resolves to no URI makes the click do nothing.
        if (uri != null) {
            host.linkHandler.open(host.hostContext, uri);
        }
    }
}
