package com.zipow.videobox.confapp;

/**
 * Stand-in for the vendor meeting SDK's conference engine messages.
 */
public final class ConfAppProtos {
    /** A participant's audio: muted or not, and its type. */
    public static final class CmmAudioStatus {
        public final boolean muted;
        public final long audioType;

        public CmmAudioStatus(boolean muted, long audioType) {
            this.muted = muted;
            this.audioType = audioType;
        }

        public boolean getIsMuted() {
            return muted;
        }

        public long getAudiotype() {
            return audioType;
        }
    }
}
