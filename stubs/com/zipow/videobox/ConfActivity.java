package com.zipow.videobox;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.EventAction;

/**
 * Stand-in for the vendor meeting SDK: the meeting screen, which runs the events queued for it while it is resumed.
 */
public class ConfActivity extends ZMActivity {
    public final List<EventAction> queue = new ArrayList<>();

    public void post(EventAction action) {
        queue.add(action);
        runQueue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        runQueue();
    }

    public void runQueue() {
        while (!queue.isEmpty() && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            queue.remove(0).run(this);
        }
    }
}
