/*
 * Lists every time zone ID the runtime knows as dialog items; tapping one turns it into a TimeZone
 * and hands it to the host activity.
 */
package max;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cysadex.cp.Columbus.R;

import java.util.TimeZone;

/** Lists the time zones; the chosen one goes to the host activity, a Listener. */
public class TimeZonePickerDialog extends DialogFragment {
    public interface Listener {
        void onTimeZoneSelected(TimeZone timeZone);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] ids = TimeZone.getAvailableIDs();
        // The host activity must implement Listener, or the cast throws when an item is tapped;
        // which is the index into ids.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.schedule_meeting_time_zone)
                .setItems(ids, (dialog, which) -> ((Listener) requireActivity()).onTimeZoneSelected(TimeZone.getTimeZone(ids[which])))
                .create();
    }
}
