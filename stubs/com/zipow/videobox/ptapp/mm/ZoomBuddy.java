package com.zipow.videobox.ptapp.mm;

/**
 * Stand-in for the vendor meeting SDK's IM engine: a buddy.
 */
public class ZoomBuddy {
    public final String jid;

    public ZoomBuddy(String jid) {
        this.jid = jid;
    }
}
