/*
 * Tells the user, in a long toast, that a meeting was saved, picking the scheduled or the updated
 * wording. The activity supplies both the strings and the toast's context; the service binder is
 * kept but not used by the code here.
 */
package max;

import android.widget.Toast;

import com.cysadex.cp.Columbus.R;
import com.cysadex.meeting.ScheduledMeetingInterface;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** After a meeting is saved: tells the user its number. */
public class MeetingScheduler {
    public final ScheduleMeetingActivity activity;
    public final ServiceBinder service;

    public MeetingScheduler(ScheduleMeetingActivity activity, ServiceBinder service) {
        this.activity = activity;
        this.service = service;
    }

    public void onMeetingSaved(ScheduledMeetingInterface meeting, boolean isNew) {
        // The meeting's original number fills the format argument of whichever string is chosen,
        // so both strings must take one argument.
        String text = activity.getString(isNew ? R.string.meeting_scheduled : R.string.meeting_updated, meeting.getOriginalMeetingNumber());
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
