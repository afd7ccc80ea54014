/*
 * Takes a meeting id typed by the user and asks AppService to join that meeting, then closes.
 */
package com.cysadex.meeting.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;

/** Joins a meeting by its id. */
public class JoinMeetingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_meeting_activity);
        EditText meetingId = findViewById(R.id.join_meeting_id);
        findViewById(R.id.join_meeting_join).setOnClickListener(v -> {
            // Trimmed so an id of only spaces counts as empty.
            String id = meetingId.getText().toString().trim();
            // Nothing typed joins nothing.
            if (id.isEmpty()) {
                return;
            }
            // The join goes to AppService as an intent action with the id in the "meeting id"
            // extra, and this screen closes at once without waiting for the result.
            startService(new Intent(this, AppService.class)
                    .setAction("com.cysadex.cp.Columbus.meeting.JOIN_EXISTING_MEETING")
                    .putExtra("meeting id", id));
            finish();
        });
    }
}
