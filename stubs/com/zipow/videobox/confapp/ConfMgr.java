package com.zipow.videobox.confapp;

import android.content.Context;
import android.content.Intent;

import com.zipow.videobox.ConfActivity;

/**
 * Stand-in for the vendor meeting SDK's conference engine: the meeting, with its interpretation
 * (null when there is none), and the meeting's screen, which opens when a meeting is joined and
 * closes when it is left.
 */
public class ConfMgr {
    public static final ConfMgr instance = new ConfMgr();
    public InterpretationMgr interpretation;
    public ConfActivity screen;

    public static ConfMgr getInstance() {
        return instance;
    }

    public InterpretationMgr getInterpretationObj() {
        return interpretation;
    }

    /** Joins the meeting: the meeting left before closes, and this one's screen opens. */
    public void joinMeeting(Context context, String meetingId) {
        leaveMeeting();
        context.startActivity(new Intent(context, ConfActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("meeting id", meetingId));
    }

    /** Brings the meeting's screen back to the front. */
    public void returnToMeeting(Context context, String meetingId) {
        context.startActivity(new Intent(context, ConfActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("meeting id", meetingId));
    }

    public void leaveMeeting() {
        if (screen != null) {
            screen.finish();
        }
    }
}
