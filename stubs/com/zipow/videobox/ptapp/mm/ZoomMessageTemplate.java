package com.zipow.videobox.ptapp.mm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor meeting SDK's IM engine: the message template types it supports, up to a version each
 * (a template with no type is not supported).
 */
public class ZoomMessageTemplate {
    public final Map<String, Integer> supported = new ConcurrentHashMap<>();

    public boolean isSupportItem(String type, int version) {
        Integer newest = type == null ? null : supported.get(type);
        return newest != null && version <= newest;
    }
}
