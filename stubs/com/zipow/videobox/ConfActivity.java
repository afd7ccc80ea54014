package com.zipow.videobox;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.EventAction;

/**
 * Stand-in for the vendor meeting SDK: the meeting screen (the meeting's id, for the meeting
 * joined), which runs the events queued for it once it is resumed.
 */
public class ConfActivity extends ZMActivity {
    public final List<EventAction> queue = new ArrayList<>();

    public void post(EventAction action) {
        queue.add(action);
        runQueue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfMgr.getInstance().screen = this;
        String meetingId = getIntent().getStringExtra("meeting id");
        if (meetingId != null) {
            TextView text = new TextView(this);
            text.setText("Meeting " + meetingId);
            setContentView(text);
        }
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                runQueue();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (ConfMgr.getInstance().screen == this) {
            ConfMgr.getInstance().screen = null;
        }
        super.onDestroy();
    }

    public void runQueue() {
        while (!queue.isEmpty() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            queue.remove(0).run(this);
        }
    }
}
