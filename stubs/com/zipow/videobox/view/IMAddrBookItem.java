package com.zipow.videobox.view;

import com.zipow.videobox.ptapp.mm.ZoomBuddy;

/**
 * Stand-in for the vendor meeting SDK: a buddy as the address book lists it; equal by JID.
 */
public class IMAddrBookItem {
    public final String jid;

    public IMAddrBookItem(String jid) {
        this.jid = jid;
    }

    public static IMAddrBookItem h(ZoomBuddy buddy) {
        return new IMAddrBookItem(buddy.jid);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IMAddrBookItem && jid.equals(((IMAddrBookItem) other).jid);
    }

    @Override
    public int hashCode() {
        return jid.hashCode();
    }
}
