/*
 * Lists the reasons a meeting cannot be scheduled or edited, each tied to a string resource, and
 * shows the chosen reason in an alert dialog whose single OK button only closes it.
 */
package max;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.cp.Columbus.R;

/** Why a meeting could not be scheduled or edited. */
public enum MeetingError {
    START_DATE_IN_THE_PAST(R.string.meeting_error_start_in_past),
    MEETING_PROCESSOR_IS_NULL(R.string.meeting_error_no_network),
    SERVER_ERROR(R.string.meeting_error_server);

    public final int messageId;

    MeetingError(int messageId) {
        this.messageId = messageId;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(messageId)
                .setPositiveButton(R.string.global_OK, null)
                .show();
    }
}
