package max;

import com.zipow.videobox.ptapp.PTApp;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Stand-in for the vendor meeting SDK: opens the one-to-one chat with a JID in its IM engine.
 */
public final class jo2 {
    public static void t2(ZMActivity activity, String jid) {
        PTApp.getInstance().getZoomMessenger().openChat = jid;
    }
}
