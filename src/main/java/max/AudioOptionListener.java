/*
 * Maps the dialog's chosen row to an audio option by its position in the enum's declared order, so
 * row 0 picks the first option. It then shows that option's label in the meeting screen's cell and
 * closes the dialog.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.meeting.ScheduledMeetingInterface;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** Takes the chosen audio option. */
public class AudioOptionListener implements DialogInterface.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public AudioOptionListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.audioOption = ScheduledMeetingInterface.AudioOption.values()[which];
        activity.audioOptionCell.setValue(activity.getString(activity.audioOption.stringResId));
        dialog.dismiss();
    }
}
