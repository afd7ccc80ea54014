/*
 * Passes the view's context and the stored jid to jo2.t2; the context must be the activity class
 * it is cast to, or run throws ClassCastException.
 */
package max;

import com.zipow.videobox.view.IMView;

import us.zoom.androidlib.app.ZMActivity;

public class OpenChatRunnable implements Runnable {
    public final IMView view;
    public final String jid;

    public OpenChatRunnable(IMView view, String jid) {
        this.view = view;
        this.jid = jid;
    }

    @Override
    public void run() {
        jo2.t2((ZMActivity) view.getContext(), jid);
    }
}
