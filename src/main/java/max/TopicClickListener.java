/*
 * On a click, opens a text-input dialog titled with the meeting topic string and seeded with the
 * topic cell's current value, stores it in the activity's topicDialog field, then shows it under
 * the tag "topic".
 */
package max;

import android.view.View;

import com.cysadex.cp.Columbus.R;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** Edits the topic. */
public class TopicClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public TopicClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.topicDialog = TextInputDialogFragment.create(R.string.schedule_meeting_topic, activity.topicCell.getValue());
        activity.topicDialog.show(activity.getSupportFragmentManager(), "topic");
    }
}
