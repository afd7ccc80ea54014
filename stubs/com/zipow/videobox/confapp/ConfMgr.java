package com.zipow.videobox.confapp;

/**
 * Stand-in for the vendor meeting SDK's conference engine: the meeting, with its interpretation (null when there is none).
 */
public class ConfMgr {
    public static final ConfMgr instance = new ConfMgr();
    public InterpretationMgr interpretation;

    public static ConfMgr getInstance() {
        return instance;
    }

    public InterpretationMgr getInterpretationObj() {
        return interpretation;
    }
}
