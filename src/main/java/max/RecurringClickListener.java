package max;

import android.view.View;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** Toggles the recurring box; a recurring meeting has no times to set. */
public class RecurringClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;

    public RecurringClickListener(ScheduleMeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any click on the row flips the box.
        activity.recurringCell.setChecked(!activity.recurringCell.isChecked());
        // Read back after the flip: checked (recurring) disables the time cells, and unchecked
        // enables them.
        activity.setCellsEnabled(!activity.recurringCell.isChecked());
    }
}
