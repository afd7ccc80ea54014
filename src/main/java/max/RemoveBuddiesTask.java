/*
 * For each jid in the list that the messenger resolves to a buddy, removes the jid from the search
 * view's j collection and passes an item built from that buddy to d.b.
 */
package max;

import com.zipow.videobox.ptapp.PTApp;
import com.zipow.videobox.ptapp.mm.ZoomBuddy;
import com.zipow.videobox.ptapp.mm.ZoomMessenger;
import com.zipow.videobox.view.IMAddrBookItem;
import com.zipow.videobox.view.IMSearchView;

import java.util.Iterator;
import java.util.List;

public class RemoveBuddiesTask implements Runnable{
    public final List jids;
    public final  IMSearchView searchView;

    public RemoveBuddiesTask(IMSearchView searchView, List jids) {
        this.searchView=searchView;
        this.jids=jids;
    }
    public void run() {
        ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
        // With no messenger available, nothing is removed.
        if (zoomMessenger == null) {
            return;
        }
        Iterator it = jids.iterator();
        while (it.hasNext()) {
            // The list must hold Strings; any other element makes this cast throw.
            String jid = (String) it.next();
            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(jid);
            // Jids with no matching buddy are skipped and stay in j.
            if (buddy != null) {
                searchView.j.remove(jid);
                searchView.d.b(IMAddrBookItem.h(buddy));
            }
        }
    }
}
