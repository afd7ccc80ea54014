/*
 * Shows a date picker seeded from the calendar, then, once a date is set, a 24-hour time picker;
 * the shared calendar is changed in place and the activity redraws its time cells.
 */
package max;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import com.cysadex.meeting.frontend.ScheduleMeetingActivity;

import java.util.Calendar;

/** Picks a date, then a time, into the cell's calendar. */
public class TimeCellClickListener implements View.OnClickListener {
    public final ScheduleMeetingActivity activity;
    public final Calendar calendar;

    public TimeCellClickListener(ScheduleMeetingActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            // Sets only the date and keeps hour and minute; the month is zero-based, as in
            // Calendar.
            calendar.set(year, month, day);
            new TimePickerDialog(activity, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Runs only once a time is chosen; cancelling the time picker keeps the changed
                // date in the calendar without this call.
                activity.updateTimeCells();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
