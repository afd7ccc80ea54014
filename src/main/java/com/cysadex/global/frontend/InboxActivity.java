/*
 * Shows the logged-in inbox screen: a text naming the mailbox ID and tab from the launch intent, a
 * button to schedule a meeting, and the list of scheduled meetings, reloaded on every resume. A
 * launch flagged for an immediate call sends the tel: number to AppService as a call action.
 */
package com.cysadex.global.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;

import com.cysadex.meeting.ScheduledMeetingInterface;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

import max.MeetingProcessor;
import max.TabId;

import org.koin.java.KoinJavaComponent;

/** The logged-in screen: the open mailbox, on the tab the launch asked for. */
public class InboxActivity extends StandaloneActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_activity);
        // A missing or non-TabId extra shows INBOX, and a missing MailboxId shows -1.
        Object tab = getIntent().getSerializableExtra("TabId");
        TextView text = findViewById(R.id.inbox_text);
        text.setText(getString(R.string.inbox_text, getIntent().getLongExtra("MailboxId", -1),
                String.valueOf(tab instanceof TabId ? tab : TabId.INBOX)));
        findViewById(R.id.schedule_meeting_button).setOnClickListener(v -> startActivity(new Intent(this, ScheduleMeetingActivity.class)));
        // A tel: link with CALL calls the number at once.
        if (getIntent().getBooleanExtra("make_immediate_call", false)) {
            // For tel:5551234 the scheme-specific part 5551234 goes into the number extra. The
            // call. prefix makes AppService queue the intent to the SIP side.
            startService(new Intent(this, AppService.class).setAction("com.cysadex.cp.Columbus.call.CALL")
                    .putExtra("number", getIntent().getData().getSchemeSpecificPart()));
        }
    }

    /** Lists the user's scheduled meetings; one opens to be edited. */
    @Override
    public void onResume() {
        super.onResume();
        KoinJavaComponent.get(MeetingProcessor.class).listMeetings(meetings -> {
            LinearLayout list = findViewById(R.id.meetings_list);
            // The list is cleared before it is rebuilt, so repeated resumes do not duplicate
            // entries.
            list.removeAllViews();
            for (ScheduledMeetingInterface meeting : meetings) {
                Button item = new Button(this);
                item.setText(meeting.getTopic());
                item.setOnClickListener(v -> startActivity(new Intent(this, ScheduleMeetingActivity.class).putExtra("meeting", meeting)));
                list.addView(item);
            }
        });
    }
}
