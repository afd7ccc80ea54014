package com.zipow.videobox.confapp;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK's conference engine: the meeting's interpretation, whose state a caller sets.
 */
public class InterpretationMgr {
    /** The name of each language id. */
    public static final int[] LAN_NAME_IDS = {R.string.zm_lan_english, R.string.zm_lan_french, R.string.zm_lan_spanish};

    public boolean enabled;
    public int[] languages = {};
    public int activeLanguage = -1;
    public boolean originalAudioChannelEnabled = true;

    public int[] getAvailableInterpreteLansList() {
        return languages;
    }

    public int getParticipantActiveLan() {
        return activeLanguage;
    }

    public void setParticipantActiveLan(int language) {
        activeLanguage = language;
    }

    public boolean isOriginalAudioChannelEnabled() {
        return originalAudioChannelEnabled;
    }

    public void setOriginalAudioChannelEnable(boolean enable) {
        originalAudioChannelEnabled = enable;
    }
}
