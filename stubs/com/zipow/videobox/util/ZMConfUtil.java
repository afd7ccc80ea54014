package com.zipow.videobox.util;

import com.zipow.videobox.confapp.ConfAppProtos;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor meeting SDK's conference engine: each participant's audio status, as a caller sets it.
 */
public final class ZMConfUtil {
    public static final Map<Long, ConfAppProtos.CmmAudioStatus> audio = new ConcurrentHashMap<>();

    public static ConfAppProtos.CmmAudioStatus getCmmAudioStatus(long userId) {
        return audio.get(userId);
    }
}
