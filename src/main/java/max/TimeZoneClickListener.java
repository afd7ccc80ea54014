/*
 * Each click shows a new TimeZonePickerDialog under the tag "timeZone" in the activity's fragment
 * manager; the choice comes back through that dialog's Listener.
 */
package max;

import android.view.View;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** Opens the time zone choice. */
public class TimeZoneClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public TimeZoneClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new TimeZonePickerDialog().show(activity.getSupportFragmentManager(), "timeZone");
    }
}
