/*
 * One listener class serves both password cells of the meeting scheduler, chosen by the index
 * given at construction. It works directly on the activity's cell and dialog fields.
 */
package max;

import android.view.View;

import com.cysadex.cp.Columbus.R;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

/** The password cells: 0 toggles whether a password is required, 1 edits the password. */
public class ClickHandler implements View.OnClickListener {
    public final int which;
    public final ScheduleMeetingActivity activity;

    public ClickHandler(int which, ScheduleMeetingActivity activity) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (which == 0) {
            activity.passwordRequiredCell.setChecked(!activity.passwordRequiredCell.isChecked());
            // Visibility follows the new checked state, so the password cell shows only while a
            // password is required.
            activity.passwordCell.setVisibility(activity.passwordRequiredCell.isChecked() ? View.VISIBLE : View.GONE);
        } else {
            // The dialog starts with the current password, and it is stored on the activity before
            // being shown.
            activity.passwordDialog = TextInputDialogFragment.create(R.string.schedule_meeting_password, activity.passwordCell.getValue());
            activity.passwordDialog.show(activity.getSupportFragmentManager(), "password");
        }
    }
}
