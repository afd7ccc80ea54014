package max;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTimeUtils {
    /** Moves the calendar to the zone, keeping the date and time it shows. */
    public static void changeTimeZone(Calendar calendar, TimeZone timeZone) {
        // The shown fields survive the move, the instant does not: 10:30 in one zone becomes 10:30
        // in the other.
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        int[] values = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = calendar.get(fields[i]);
        }
        // setTimeZone keeps the instant, which is why the fields are read before and set after it.
        calendar.setTimeZone(timeZone);
        for (int i = 0; i < fields.length; i++) {
            calendar.set(fields[i], values[i]);
        }
        // Forces the calendar to recompute from the set fields now, so later reads see the new
        // instant.
        calendar.getTimeInMillis();
    }

    /** The date and time of the instant in the zone; with timeOnly, just the time. */
    public static String formatDateTime(Context context, TimeZone timeZone, long millis, boolean timeOnly) {
        // Formats follow the device's default locale: MEDIUM date and SHORT time, or SHORT time
        // alone.
        DateFormat format = timeOnly ? DateFormat.getTimeInstance(DateFormat.SHORT) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }
}
