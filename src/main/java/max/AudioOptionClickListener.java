/*
 * On a click, opens the schedule-meeting screen's audio options dialog by passing the held
 * activity to the screen's static helper.
 */
package max;

import android.view.View;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** Opens the audio option choice. */
public class AudioOptionClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public AudioOptionClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScheduleMeetingActivity.showAudioOptionsDialog(activity);
    }
}
