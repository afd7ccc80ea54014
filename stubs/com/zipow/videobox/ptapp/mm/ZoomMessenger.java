package com.zipow.videobox.ptapp.mm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor meeting SDK's IM engine: the buddies by JID, and the chat open.
 */
public class ZoomMessenger {
    public final Map<String, ZoomBuddy> buddies = new ConcurrentHashMap<>();
    public String openChat;

    public ZoomBuddy getBuddyWithJID(String jid) {
        return buddies.get(jid);
    }
}
